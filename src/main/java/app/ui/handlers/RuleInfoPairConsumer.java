/*
 * Adds one info row to the fragment's output layout for each (title, subtitle) pair it is given,
 * skipping pairs with a null subtitle. It counts added rows in the fragment's holidayExpandState
 * so that a collapsed view stops after a fixed number. The calendar-icon flag and the counter both
 * live on the fragment, so their values carry over from one call to the next.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.drawer.AnsweringRuleInfoFragment;

import java.util.function.BiConsumer;

public final class RuleInfoPairConsumer implements BiConsumer {
    public final AnsweringRuleInfoFragment fragment;
    public final Boolean collapsed;
    public final LayoutInflater inflater;
    public final ViewGroup container;
    public final LinearLayout output;

    public RuleInfoPairConsumer(LayoutInflater inflater, ViewGroup container, LinearLayout output, AnsweringRuleInfoFragment fragment, Boolean collapsed) {
        this.fragment = fragment;
        this.collapsed = collapsed;
        this.inflater = inflater;
        this.container = container;
        this.output = output;
    }

    @Override
    public final void accept(Object first, Object second) {
        String title = (String) first;
        String subtitle = (String) second;
        if (subtitle == null) {
            return;
        }
        AnsweringRuleInfoFragment ruleFragment = this.fragment;
        // When collapsed is true, no rows are added once the counter passes 5. It increments per
        // added row, so the sixth row is the last added.
        if (ruleFragment.holidayExpandState > 5 && collapsed) {
            return;
        }
        View item = inflater.inflate(R.layout.item_answering_rule_info, container, false);
        TextView textView1 = item.findViewById(R.id.TitleTextView);
        TextView textView2 = item.findViewById(R.id.SubTitleTextView);
        ImageView imageView = item.findViewById(R.id.AnsweringRuleImageView);
        ((AppCompatImageView) item.findViewById(R.id.arrowImgV)).setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.ic_ns_calendar);
        // Only the first row across calls shows the icon, and INVISIBLE keeps the icon's space on
        // later rows.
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
        textView1.setText(title);
        textView2.setText(subtitle);
        output.addView(item);
        // The counter rises on every added row whether or not collapsed is true, so rows added
        // earlier count toward the limit.
        ruleFragment.holidayExpandState = ruleFragment.holidayExpandState + 1;
    }
}
