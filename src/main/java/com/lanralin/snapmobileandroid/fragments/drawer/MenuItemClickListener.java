/*
 * Handles the enable/disable item in the rule info toolbar. A click swaps the item's label to the
 * opposite action, flips isDisabled on the fragment's rule and redraws the status. It then
 * replaces the matching rule in AnsweringRuleFragment's list and refreshes that list's adapter.
 * Last, it queues a MenuUpdateRunnable on LinphoneActivity.executor to send the new state to the
 * server.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.AnsweringRule;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    public final AnsweringRuleInfoFragment fragment;

    public MenuItemClickListener(AnsweringRuleInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_disable:

                // The label is built from the state before the flip, so a disabled rule that is
                // about to be enabled now offers "disable".
                if (fragment.answeringRule.isDisabled) {
                    fragment.iconSpan = new ImageSpan(fragment.getContext(), R.drawable.ic_rule_disable);
                    fragment.menuTitle = new SpannableString("    " + fragment.getString(R.string.answering_rules_disable));
                } else {
                    fragment.iconSpan = new ImageSpan(fragment.getContext(), R.drawable.ic_check_black_24dp);
                    fragment.menuTitle = new SpannableString("    " + fragment.getString(R.string.answering_rules_enable));
                }
                fragment.menuTitle.setSpan(fragment.iconSpan, 0, 1, 0); // AppBar icon at the start
                item.setTitle(fragment.menuTitle);

                // The flip comes after the label change and before updateStatus and
                // MenuUpdateRunnable, which both read the new value.
                fragment.answeringRule.isDisabled = !fragment.answeringRule.isDisabled;
                fragment.updateStatus();
                // Update the parent's copy of answer rule as well
                AnsweringRuleFragment parent = AnsweringRuleFragment.instance;
                if(parent != null) {
                    AnsweringRule rule = fragment.answeringRule;
                    if (rule != null) {
                        // Works on a copy of the parent's list, so parent.rules is replaced as a
                        // whole rather than edited in place.
                        ArrayList<AnsweringRule> rules = new ArrayList<>(parent.rules);
                        int index = -1;
                        for (int i = 0; i < rules.size(); i++) {
                            if (rules.get(i).isSameAnsweringRule(rule)) {
                                Log.debug("AnsweringRuleFragment", "Original rule is at index " + i);
                                index = i;
                                break;
                            }
                        }
                        // Only the first rule that isSameAnsweringRule matches is replaced; with
                        // no match the copied list is stored unchanged.
                        if (index != -1) {
                            rules.set(index, rule);
                        }
                        parent.rules = rules;
                        parent.adapter.setRules(rules);
                        parent.adapter.notifyDataSetChanged();
                    }
                }
                // Set the updated value to server
                LinphoneActivity.executor.submit(new MenuUpdateRunnable(this));

                // Returns true to consume the disable item, after the server update has been
                // queued; any other item falls through to false.
                return true;
        }
        return false;
    }
}
