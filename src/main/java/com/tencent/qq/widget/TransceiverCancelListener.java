package com.tencent.qq.widget;

import android.text.Html;
import android.view.View;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.R;
import com.tencent.qq.UICore;

class TransceiverCancelListener implements View.OnClickListener {
    final ImageTransceiverView transceiver;
    
    TransceiverCancelListener( ImageTransceiverView transceiver ) {
        this.transceiver = transceiver;
    }
    
    @Override
    public void onClick(View v) {
        FileMsg fm = this.transceiver.fileItem.getFileMsg();
        // Acts only when receiving: the file is accepted, the secondary button hides, and the
        // primary button reads cancel.
        if(fm.sendOrRecv != 0){
            UICore.getQQ().acceptFile(fm);
            this.transceiver.secondaryButton.setVisibility(View.GONE);
            this.transceiver.setButtonText(this.transceiver.primaryButton, Html.fromHtml(ImageTransceiverView.getLocalizedText(this.transceiver, R.string.text_cancel)));
        }
    }

}
