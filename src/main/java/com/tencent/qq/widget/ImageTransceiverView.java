package com.tencent.qq.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qq.R;
import com.tencent.qq.ui.SendRevFileDataModel;

/**
 * The picture part of a chat row: thumbnail, transfer status (a PercentView, id
 * chat_img_percent), prompts that TransceiveProgressAdapter shows as the transfer moves on, and
 * the stop/cancel and refuse buttons.
 */
public class ImageTransceiverView extends RelativeLayout {

	/**
	 * Transfer events, fired by PercentView while it draws a new state.
	 */
	public interface OnTransceiveProgressListener {

		void onTransferring();

		void onSendStopped();

		void onBuddyCancelledReceive();

		void onComplete();

		void onSendTimeout();

		void onHidePrompt();

		void onReceiveTimeout();

		void onBuddyCancelledSend();

		void onReceiveCancelled();

		void onFileRequest();

		void onServerError();
	}

	final Context context;
	SendRevFileDataModel fileItem = null;

	View contentView;
	ImageView thumbnailView;
	PercentView percentView;
	TextView promptText;
	TextView secondaryText;
	TextView primaryButton;
	TextView secondaryButton;

	/**
	 * Accepts an offered picture.
	 */
	View.OnClickListener actionClickListener;
	/**
	 * Drops a picture whose transfer failed.
	 */
	View.OnClickListener errorClickListener;
	/**
	 * Sends again after a timeout.
	 */
	View.OnClickListener retryClickListener;

	public ImageTransceiverView(Context context) {
		this(context, null);
	}

	public ImageTransceiverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		contentView = content;

		thumbnailView = new ImageView(context);
		thumbnailView.setAdjustViewBounds(true);
		thumbnailView.setOnClickListener(new ImageViewClickListener(this));
		content.addView(thumbnailView);

		percentView = new PercentView(context, null);
		percentView.setId(R.id.chat_img_percent);
		content.addView(percentView);

		promptText = new TextView(context);
		promptText.setVisibility(View.INVISIBLE);
		content.addView(promptText);

		secondaryText = new TextView(context);
		secondaryText.setVisibility(View.GONE);
		content.addView(secondaryText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		primaryButton = new TextView(context);
		primaryButton.setOnClickListener(new TransceiverButtonListener(this));
		buttons.addView(primaryButton);
		secondaryButton = new TextView(context);
		secondaryButton.setOnClickListener(new TransceiverCancelListener(this));
		buttons.addView(secondaryButton);
		content.addView(buttons);

		addView(content, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		actionClickListener = new TransceiverAcceptListener(this);
		retryClickListener = new TransceiverAcceptListener(this);
		errorClickListener = new TransceiverCancelListener(this);
	}

	/**
	 * Shows a picture of the row and follows its transfer. A sender can stop; a receiver can stop
	 * or refuse.
	 */
	public void bindFileModel(SendRevFileDataModel model) {
		fileItem = model;
		thumbnailView.setImageDrawable(model.getThumbnail());
		resetPrompt();
		PercentObj obj = model.getPercentObj();
		percentView.setProgressObj(obj);
		percentView.setProgressListener(new TransceiveProgressAdapter(this));
		FileMsg fm = model.getFileMsg();
		boolean active = fm != null && isActive(fm.stateCode);
		primaryButton.setVisibility(active ? View.VISIBLE : View.GONE);
		primaryButton.setClickable(active);
		if (active) {
			setButtonText(primaryButton, context.getString(fm.sendOrRecv == 0 ? R.string.text_cancel
					: R.string.text_stop));
		}
		boolean offered = fm != null && fm.sendOrRecv != 0 && fm.stateCode == 28;
		secondaryButton.setVisibility(offered ? View.VISIBLE : View.GONE);
		secondaryButton.setClickable(offered);
		if (offered) {
			setButtonText(secondaryButton, context.getString(R.string.cf_string_rev_ok));
		}
	}

	/**
	 * Offered, waiting or under way (see PercentObj for the states).
	 */
	private static boolean isActive(int state) {
		switch (state) {
		case 0:
		case 2:
		case 3:
		case 28:
		case 29:
		case 30:
		case 35:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The transfer of the bound picture, or null.
	 */
	public FileMsg getFileMsg() {
		return fileItem != null ? fileItem.getFileMsg() : null;
	}

	/**
	 * The status line stops following the transfer, e.g. while the picture is being viewed.
	 */
	public void stopProgress() {
		percentView.setAutoUpdate(false);
	}

	public void resetPrompt() {
		promptText.setVisibility(View.INVISIBLE);
		promptText.setOnClickListener(null);
		secondaryText.setVisibility(View.GONE);
		contentView.setOnClickListener(null);
	}

	/**
	 * Text from Html.fromHtml whose links can be followed.
	 */
	void setHtmlText(TextView view, CharSequence text) {
		view.setText(text);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	void setButtonText(TextView button, CharSequence text) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setClickable(true);
	}

	static String getLocalizedText(ImageTransceiverView view, int resId) {
		return view.context.getString(resId);
	}
}
