/*
 * Runnable that tells the owning activity's adapter that its data changed, skipping the call while
 * that adapter is null.
 */
package com.tencent.qzone;

class NotifyAdapterTask implements Runnable {
    final QZoneSinglePhotoActivity$ImageAdapter adapter;

    NotifyAdapterTask(QZoneSinglePhotoActivity$ImageAdapter imageadapter) {
        adapter = imageadapter;
    }

    @Override
    public void run() {
        if(adapter.owner.adapter != null)
            adapter.owner.adapter.notifyDataSetChanged();
    }
}
