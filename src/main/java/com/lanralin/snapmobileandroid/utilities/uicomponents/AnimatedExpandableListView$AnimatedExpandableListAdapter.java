package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Every group reports exactly one child, whose view comes from getChildViewContent.
 */
public abstract class AnimatedExpandableListView$AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
    public SparseArray groupInfo;

    /**
     * Get the child View for a specific group.
     *
     * @param groupPosition The position of the group that contains the child.
     * @param convertView   The old view to reuse, if possible. Note: You should check
     *                      that this view is non-null and of an appropriate type before
     *                      using. If it is not possible to convert this view to display
     *                      the correct data, this method can create a new view.
     * @param parent        The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified group position.
     */
    public abstract View getChildViewContent(int groupPosition, View convertView,
                                             ViewGroup parent);

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Called for its side effect only, so a GroupInfo exists for every group that is queried.
        getGroupInfo(groupPosition);
        return 1;
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        getGroupInfo(groupPosition);
        return 1;
    }

    @Override
    public final int getChildTypeCount() {
        // Two child types are declared and every child reports type 1, so type 0 is never
        // returned.
        return 2;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
                                   boolean isLastChild, View convertView, ViewGroup parent) {

        getGroupInfo(groupPosition);
        return getChildViewContent(groupPosition, convertView, parent);
    }

    /**
     * Lazily creates and stores a GroupInfo per position; repeated calls for the same position
     * return the same object.
     */
    public final AnimatedExpandableListView$GroupInfo getGroupInfo(int groupPosition) {
        // groupInfo must be assigned before any child query, or this throws.
        AnimatedExpandableListView$GroupInfo info = (AnimatedExpandableListView$GroupInfo) groupInfo.get(groupPosition);
        if (info == null) {
            info = new AnimatedExpandableListView$GroupInfo();
            groupInfo.put(groupPosition, info);
        }
        return info;
    }

}
