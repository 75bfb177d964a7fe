/*
 * Screen for adding a friend: onCreate builds the layout and wires the three entry items to their
 * own listeners. The three search conditions live in conditionValues, filled by onActivityResult
 * and shown by updateConditionLabels. The static helpers addSelectBuddy2 and handleAddResult turn
 * engine return codes and result messages into toasts or follow-up screens. uiHandler is attached
 * to UICore on each resume so that results reach this screen.
 */
package com.tencent.qq.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.QqActivity;
import com.tencent.qq.UICore;
import com.tencent.wxplatform.R;

public class AddFriend extends QqActivity {

	int selectedIndex = -1;
	LayoutInflater inflater = null;
	RelativeLayout rootLayout;
	View verifyView;

	int[] optionIds = { R.id.action_button_a, R.id.action_button_b, R.id.action_button_c };
	/**
	 * Sized from optionIds, so it always holds one slot per option button (three here).
	 */
	int[] lastValues = new int[optionIds.length];

	Handler resultHandler = new AddFriendHandler(this);

	View.OnClickListener firstClickListener = new AddFriendSubmitClickListener(this);

	/**
	 * Index 0 holds the area, 1 the age range and 2 the gender, each an index into the matching
	 * ConditionItemActivity array; -1 means not yet chosen.
	 */
	int[] conditionValues = new int[3];

	/**
	 * Returns true only when every condition is non-negative; for example {3, -1, 0} gives false
	 * because the age is still unset.
	 */
	final boolean allConditionsSet() {
		for (int i = 0; i < conditionValues.length; i++) {
			if (conditionValues[i] < 0)
				return false;
		}
		return true;
	}

	View.OnClickListener secondClickListener = new ConditionPickClickListener(this);

	Handler uiHandler = new AddFriendMessageHandler(this);

	/**
	 * Each label is written only for a non-negative value, since -1 would index outside the text
	 * arrays.
	 */
	private void updateConditionLabels() {
		if (conditionValues[0] >= 0) {
			((TextView) this.findViewById(R.id.area_value)).setText(ConditionItemActivity.provinces[conditionValues[0]]);
		}

		if (conditionValues[1] >= 0) {
			((TextView) this.findViewById(R.id.age_value)).setText(ConditionItemActivity.ageRanges[conditionValues[1]]);
		}
		if (conditionValues[2] >= 0) {
			((TextView) this.findViewById(R.id.gender_value)).setText(ConditionItemActivity.genders[conditionValues[2]]);
		}
	}

	// the request code selects the condition, the result code is the chosen item's index
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode must be 0 to 2 or this store throws. A negative result code leaves that
		// condition unset, and its label keeps its old text.
		conditionValues[requestCode] = resultCode;
		this.updateConditionLabels();
	}

	/**
	 * Return codes 2, 3 and 4 each map to a message shown as a toast and give false; any other
	 * code leaves info empty and counts as success.
	 */
	public static boolean addSelectBuddy2(Activity activity, long selectUin) {
		QLog.log("autotest", "Addfriend class->addSelectBuddy() selectUin = " + selectUin);
		String info = "";
		short ret = UICore.getEngine().addBuddyByUin(selectUin);
		switch (ret) {
		case 2:
			info = activity.getResources().getString(R.string.add_friend_already);
			break;
		case 3:
			info = activity.getResources().getString(R.string.add_friend_refused);
			break;
		case 4:
			info = activity.getResources().getString(R.string.add_friend_failed);
			break;
		}
		QLog.log("autotest", "Addfriend class->addSelectBuddy() addBuddyByUinRet = " + ret);
		boolean isSuccess = true;
		if (info.length() > 0) {
			showToast(activity, 0, info);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Handles five message types: 2 shows a notice, 4 opens the verification-note screen for the
	 * uin, 16 the screen answering its question, 17 shows the server's text, and 3 shows an error
	 * naming the uin. Other types are ignored.
	 */
	public static void handleAddResult(Activity activity, Message msg) {
		Bundle data = msg.getData();
		// Type 17 with no text matches no branch, so nothing is shown.
		short msgType = data.getShort("msgtype");
		// getLong gives 0 when the bundle has no uin, and that 0 is then passed on.
		Long uin = data.getLong("uin");
		QLog.log("autotest", "Addfriend class->handlerAddResult() msgtype  = " + msgType);
		if (msgType == 0x2)
		{
			showToast(activity, 0, "\u6dfb\u52a0\u597d\u53cb\u6210\u529f");
		} else if (msgType == 0x4)
		{
			Intent intent = new Intent(activity, SendVerifyNoteActivity.class);
			intent.putExtra("uin", uin);
			activity.startActivity(intent);
		} else if (msgType == 16)
		{
			Intent intent = new Intent(activity, SendAnswerActivity.class);
			intent.putExtra("uin", uin);
			intent.putExtra("question", data.getString("text"));
			activity.startActivity(intent);
		} else if (msgType == 17 && data.getString("text") != null)
		{
			showToast(activity, 1, data.getString("text"));
		} else if (msgType == 0x3)
		{
			String errorInfo = "\u6dfb\u52a0" + uin
					+ "\u5931\u8d25\uff0c\u8be5\u7528\u6237\u62d2\u7edd\u4efb\u4f55\u4eba\u6dfb\u52a0\u4ed6\u4e3a\u597d\u53cb\uff01";
			showToast(activity, 1, errorInfo);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All conditions start at -1, so allConditionsSet is false and no label changes until
		// something is picked.
		for (int i = 0; i < this.conditionValues.length; i++) {
			this.conditionValues[i] = -1;
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; composeLayout places it between the title and the default
		// bar.
		verifyView = inflater.inflate(R.layout.verifycode, null);

		setContentView(composeLayout(-1,
				createTitleView("\u6dfb\u52a0\u597d\u53cb"),
				-1, verifyView,
				-1,
				this.createDefaultBar()));

		this.findViewById(R.id.add_by_number_item).setOnClickListener(
				new ShowFriendPanelOneClickListener(this));
		this.findViewById(R.id.add_by_condition_item).setOnClickListener(
				new ShowFriendPanelTwoClickListener(this));
		this.findViewById(R.id.add_by_input_item).setOnClickListener(
				new AddFriendInputListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attached on every resume so the handler is registered again whenever the screen returns
		// to the front.
		UICore.attachHandler(this.uiHandler);
	}
}
