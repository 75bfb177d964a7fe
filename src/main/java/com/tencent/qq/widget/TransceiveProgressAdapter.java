package com.tencent.qq.widget;

import android.text.Html;

/**
 * Maps transfer events to prompt text and click listeners on the view; start, pause, resume,
 * cancel and complete do nothing.
 */
class TransceiveProgressAdapter
    implements ImageTransceiverView$OnTransceiveProgressListener {
    final ImageTransceiverView view;

    TransceiveProgressAdapter(ImageTransceiverView imagetransceiverview) {
        view = imagetransceiverview;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onHidePrompt() {
        view.promptText.setVisibility(4);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShowActionPrompt() {
        // Only the action prompt also makes the whole content view clickable.
        view.contentView.setOnClickListener(view.actionClickListener);
        view.promptText.setVisibility(0);
        view.setHtmlText(view.promptText, Html.fromHtml(ImageTransceiverView.access$2400(view, 2131296545)));
        view.promptText.setOnClickListener(view.actionClickListener);
    }

    @Override
    public void onShowErrorPrompt() {
        // Error and failure prompts share one text and listener, and use setText rather than
        // setHtmlText.
        view.promptText.setVisibility(0);
        view.promptText.setText(Html.fromHtml(ImageTransceiverView.access$2400(view, 2131296546)));
        view.promptText.setOnClickListener(view.errorClickListener);
    }

    @Override
    public void onShowFailurePrompt() {
        view.promptText.setVisibility(0);
        view.promptText.setText(Html.fromHtml(ImageTransceiverView.access$2400(view, 2131296546)));
        view.promptText.setOnClickListener(view.errorClickListener);
    }

    @Override
    public void onShowRetryPrompt() {
        view.promptText.setVisibility(0);
        view.setHtmlText(view.promptText, Html.fromHtml(ImageTransceiverView.access$2400(view, 2131296544)));
        view.promptText.setOnClickListener(view.retryClickListener);
    }

    @Override
    public void onShowSecondaryPrompt() {
        view.secondaryText.setVisibility(0);
        view.setHtmlText(view.secondaryText, Html.fromHtml(ImageTransceiverView.access$2400(view, 2131296548)));
        // No click listener is set here, so promptText keeps whichever listener an earlier prompt
        // installed.
        view.promptText.setVisibility(0);
        view.setHtmlText(view.promptText, Html.fromHtml(ImageTransceiverView.access$2400(view, 2131296547)));
    }

    @Override
    public void onStart() {
    }
}
