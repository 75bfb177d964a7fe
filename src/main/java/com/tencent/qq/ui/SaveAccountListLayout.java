/*
 * Vertical list of the saved accounts shown by SaveAccountDialog. Each account becomes a row of
 * avatar, account number and option button, with divider images between rows. The dialog's
 * secondaryItems (account strings) and items (avatar drawables) are read in parallel by index.
 * onClick serves the buttons of two QqDialogs, a checkbox confirmation and a password prompt, and
 * acts on the account at selectedIndex. A true setUserField removes the row and dispatches message
 * 14 with the account to the dialog's handler; a false silent login posts message 1 to this
 * layout's own handler, which shows a login-conflict dialog.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qq.LoginActivity;
import com.tencent.qq.R;
import com.tencent.qq.ResProvider;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqToast;

import java.util.Vector;

/**
 * 列表布局管理器
 */
class SaveAccountListLayout extends LinearLayout implements Handler.Callback, View.OnClickListener {
	final SaveAccountDialog dialog;
	public SaveAccountListLayout(SaveAccountDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;

		// The fields point at the dialog's own vectors, and row i uses element i of both, so the
		// two must have the same length.
		this.accountUins = dialog.secondaryItems;
		this.accountIcons = dialog.items;
		// Handler(Callback) sends this layout's messages to handleMessage below, on the looper of
		// the thread that builds the layout.
		this.handler = new Handler(this);
		this.context = context;

		// 1 is LinearLayout.VERTICAL.
		this.setOrientation(1);
		this.setFocusable(true);

		final float density = context.getResources().getDisplayMetrics().density;
		// dp to px with rounding: at density 1.5, 44 dp gives (int)(66 + 0.5) = 66 px and 64 dp
		// gives 96 px.
		this.itemHeight = (int) (44 * density + 0.5f);
		this.tallHeight = (int) (64 * density + 0.5f);
	}

	// 生成列表项
	final void buildAccountRows() {
		// Children are added as row, divider, row, ..., so row i sits at child index 2*i and the
		// divider before it at 2*i-1; removeRow relies on this order.
		final int accts = this.accountUins.size();
		// spc is the horizontal avatar padding: 0 on dialogs with density below 1, otherwise 5 px.
		final int spc = dialog.density < 1 ? 0 : 5;

		for (int i = 0; i < accts; i++) {
			// 水平容器，内容主体
			LinearLayout body = new LinearLayout(this.context);
			body.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, this.itemHeight));
			body.setGravity(android.view.Gravity.CENTER_VERTICAL);
			body.setFocusable(true);
			body.setBackgroundResource(R.drawable.menuitem_bg);
			// The row id equals its index, so the option buttons' up/down focus ids i-1 and i+1
			// name the neighbouring rows.
			body.setId(i);
			final String selectedUin = (String) this.accountUins.elementAt(i);
			body.setOnClickListener(new DismissAndDispatchClickListener(this, selectedUin));

			// Ids fall into three ranges of n = account count: rows 0..n-1, option buttons n..2n-1
			// and text views 2n..3n-1. With 3 accounts, row 1's text gets id 7.
			final int selId = this.accountUins.size() * 2 + i;
			// 增加焦点变化处理
			body.setOnFocusChangeListener(new FocusTextSizeListener(this, selId));

			// 增加触摸处理
			body.setOnTouchListener(new TouchTextSizeListener(this, selId));

			// 用户头像
			ImageView icon = new ImageView(this.context);

			icon.setPadding(spc, 5, spc, 5);
			Bitmap icbm = ((BitmapDrawable) this.accountIcons.elementAt(i)).getBitmap();
			// An avatar whose width differs from ResProvider's avatar for face 0 is rescaled to a
			// 40 dp square without filtering, e.g. 60 px at density 1.5.
			if (icbm.getWidth() != ResProvider.getAvatar(0, true, 0).getWidth()) {
				int px = (int) (40 * this.getResources().getDisplayMetrics().density + 0.5f);
				icbm = Bitmap.createScaledBitmap(icbm, px, px, false);
			}
			icon.setImageBitmap(icbm);

			// 帐号号码
			TextView txt = new TextView(this.context);
			txt.setText("" + (String) this.accountUins.elementAt(i));
			txt.setTextColor(Color.BLACK);
			txt.setId(selId);
			txt.setTextSize(16f);
			txt.setLines(1);

			// 菜单按钮
			ImageButton opt = new ImageButton(this.context);
			// The option button of row i gets id n+i, which matches the row's setNextFocusRightId
			// below.
			opt.setId(this.accountUins.size() + i);
			TypedValue value = new TypedValue();
			// The button background comes from the theme attribute optionbg_short, so it follows
			// the active theme.
			this.context.getTheme().resolveAttribute(R.attr.optionbg_short, value, true);
			opt.setBackgroundResource(value.resourceId);
			opt.setOnClickListener(new ItemOptionsClickListener(this, opt));

			// 创建布局，图标、标题、菜单图标
			body.addView(icon);
			// Below density 1 the text keeps its natural width; otherwise weight 1 makes it fill
			// the space and pushes the option button to the right edge.
			if (this.dialog.density < 1) {
				body.addView(txt);
			} else {
				body.addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
			}
			body.addView(opt);

			// 下一焦点控制
			body.setNextFocusRightId(this.accountUins.size() + i);

			// 控制按钮上下移动
			opt.setNextFocusDownId(i + 1);
			opt.setNextFocusUpId(i - 1);
			opt.setNextFocusLeftId(i);

			// 加入布局中
			this.addView(body);

			// 分隔符
			if (i < this.accountUins.size() - 1) {
				// Dividers go only between rows, so n accounts give 2n-1 children.
				ImageView divider = new ImageView(this.context);
				divider.setBackgroundResource(R.drawable.divider);
				this.addView(divider, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * Shows a toast, removes the selected row and hands message 14 with that account string to the
	 * dialog's handler. The account is read before removeRow, which removes only views, so the
	 * vector entry at selectedIndex is still the same account.
	 */
	private void deleteSelectedAccount() {
		QqToast.makeTextFromResource(this.context, R.string.session_timeout,
				2000).show();
		// 删除帐号消息
		final Message rmmsg = Message.obtain(this.dialog.handler, 14);
		// 要删除的帐号
		rmmsg.obj = this.accountUins.elementAt(this.selectedIndex);
		this.removeRow();
		// dispatchMessage runs the dialog's handler right away on this thread instead of queuing
		// the message.
		this.dialog.handler.dispatchMessage(rmmsg);
	}

	Vector accountUins, // 帐号列表
			accountIcons; // 帐号图标，与帐号号码一一对应
	/**
	 * -1 means no row is selected; the OK branches of onClick index accountUins with this value,
	 * so it must be set before they run.
	 */
	int selectedIndex = -1; // 当前选中项

	private Handler handler = null; // 消息处理
	private int state = 0;

	/**
	 * Defaults in px; the constructor replaces both with density-scaled values of 44 dp and 64 dp.
	 */
	int itemHeight = 44; // 列表项高度

	int tallHeight = 64;

	QqDialog checkboxDialog = null; // 密码复选框对话框（留存以便于关闭）
	QqDialog passwordDialog = null; // 密码输入对话框（留存以便于关闭）

	/**
	 * 移除指定行
	 */
	private void removeRow() {
		// 移除帐号所在行
		this.removeViewAt(this.selectedIndex * 2);

		// 移除前置分隔符
		if (this.selectedIndex > 0) {
			// The row is removed first, so the preceding divider is still at 2i-1. For row 0
			// nothing more is removed, and the divider that followed it stays as the first child.
			this.removeViewAt(this.selectedIndex * 2 - 1);
		}
	}

	Context context = null;

	/**
	 * Returns true only for message 1, which builds and shows the login-conflict dialog with
	 * silent and normal login buttons. Any other message returns false, so the Handler falls back
	 * to its own handleMessage.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 显示账户冲突提示
		case 1:
			this.loginDialog = new QqDialog(this.context, R.string.login_conflictdialog_msg, 1, this.getResources().getString(
					R.string.login_conflictdialog_title), this.getResources().getString(R.string.silent_login), this
					.getResources().getString(R.string.normal_login));
			LoginActivity.autoFillEnabled = true;
			this.loginDialog.show();

			final Button sil = (Button) this.loginDialog.findViewById(R.id.positive);
			final Button nor = (Button) this.loginDialog.findViewById(R.id.negative);

			// Only the positive (silent login) button gets a listener here.
			this.loginDialog.setPositiveListener(new ShowNoteDialogClickListener(this));
			return true;
		}
		return false;
	}

	/**
	 * loginDialog holds the conflict dialog built in handleMessage.
	 */
	private QqDialog pendingDialog = null, loginDialog = null;

	// 点击按钮列表
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);

		final EditText et;
		long luin;
		String szPwd;
		// One listener serves three dialog buttons, chosen by view id: cancel closes the checkbox
		// dialog, ok acts on the checkbox state, and ok4 submits the password.
		switch (v.getId()) {
		// 关闭复选框对话框
		case R.id.cancel:
			if (checkboxDialog != null) {
				checkboxDialog.dismiss();
				checkboxDialog = null;
			}
			break;

		// 显示密码输入
		case R.id.ok:
			// ok reads the checkbox from checkboxDialog without a null check, so that dialog must
			// be showing. Checked opens a fresh password prompt, replacing any earlier one;
			// unchecked calls setUserField(uin, false, null) at once.
			if (((MyCheckBox) checkboxDialog.findViewById(R.id.checkbox))
					.isChecked()) {
				if (passwordDialog != null) {
					passwordDialog.dismiss();
				}

				passwordDialog = new QqDialog(context, R.layout.passwordonly,
						R.id.input);
				passwordDialog
						.setTitle(R.string.silent_login_title);

				((TextView) passwordDialog.findViewById(R.id.qq))
						.setText((CharSequence) this.accountUins
								.elementAt(this.selectedIndex));
				passwordDialog.show();
				((Button) passwordDialog.findViewById(R.id.ok4))
						.setOnClickListener(this);
			} else {
				// Account entries must be decimal strings; Long.parseLong throws
				// NumberFormatException on anything else.
				luin = Long.parseLong((String) this.accountUins
						.elementAt(this.selectedIndex));
				if (UICore.getQQ().setUserField(luin, false, null)) {
					this.deleteSelectedAccount();
				}
			}
			// The checkbox dialog is closed on both branches.
			if (checkboxDialog != null) {
				checkboxDialog.dismiss();
				checkboxDialog = null;
			}
			break;

		// 静默登录
		case R.id.ok4:
			// The password is read from the prompt that ok created.
			et = (EditText) passwordDialog.findViewById(R.id.input);
			szPwd = et.getText().toString();
			if (szPwd == null || szPwd.length() <= 0) { // 密码为空时什么也不干
				break;
			}

			if (passwordDialog != null) {
				passwordDialog.dismiss();
			}

			luin = Long.parseLong((String) this.accountUins
					.elementAt(this.selectedIndex));

			// A true result deletes the row just as the unchecked ok path does. A false result
			// posts message 1 to this layout's handler 100 ms later, which opens the conflict
			// dialog.
			if (UICore.getQQ().setUserField(luin, true, szPwd)) {
				this.deleteSelectedAccount();
			} else {
				Message msg = Message.obtain(
						this.handler, 1);
				handler.sendMessageDelayed(msg, 100);
			}
			break;

		}

	}
}
