/*
 * Reworks the view's prompt for each transfer event. Each active handler shows a prompt, renders a
 * localized string resource as HTML and attaches one of the view's shared click listeners. Server
 * error and receive timeout share the error text and listener, while send timeout uses the retry
 * ones.
 */
package com.tencent.qq.widget;

import android.text.Html;

/**
 * Maps transfer events to prompt text and click listeners on the view; transferring, the
 * cancel events and complete do nothing.
 */
class TransceiveProgressAdapter
    implements ImageTransceiverView.OnTransceiveProgressListener {
    final ImageTransceiverView view;

    TransceiveProgressAdapter(ImageTransceiverView imagetransceiverview) {
        view = imagetransceiverview;
    }

    @Override
    public void onBuddyCancelledReceive() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onHidePrompt() {
        // Only the prompt is hidden; its click listener and the secondary text stay as they are.
        view.promptText.setVisibility(4);
    }

    @Override
    public void onReceiveCancelled() {
    }

    @Override
    public void onBuddyCancelledSend() {
    }

    @Override
    public void onFileRequest() {
        // The whole content view also takes the action listener, so a click anywhere on it acts,
        // not only a click on the prompt.
        view.contentView.setOnClickListener(view.actionClickListener);
        view.promptText.setVisibility(0);
        view.setHtmlText(view.promptText, Html.fromHtml(ImageTransceiverView.getLocalizedText(view, R.string.trans_prompt_action)));
        view.promptText.setOnClickListener(view.actionClickListener);
    }

    @Override
    public void onServerError() {
        view.promptText.setVisibility(0);
        // Calls setText directly here, not the view's setHtmlText helper that the other handlers
        // use.
        view.promptText.setText(Html.fromHtml(ImageTransceiverView.getLocalizedText(view, R.string.trans_prompt_error)));
        view.promptText.setOnClickListener(view.errorClickListener);
    }

    @Override
    public void onReceiveTimeout() {
        view.promptText.setVisibility(0);
        view.promptText.setText(Html.fromHtml(ImageTransceiverView.getLocalizedText(view, R.string.trans_prompt_error)));
        view.promptText.setOnClickListener(view.errorClickListener);
    }

    @Override
    public void onSendTimeout() {
        view.promptText.setVisibility(0);
        view.setHtmlText(view.promptText, Html.fromHtml(ImageTransceiverView.getLocalizedText(view, R.string.trans_prompt_retry)));
        view.promptText.setOnClickListener(view.retryClickListener);
    }

    @Override
    public void onSendStopped() {
        view.secondaryText.setVisibility(0);
        view.setHtmlText(view.secondaryText, Html.fromHtml(ImageTransceiverView.getLocalizedText(view, R.string.trans_prompt_secondary)));
        // No click listener is set, so the prompt keeps whichever listener an earlier event
        // attached.
        view.promptText.setVisibility(0);
        view.setHtmlText(view.promptText, Html.fromHtml(ImageTransceiverView.getLocalizedText(view, R.string.trans_prompt_cancel)));
    }

    @Override
    public void onTransferring() {
    }
}
