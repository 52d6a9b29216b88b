/*
 * Lists answering rules through ListAdapter: setRules submits a copy of the given list, and
 * DIFF_CALLBACK decides which rows DiffUtil keeps or rebinds. onBindViewHolder fills each row and
 * sets its tap to open a dialog that gets the rule as a Serializable argument. The row's icons are
 * rebuilt on every bind.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.drawer.AnsweringRuleInfoFragment;
import com.lanralin.snapmobileandroid.models.AnsweringRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Answering rules in priority order (item_answering_rule): name, the icons of its actions and
 * whether it is disabled. A tap opens the rule in AnsweringRuleInfoFragment.
 */
public class AnsweringRuleAdapter extends ListAdapter<AnsweringRule, AnsweringRuleAdapter.Holder> {
    public static final DiffUtil.ItemCallback<AnsweringRule> DIFF_CALLBACK = new DiffUtil.ItemCallback<AnsweringRule>() {
        @Override
        public boolean areItemsTheSame(@NonNull AnsweringRule oldItem, @NonNull AnsweringRule newItem) {
            // Identity is decided by AnsweringRule's own comparison, so a new object for the same
            // rule keeps its row in place.
            return oldItem.isSameAnsweringRule(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AnsweringRule oldItem, @NonNull AnsweringRule newItem) {
            // Contents count as unchanged only for the very same object, so a new object for an
            // unchanged rule is always rebound.
            return oldItem == newItem && oldItem.isDisabled == newItem.isDisabled;
        }
    };

    public AnsweringRuleAdapter(DiffUtil.ItemCallback<AnsweringRule> diffCallback) {
        super(diffCallback);
    }

    public void setRules(List<AnsweringRule> rules) {
        // A fresh list, because ListAdapter ignores a submit of the instance it already holds, and
        // the caller's later edits must not reach the adapter.
        submitList(new ArrayList<>(rules));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answering_rule, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AnsweringRule rule = getItem(position);
        holder.name.setText(rule.getName());
        // A recycled holder still has the previous rule's icons; without this they would pile up.
        holder.icons.removeAllViews();
        for (int icon : rule.icons) {
            // A zero resource ID names no drawable and is skipped.
            if (icon == 0) continue;
            // The container is given as parent only for layout params; the view is attached by the
            // addView call below.
            ImageView image = (ImageView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_answering_rule_icon, holder.icons, false);
            image.setImageResource(icon);
            holder.icons.addView(image);
        }
        // GONE rather than INVISIBLE, so enabled rules leave no gap.
        holder.status.setVisibility(rule.isDisabled ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putSerializable("answering_rule", rule);
            AnsweringRuleInfoFragment fragment = new AnsweringRuleInfoFragment();
            fragment.setArguments(args);
            // findFragment gets the fragment that holds the list from the clicked view, and the
            // dialog is shown through that fragment's parent manager; it throws if the view is not
            // inside a fragment.
            fragment.show(FragmentManager.findFragment(v).getParentFragmentManager(), "answering_rule_info");
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final LinearLayout icons;
        public final ImageView status;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.answering_rule_item_name);
            icons = view.findViewById(R.id.answering_rule_item_icons);
            status = view.findViewById(R.id.answering_rule_item_status);
        }
    }
}
