/*
 * Builds a dialog from photo_select_dialog with a fixed title, a cancel button wired to
 * DialogDismissListener and two text options wired to FirstTextClickListener and
 * CameraClickListener.
 */
package com.tencent.qq.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qq.widget.QqDialog;

public class ChatSendPhotoDialog extends QqDialog {

    final Activity activity;
    private Button actionButton;
    private View.OnClickListener buttonClickListener;
    private TextView firstOption;
    private View.OnClickListener firstTextListener;
    private TextView secondOption;
    private View.OnClickListener secondTextListener;
    private View.OnClickListener thirdTextListener;

    public ChatSendPhotoDialog(Activity activity) {
        super(activity, R.layout.photo_select_dialog);
        // Each listener is constructed with this dialog, and the activity is kept in a
        // package-visible field.
        buttonClickListener = new DialogDismissListener(this);
        firstTextListener = new FirstTextClickListener(this);
        secondTextListener = new CameraClickListener(this);
        thirdTextListener = new PhotoResultClickListener(this);
        this.activity = activity;
        setTitle("\u8BF7\u9009\u62E9");
        // findViewById returns null when an id is missing from the layout, and the
        // setOnClickListener call after it would then throw NullPointerException.
        actionButton = (Button)findViewById(R.id.PhotoSelectBtnCancel);
        actionButton.setOnClickListener(buttonClickListener);
        firstOption = (TextView)findViewById(R.id.PhotoSelectOptionGallery);
        firstOption.setOnClickListener(firstTextListener);
        secondOption = (TextView)findViewById(R.id.PhotoSelectOptionCameraTaking);
        secondOption.setOnClickListener(secondTextListener);
    }
}
