package com.tencent.qq.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.ChatWindowsActivity$UpdataGroupPicStateListener;
import com.tencent.qq.R;
import com.tencent.qq.ui.SendRevFileDataModel;

/**
 * Follows the download of one received group picture (ImageTransThread) for its chat row: the
 * status line moves with the bytes, the fetched picture replaces the placeholder, and a failed
 * download shows the failure icon and state. The row is redrawn on the main thread.
 */
class GroupPicStateListener implements ChatWindowsActivity$UpdataGroupPicStateListener {
    private final ChatMsgListAdapter adapter;
    private final SendRevFileDataModel model;

    GroupPicStateListener(ChatMsgListAdapter adapter, SendRevFileDataModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    public void onDownloadFinished(int index, long id, String path) {
        FileMsg fm = model.getFileMsg();
        Bitmap bitmap = BitmapFactory.decodeFile(fm.fileRealName);
        if (bitmap == null) {
            updateState(index, 0, id);
            return;
        }
        model.setThumbnail(new BitmapDrawable(bitmap));
        fm.stateCode = 31;
        redraw();
    }

    public void updateProgress(int index, long current, long total, long id) {
        FileMsg fm = model.getFileMsg();
        fm.transferredBytes = current;
        fm.fileSize = total;
        redraw();
    }

    /** States from the transfer: 0 failed, 1 no external storage. */
    public void updateState(int index, int state, long id) {
        model.setThumbnail(new BitmapDrawable(BitmapFactory.decodeResource(
                adapter.context.getResources(), R.drawable.pic_up_error)));
        model.getFileMsg().stateCode = 37;
        redraw();
    }

    private void redraw() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
