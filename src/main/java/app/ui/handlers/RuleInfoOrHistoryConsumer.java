/*
 * Runs one of two per-item actions, chosen by kind, each time it is given an item. Kind 0 receives
 * an array of rule texts and adds an inflated info row to the output layout for each non-null
 * entry, titled by day of week or by holiday depending on the fragment's rule type. Any other kind
 * receives one call-history entry and starts a contact lookup by its number, sharing a counter and
 * a result list with the lookup callback. The generic fields hold different types per kind, so the
 * constructor arguments must match the kind.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.drawer.AnsweringRuleInfoFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;

import contacts.ContactLookupCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class RuleInfoOrHistoryConsumer implements Consumer {
    public final Fragment fragment;
    public final Object inflater;
    public final Object container;
    public final Object output;
    public final int kind;

    public RuleInfoOrHistoryConsumer(Fragment fragment, Object inflater, Object container, Object output, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.inflater = inflater;
        this.container = container;
        this.output = output;
    }

    @Override
    public final void accept(Object arg) {
        switch (this.kind) {
            case 0:
                AnsweringRuleInfoFragment ruleFragment = (AnsweringRuleInfoFragment) fragment;
                LayoutInflater layoutInflater = (LayoutInflater) inflater;
                ViewGroup container = (ViewGroup) this.container;
                ViewGroup output = (LinearLayout) this.output;
                String[] texts = (String[]) arg;
                // For texts of length 3 with a null at index 1, rows are added for indices 0 and 2
                // only, and each row takes its title from that same index.
                for (int index = 0; index < texts.length; index++) {
                    if (texts[index] != null) {
                        View item = layoutInflater.inflate(R.layout.item_answering_rule_info, container, false);
                        TextView textView1 = item.findViewById(R.id.TitleTextView);
                        TextView textView2 = item.findViewById(R.id.SubTitleTextView);
                        ImageView imageView = item.findViewById(R.id.AnsweringRuleImageView);
                        ((AppCompatImageView) item.findViewById(R.id.arrowImgV)).setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.ic_ns_calendar);
                        // The flag lives on the fragment, so only the first row across all calls
                        // shows the calendar icon; later rows use INVISIBLE, which keeps the
                        // icon's space in the layout.
                        if (!ruleFragment.calendarIconShown) {
                            imageView.setVisibility(View.VISIBLE);
                            ruleFragment.calendarIconShown = true;
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        textView1.setVisibility(View.VISIBLE);
                        textView1.setTextSize(14.0F);
                        textView1.setTextColor(ruleFragment.getContext().getColor(R.color.highEmphasisTextColor));
                        textView2.setVisibility(View.VISIBLE);
                        textView2.setTextSize(12.0F);
                        textView2.setTextColor(ruleFragment.getContext().getColor(R.color.mediumEmphasisTextColor));
                        // Rule types with an ordinal other than 0 or 2 get no title from this
                        // code.
                        switch (ruleFragment.answeringRule.type.ordinal()) {
                            case 0: {
                                textView1.setText(ruleFragment.daysOfWeek[index]);
                                break;
                            }
                            case 2: {
                                textView1.setText(ruleFragment.answeringRule.holidays.get(Integer.valueOf(index)));
                                break;
                            }
                        }
                        textView2.setText(texts[index]);
                        output.addView(item);
                    }
                }
                break;
            default:
                CallHistoryFragment historyFragment = (CallHistoryFragment) fragment;
                // For this kind, the inflater field carries an AtomicInteger, and container and
                // output carry the repository and the result list.
                AtomicInteger pendingCount = (AtomicInteger) inflater;
                ServerContactRepository contactRepository = (ServerContactRepository) this.container;
                ArrayList results = (ArrayList) this.output;
                CallHistory history = (CallHistory) arg;
                String phone = history.number;
                // An entry with no number skips the lookup and only increments the shared counter.
                if (phone == null) {
                    pendingCount.incrementAndGet();
                } else {
                    // The callback is handed the same counter and results list as every other
                    // entry, so all lookups report into one shared pair.
                    contactRepository.findContactByPhone(phone, new ContactLookupCallback(historyFragment, history, pendingCount, results));
                }
                break;
        }
    }
}
