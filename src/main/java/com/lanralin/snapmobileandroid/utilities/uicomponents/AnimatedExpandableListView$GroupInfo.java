/*
 * Empty per-group record that the adapter's getGroupInfo creates and caches by group position.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

class AnimatedExpandableListView$GroupInfo {
    public AnimatedExpandableListView$GroupInfo() {
    }
}
