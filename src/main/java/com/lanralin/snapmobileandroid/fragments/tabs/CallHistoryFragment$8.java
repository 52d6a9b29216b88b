/*
 * Runnable that onLoadMore posts to reset the owner's list view adapter data when another page is
 * requested.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

class CallHistoryFragment$8 implements Runnable {
  public final CallHistoryFragment owner;
  
  public CallHistoryFragment$8(CallHistoryFragment owner) {
    this.owner = owner;
  }
  
  @Override
  public final void run() {
    this.owner.listView.resetAdapterData();
  }
}
