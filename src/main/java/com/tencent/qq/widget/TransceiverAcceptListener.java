/*
 * Click handler that passes the view's file record to SendRevFileHandler's shared instance for
 * sending, then relabels the primary button with the localized cancel text, parsed as HTML.
 */
package com.tencent.qq.widget;

import android.text.Html;
import android.view.View;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.R;
import com.tencent.qq.SendRevFileHandler;

class TransceiverAcceptListener implements View.OnClickListener {
    final ImageTransceiverView transceiver;
    
    TransceiverAcceptListener( ImageTransceiverView transceiver ) {
        this.transceiver = transceiver;
    }
    
    @Override
    public void onClick(View v) {
        FileMsg fm = this.transceiver.fileItem.getFileMsg();
        SendRevFileHandler.getInstance().sendFile( this.transceiver.context, fm);
        this.transceiver.setButtonText( this.transceiver.primaryButton, Html.fromHtml(ImageTransceiverView.getLocalizedText(this.transceiver, R.string.text_cancel)));
    }

}
