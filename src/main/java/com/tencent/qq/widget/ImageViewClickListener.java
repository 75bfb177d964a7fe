/*
 * Opens a transferred image in the image viewer on click. It refuses while a video session is
 * active, or while a transfer with a non-zero direction is in a state other than 31 or 6. The file
 * path goes to the viewer, and direction 0 images can also carry a resend flag.
 */
package com.tencent.qq.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.QqActivity;

class ImageViewClickListener implements View.OnClickListener {
    final ImageTransceiverView imageView;

    ImageViewClickListener(ImageTransceiverView imageview) {
        imageView = imageview;
    }

    @Override
    public void onClick(View view) {
        if (ChatWindowsActivity.videoSessionActive) {
            QqActivity.showToast((Activity) imageView.context, 0,
                "\u9000\u51fa\u89c6\u9891\u804a\u5929\u624d\u80fd\u67e5\u770b\u56fe\u7247\uff01");
        } else {
            FileMsg filemsg = imageView.getFileMsg();
            // Both resets happen even when the viewer is refused below.
            imageView.stopProgress();
            imageView.resetPrompt();
            String s = filemsg.fileRealName;
            if (filemsg.stateCode != 31 && filemsg.sendOrRecv != 0 && filemsg.stateCode != 6) {
                QqToast.showToast(imageView.context, "\u8fd8\u672a\u4f20\u9001\u5b8c\u6bd5", 1,
                    false).show();
            } else {
                try {
                    Intent intent = new Intent("com.tencent.qq.ACTION.IMAGE_VIWER");
                    intent.putExtra("path", s);
                    intent.putExtra("showOption", false);
                    // Each else binds to the nearest if. With direction 0, states 8, 2, 3 and 6
                    // set reSend false, and any other state, e.g. 5, sets reSend true with the
                    // file id. A non-zero direction adds no reSend extra at all.
                    if (filemsg.sendOrRecv == 0) if (filemsg.stateCode != 8
                        && filemsg.stateCode != 2 && filemsg.stateCode != 3) if (filemsg.stateCode == 6) intent.putExtra(
                        "reSend", false);
                    else {
                        intent.putExtra("reSend", true);
                        intent.putExtra("reSendFileId", filemsg.getFileId());
                    }
                    else
                        intent.putExtra("reSend", false);
                    ((QqActivity) imageView.context).startActivityForResult(intent, 0);
                } catch (Exception exception) {
                    // Any exception while starting the viewer shows the file path as a toast
                    // instead.
                    QqToast.showToast(imageView.context, s, 1, false).show();
                }
            }
        }
    }
}
