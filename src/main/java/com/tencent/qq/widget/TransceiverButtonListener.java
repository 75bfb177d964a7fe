/*
 * Handles clicks on a transfer view's button. On the sending side it pauses the file, hides the
 * primary button and shows state 4. On the receiving side it refuses or cancels according to the
 * clicked view's label, then hides and disables both buttons and shows state 27.
 */
package com.tencent.qq.widget;

import android.view.View;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.R;
import com.tencent.qq.UICore;

class TransceiverButtonListener implements View.OnClickListener {
    final ImageTransceiverView transceiver;
    
    TransceiverButtonListener( ImageTransceiverView transceiver ) {
        this.transceiver = transceiver;
    }
    
    @Override
    public void onClick(View v) {
        FileMsg fm = this.transceiver.fileItem.getFileMsg();
        // 0 表示发送方
        if(fm.sendOrRecv == 0){
            UICore.getQQ().pauseFile(fm);
            this.transceiver.primaryButton.setVisibility(View.GONE);
            this.transceiver.percentView.updateProgress(4);
        }
        else if( v instanceof TextView ) {
            CharSequence content = ((TextView)v).getText();
            String cancel = this.transceiver.context.getString(R.string.text_cancel);
            // Labels are compared case-insensitively with the localized stop and cancel strings. A
            // label that matches neither still hides the buttons and sets state 27, without a
            // refuse or cancel call.
            if(this.transceiver.context.getString(R.string.text_stop).equalsIgnoreCase(content.toString())){
                UICore.getQQ().refuseFile(fm.getFileId());
            }
            else if(cancel.equalsIgnoreCase(content.toString())){
                UICore.getQQ().cancelFile(fm);
            }
            this.transceiver.secondaryButton.setVisibility(View.GONE);
            this.transceiver.primaryButton.setVisibility(View.GONE);
            this.transceiver.secondaryButton.setClickable(false);
            this.transceiver.primaryButton.setClickable(false);
            this.transceiver.percentView.updateProgress(27);
        }
    }

}
