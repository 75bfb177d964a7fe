/*
 * Lets the user turn a global automatic reply on or off and pick one of three preset replies or a
 * custom one, stored in the private preferences file "replystatus". initViews finds the five
 * checkboxes, restores the enabled flag and the chosen index, attaches click listeners and calls
 * updateViews. updateViews greys out and disables the choices when replies are off, checks the
 * chosen box and loads the saved custom text. showEditDialog edits the custom text in a reused
 * dialog. On destroy, the dialog is closed and saveState writes the flag, the index, the custom
 * box text and the resolved reply text.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;

public class AutoReply extends QqActivity {
	
	/**
	 * The same string names both the preferences file and the key of the enabled flag.
	 */
	private final String prefName	=	"replystatus";
	boolean replyEnabled	=	false;
	/**
	 * Values 0, 1 and 2 select the three preset boxes and 3 selects the custom box; any other
	 * value checks no box and makes currentReplyText return null.
	 */
	int replyIndex=0;
	private MyCheckBox enableBox = null;
	MyCheckBox replyOption1Box=null;
	MyCheckBox replyOption2Box=null;
	MyCheckBox replyOption3Box=null;
    MyCheckBox customReplyBox=null;
	String savedCustomReply = "";
	QqDialog dialog;
	private ColorStateList defaultTextColors;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.global_auto_reply, null);
		setContentView(composeLayout(-1, createTitleView(getString(R.string.GLOBAL_AutoReply)),-1,contentView,-1,null));
		initViews();
	}
	public void saveState()
	{
		final SharedPreferences pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(prefName, replyEnabled);
		
		editor.putInt("replyIndex",replyIndex);
		String cstom =  (String) customReplyBox.getText();
		editor.putString("customReply", cstom);
		// replyString is stored as null while replies are off, so it carries reply text only when
		// the setting is enabled.
		String content = replyEnabled ?currentReplyText() : null;
		editor.putString("replyString", content);
		editor.commit();
	}
	public void restoreState()
	{
		final SharedPreferences pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// Only the flag and the index are read here; the custom text is loaded later by
		// updateViews from the same file.
		replyEnabled = pref.getBoolean(prefName, false);
		replyIndex = pref.getInt("replyIndex", 0);
	}
	
	final void updateViews()
	{
		if(replyEnabled)
		{
			replyOption1Box.setTextColor(defaultTextColors);
			replyOption2Box.setTextColor(defaultTextColors);
			replyOption3Box.setTextColor(defaultTextColors);
			customReplyBox.setTextColor(defaultTextColors);
		}else{
			replyOption1Box.setTextColor(getDisableColor());
			replyOption2Box.setTextColor(getDisableColor());
			replyOption3Box.setTextColor(getDisableColor());
			customReplyBox.setTextColor(getDisableColor());
		}
		// Only the matching box is checked here and none is unchecked; initViews clears all four
		// boxes before its first call.
		if(replyIndex == 0)
		{
			replyOption1Box.setChecked(true);
		}else if (replyIndex==1) {
			replyOption2Box.setChecked(true);
		}else if(replyIndex ==2){
			replyOption3Box.setChecked(true);
		}else if (replyIndex == 3) {
			customReplyBox.setChecked(true);
		}
		final SharedPreferences pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		String cstom =  pref.getString("customReply", null);
		// A missing or empty saved custom text leaves the box with its layout text.
		if(cstom != null && cstom.length() != 0)
		{			
			customReplyBox.setText(cstom);
		}
		replyOption1Box.setEnabled(replyEnabled);
		replyOption1Box.setClickable(replyEnabled);
		replyOption2Box.setEnabled(replyEnabled);
		replyOption2Box.setClickable(replyEnabled);
		replyOption3Box.setEnabled(replyEnabled);
		replyOption3Box.setClickable(replyEnabled);
        customReplyBox.setEnabled(replyEnabled);
		customReplyBox.setClickable(replyEnabled);
	}
	
	final String currentReplyText()
	{
		String rtn = null;
		if (replyIndex == 0)
		{
			rtn = (String) replyOption1Box.getText();
		} else if(replyIndex==1){
			rtn = (String) replyOption2Box.getText();
		}else if (replyIndex==2){
			rtn = (String) replyOption3Box.getText();
		}else if(replyIndex ==3)
		{
			// The custom box may show the custom-reply label, a newline and then the user's text.
			// The first label-plus-newline is removed so that only the user's text is returned;
			// text without that prefix is returned whole.
			if(((String) customReplyBox.getText()).contains(getString(R.string.GLOBAL_CustomReply)+"\n"))
				rtn = ((String) customReplyBox.getText()).replaceFirst(getString(R.string.GLOBAL_CustomReply)+"\n", "");
			else rtn  = (String) customReplyBox.getText();
		}
		return rtn;
	}
	
	private void initViews() {

		enableBox = (MyCheckBox) findViewById(R.id.global_autoreply_enable);
        replyOption1Box = (MyCheckBox)findViewById(R.id.global_reply_opt1);
        replyOption2Box  = (MyCheckBox)findViewById(R.id.global_reply_opt2);
        replyOption3Box = (MyCheckBox)findViewById(R.id.global_reply_opt3);
        customReplyBox = (MyCheckBox)findViewById(R.id.global_autoreply_custom);
        replyOption1Box.setChecked(false);
        replyOption2Box.setChecked(false);
        replyOption3Box.setChecked(false);
        customReplyBox.setChecked(false);
        // The colours are captured before updateViews can replace them with the disabled colour,
        // so turning replies back on restores the originals.
        defaultTextColors = replyOption1Box.getTextColors();
		// restoreState must run before enableBox is checked and updateViews runs, since both read
		// the restored fields.
		restoreState();
        enableBox.setOnClickListener(new EnableClickListener(this));
		replyOption1Box.setOnClickListener(new ReplyOption1ClickListener(this));
		replyOption2Box.setOnClickListener(new ReplyOption2ClickListener(this));
		replyOption3Box.setOnClickListener(new ReplyOption3ClickListener(this));
		customReplyBox.setOnClickListener(new CustomReplyClickListener(this));
		enableBox.setChecked(replyEnabled);
		updateViews();
	}
	
	final void showEditDialog()
	{
		// The dialog is created once and reused until dismissDialog clears it; the buttons get
		// fresh listeners on every call.
		if(dialog == null)
			dialog = new QqDialog(this, R.layout.dialog_with_two_btn, R.id.a_dialog_editcontent);
		final Button saveBtn = (Button)dialog.findViewById(R.id.a_dialog_ok_btn);
		saveBtn.setOnClickListener(new ReplyDialogSaveListener(this));
		((Button)dialog.findViewById(R.id.a_dialog_cancel_btn)).setOnClickListener(new ReplyDialogCancelListener(this));
		dialog.setTitle(R.string.GLOBAL_CustomReply);
		// The box text from before editing is kept in savedCustomReply.
		savedCustomReply = (String) customReplyBox.getText();
		
		final EditText a_dialog_edit = (EditText)dialog.findViewById(R.id.a_dialog_editcontent);
        // Custom replies are limited to 20 characters.
        a_dialog_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// Text with no newline has no user text after the label, so the field starts empty and
		// Save stays disabled. Otherwise the label and newline are stripped and Save is enabled.
		if(!((String) customReplyBox.getText()).contains("\n"))
		{
			a_dialog_edit.setText("");
			saveBtn.setEnabled(false);
		}
		else {
			a_dialog_edit.setText(((String) customReplyBox.getText()).replaceFirst(getString(R.string.GLOBAL_CustomReply)+"\n", ""));
			saveBtn.setEnabled(true);
		}
		a_dialog_edit.addTextChangedListener(new ReplyTextWatcher(this));
		a_dialog_edit.selectAll();
		dialog.show();
	}
	final void dismissDialog()
	{
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// saveState still reads the checkbox views after super.onDestroy, so the current choices
		// are written out.
		dismissDialog();
		saveState();
	}
}
