/*
 * Login screen: lists up to three stored accounts fetched from the core, fills the uin, password
 * and six option checkboxes from a chosen account's bit flags, and sends the credentials and
 * options to LoginProcessActivity through Intent extras when cmdLostPwd is clicked. onCreate
 * inflates the layout, restores saved fields and posts message 0 to a LoginHandler; initUICore
 * then starts and binds QQService_2, loads the accounts and wires the views, once per instance.
 * The static vectors accountUins, passwords, accountFlags and accountAvatars are index-aligned and
 * visible to the rest of the package. Configuration changes are handled by re-inflating the layout
 * while carrying the typed text, checkbox states and caret across.
 */
package com.tencent.qq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.gqq2010.utils.encrypt.MD5;
import com.tencent.log.ExceptionHandler;
import com.tencent.qq.ui.SaveAccountDialog;
import com.tencent.qq.widget.QqDialog;

import java.util.Vector;

/**
 * Login Activity
 * 
 */
public class LoginActivity extends QqActivity implements DialogInterface.OnCancelListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Static and set only when dialog 5 is built, so its value outlives this instance.
	 */
	static String errorText = "";
	private String currentUin = "";
	String currentPassword = "";
	/**
	 * One-shot flag: selectAccount(-1) and onResume clear currentPassword when it is set, then
	 * reset it to false.
	 */
	public static boolean autoFillEnabled = false;

	private ImageView avatarView;
	private Handler initHandler;
	/**
	 * True sends the typed password as is; false sends its MD5.digestToLatin1String form.
	 * selectAccount sets it true whenever it fills a saved password.
	 */
	boolean passwordPlain = true;

	private ServiceConnection qqServiceConnection = null;

	EditText uinEditText, passwordEditText;
	ProgressDialog progressDialog;

	/**
	 * Element i of accountUins, passwords, accountFlags and accountAvatars describes the same
	 * stored account; loadAccounts rebuilds all four together. Uins are stored as decimal Strings,
	 * so indexOf with the uin field's text finds an exact match.
	 */
	static Vector accountUins;
	private String[] accountUinStrings;
	static Vector accountAvatars;
	static Vector passwords;
	static Vector accountFlags;
	private byte[] accountStatuses;

	private CheckBox savePwdCheckBox;
	private CheckBox autoLoginCheckBox;
	private CheckBox visibleCheckBox;
	private CheckBox quietCheckBox;
	private CheckBox groupMsgCheckBox;
	private CheckBox vibraCheckBox;

	/**
	 * Written only by saveInputs.
	 */
	static String savedUin, savedPassword;
	int accountCount;
	boolean autoSelected;
	private boolean menuCreated = false;
	/**
	 * -1 means no stored account is selected and the default avatar is shown.
	 */
	private int selectedIndex = -1;
	private LayoutInflater inflater = null;
	View contentView = null;
	MenuItem accountMenuItem;
	/**
	 * Restored from the "isWait" key; when true, progress dialog 2 is shown again.
	 */
	private boolean waitingLogin;
	/** Whether the core and the service have been started from this activity */
	private boolean coreInitialized = false;
	private Bundle savedInstanceState;
	private String errorMsg = "";

	/**
	 * The null checks use fresh lookups of txtUserNum and txtPwd, the same views initContentView
	 * stores in uinEditText and passwordEditText.
	 */
	final void saveInputs() {
		EditText userText = (EditText) findViewById(R.id.txtUserNum);
		EditText passText = (EditText) findViewById(R.id.txtPwd);
		if (null != userText.getText()) {
			savedUin = uinEditText.getText().toString();
		}
		if (null != passText.getText()) {
			savedPassword = passwordEditText.getText().toString();
		}
	}

	/**
	 * A negative index means no stored account and uses default flags 1029 (1024+4+1): save
	 * password and auto login checked, group messages unchecked because bit 1 is set, stealth,
	 * silent and vibration off.
	 */
	void selectAccount(int i) {
		int flags;
		boolean[] checkStates;
		if (i < 0) {
			if (autoFillEnabled) {
				currentPassword = "";
				autoFillEnabled = false;
			}
			
			flags = 1029;
		} else {
			// A non-negative index must be below accountCount, or Vector.elementAt throws.
			currentUin = (String) accountUins.elementAt(i);
			currentPassword = (String) passwords.elementAt(i);
			flags = ((Integer) accountFlags.elementAt(i)).intValue();
		}
		// Order is save password (bit 4), stealth (bit 2), silent (bit 8), accept group messages
		// (bit 1 clear), vibration (bit 16), auto login (bit 1024), matching the setChecked calls
		// below.
		checkStates = new boolean[]{
			(flags & 4) != 0, 
			(flags & 2) != 0,
			(flags & 8) != 0, 
			(flags & 1) == 0, 
			(flags & 16) != 0,
			(flags & 1024) != 0
		};
		EditText password = (EditText)findViewById(R.id.txtPwd);
		// The password field is filled only when the save-password bit is set; with index -1 that
		// bit is set, so the field gets whatever currentPassword holds, empty if autoFillEnabled
		// just cleared it.
		if (checkStates[0]) {
			passwordPlain = true;
			passwordSet = true; 
			password.setText(currentPassword);
		} else {
			password.setText(""); 
		}
		((CheckBox) findViewById(R.id.cbSaveLoginPwd))
				.setChecked(checkStates[0]);
		((CheckBox) findViewById(R.id.cbAutomaticLogin))
				.setChecked(checkStates[5]);
		((CheckBox) findViewById(R.id.cbStealthOnline))
				.setChecked(checkStates[1]);
		((CheckBox) findViewById(R.id.cbKeepSilent))
				.setChecked(checkStates[2]);
		((CheckBox) findViewById(R.id.cbAcceptGroupMsg))
				.setChecked(checkStates[3]);
		((CheckBox) findViewById(R.id.cbOpenVibra)).setChecked(checkStates[4]);
		// Runs before selectedIndex is updated; it reads only the index argument.
		updateAvatar(i);
		selectedIndex = i;
	}

	/**
	 * Preselects the first stored account only when no uin is in currentUin and at least one
	 * account exists; otherwise shows the blank defaults. When the argument is true, the uin field
	 * is written from currentUin after the selection may have set it. Listeners are added each
	 * call, so callers must hand it freshly inflated views, as onConfigurationChanged does by
	 * calling initContentView first.
	 */
	private void setupViews(boolean i) {
		avatarView = (ImageView) findViewById(R.id.imgUserPhoto);
		if (currentUin.length() > 0 || accountCount <= 0) {
			autoSelected = false;
			selectAccount(-1);
		} else {
			autoSelected = true;
			selectAccount(0);
			selectedIndex = 0;
		}
		if (i != false) {
			((EditText) findViewById(R.id.txtUserNum)).setText(currentUin);
		}

		((Button) findViewById(R.id.cmdLostPwd)).setOnClickListener(this);
		findViewById(R.id.cmdSettings).setOnClickListener(this);
		uinEditText.setOnFocusChangeListener(new LoginAccountFocusListener(this));
		uinEditText.addTextChangedListener(new LoginAccountTextWatcher(this));
		passwordEditText.setOnFocusChangeListener(new LoginPasswordFocusListener(this));
		passwordEditText.addTextChangedListener(new LoginPasswordTextWatcher(this));
		bindCheckBoxes();
	}

	/**
	 * The avatar background must be a LayerDrawable with a layer at index 1 and one with id
	 * imageFG; the new image copies layer 1's bounds so it draws at the same size.
	 */
	private void updateAvatar(int i) {
		LayerDrawable localLayerDrawable = (LayerDrawable) avatarView
				.getBackground();
		Object localObject;
		if (i == -1)
			localObject = getResources().getDrawable(R.drawable.my_default_avatar);
		else
			localObject = (Drawable) accountAvatars.elementAt(i);
		((Drawable) localObject).setBounds(localLayerDrawable.getDrawable(1)
				.getBounds());
		localLayerDrawable.setDrawableByLayerId(R.id.imageFG,
				(Drawable) localObject);
		localLayerDrawable.invalidateSelf();
	}

	/**
	 * Does nothing once it has run in this instance or after setLoggedOut(true). The context is
	 * set before account and handler setup; the service is started before binding so it keeps
	 * running after unbinding. Accounts are loaded last because setupViews needs them and the
	 * views from initContentView.
	 */
	final void initUICore() {
		if (coreInitialized || UICore.getInstance().isLoggedOut()) {
			return;
		}
		UICore.getInstance().setContext(this);
		UICore.getInstance().initAccount();
		UICore.getInstance().initHandlers();
		startService(new Intent(this, QQService_2.class));
		bindQQService();
		loadAccountsAndSetup();
		coreInitialized = true;
	}

	/**
	 * Only save password and auto login get the checked-change listener, which ties the two in
	 * onCheckedChanged; clicks on any of the six reach onClick, where no id matches, so only
	 * vibrateOnClick runs.
	 */
	private void bindCheckBoxes() {
		savePwdCheckBox = (CheckBox) contentView
				.findViewById(R.id.cbSaveLoginPwd);
		savePwdCheckBox.setOnClickListener(this);
		savePwdCheckBox.setOnCheckedChangeListener(this);
		autoLoginCheckBox = (CheckBox) contentView
				.findViewById(R.id.cbAutomaticLogin);
		autoLoginCheckBox.setOnClickListener(this);
		autoLoginCheckBox.setOnCheckedChangeListener(this);
		visibleCheckBox = (CheckBox) contentView
				.findViewById(R.id.cbStealthOnline);
		visibleCheckBox.setOnClickListener(this);
		quietCheckBox = (CheckBox) contentView.findViewById(R.id.cbKeepSilent);
		quietCheckBox.setOnClickListener(this);
		groupMsgCheckBox = (CheckBox) contentView
				.findViewById(R.id.cbAcceptGroupMsg);
		groupMsgCheckBox.setOnClickListener(this);
		vibraCheckBox = (CheckBox) contentView.findViewById(R.id.cbOpenVibra);
		vibraCheckBox.setOnClickListener(this);
	}

	/**
	 * Each call inflates a new layout and replaces uinEditText and passwordEditText, dropping
	 * references to the old views.
	 */
	private void initContentView() {
		contentView = inflater.inflate(R.layout.loginuserinfo, null);
		contentView.invalidate();
		setContentView(contentView);
		ImageView userIconImageView = (ImageView)findViewById(R.id.imgExX);
		userIconImageView.setOnClickListener(new LoginShowDialogListener(this));
		uinEditText = (EditText) findViewById(R.id.txtUserNum);
		passwordEditText = (EditText) findViewById(R.id.txtPwd);
		// The bundle stays stored after onCreate, so a later onConfigurationChanged reruns this
		// block; that caller then overwrites texts and checkboxes with the values it captured
		// before.
		if (savedInstanceState != null) {
			waitingLogin = savedInstanceState.getBoolean("isWait");
			if (waitingLogin)
				showDialog(2);
			errorMsg = savedInstanceState.getString("msg");
			String string = savedInstanceState.getString("number");
			uinEditText.setText(string);
			// The password is restored only when a "number" value exists; otherwise the field is
			// cleared.
			if (string != null)
				passwordEditText.setText(savedInstanceState.getString("password"));
			else
				passwordEditText.setText(null);
			CheckBox checkBox = (CheckBox) findViewById(R.id.cbSaveLoginPwd);
			checkBox.setChecked(savedInstanceState.getBoolean("savepwd"));
			checkBox.setOnCheckedChangeListener(new LoginCheckChangeListener(this));
			((CheckBox) findViewById(R.id.cbStealthOnline))
					.setChecked(savedInstanceState.getBoolean("visible"));
			((CheckBox) findViewById(R.id.cbKeepSilent))
					.setChecked(savedInstanceState.getBoolean("quite"));
			((CheckBox) findViewById(R.id.cbAcceptGroupMsg))
					.setChecked(savedInstanceState
							.getBoolean("receivegroupmsg"));
		}
	}

	/**
	 * Any exception from unbinding is ignored; the field is nulled so bindQQService can bind
	 * again.
	 */
	private void unbindQQService() {
		if (qqServiceConnection != null) {
			try {
				getApplicationContext().unbindService(qqServiceConnection);
			} catch (Exception e) {
			}
			qqServiceConnection = null;
		}
	}

	/**
	 * Binds through the application context, which unbindQQService also uses; flag 1 is
	 * Context.BIND_AUTO_CREATE. A second call while a connection exists does nothing.
	 */
	private void bindQQService() {
		if (qqServiceConnection == null) {
			qqServiceConnection = new LoginServiceConnection(this);
			getApplicationContext().bindService(
					new Intent(this, QQService_2.class), qqServiceConnection, 1);
		}
	}

	/**
	 * The core fills three fixed slots; accountCount is the number of slots whose uin passes
	 * isValidUin, and valid slots are appended in order. Example: slots valid, invalid, valid give
	 * accountCount 2 with slots 0 and 2 at indices 0 and 1. Face 7 gives avatar number 1 + 7/3 = 3
	 * by integer division.
	 */
	private void loadAccounts() {
		String[] passwordFields = new String[3];
		long[] uins = new long[3];
		int[] flags = new int[3];
		byte[] onlineStates = new byte[3];
		byte[][] ips = new byte[3][];
		short[] faces = new short[3];
		UICore.getCore().updateBuddyList(uins, passwordFields, flags, onlineStates,
				ips, faces);
		accountCount = 3;
		for (int i = 0; i < 3; ++i) {
			if (!QQ.isValidUin(uins[i]))
				--accountCount;
		}
		accountUins = new Vector();
		accountUinStrings = new String[accountCount];
		passwords = new Vector();
		accountFlags = new Vector();
		accountStatuses = new byte[accountCount];
		accountAvatars = new Vector();
		int counter;
		for (int i = counter = 0; i < 3; ++i) {
			if (!QQ.isValidUin(uins[i]))
				continue;

			accountUins.add(String.valueOf(uins[i]));
			accountUinStrings[counter] = uins[i] + "";
			passwords.add(passwordFields[i]);
			accountFlags.add(new Integer(flags[i]));
			accountStatuses[counter] = onlineStates[i];
			Bitmap bitmap = ResProvider.getAvatar(1 + faces[i] / 3, true,
					uins[i]);
			accountAvatars.add(new BitmapDrawable(bitmap));
			++counter;
		}
	}

	/**
	 * Order matters: setupViews reads accountCount and the vectors loadAccounts builds.
	 */
	private void loadAccountsAndSetup() {
		loadAccounts();
		setupViews(true);
	}

	/**
	 * Opens the exit confirmation and reports true.
	 */
	@Override
	protected boolean registerActivity() {
		showExitConfirm();
		return true;
	}

	/**
	 * After setLoggedOut(true), initUICore and the body of onResume do nothing. The connection
	 * field stays set, so onDestroy's unbindQQService tries again and ignores any exception.
	 */
	public void exitApp() {
		finish();
		UICore.getInstance().clearNotifications();
		UICore.getInstance().refreshAccount();
		if (qqServiceConnection != null)
			getApplicationContext().unbindService(qqServiceConnection);
		OffLineModeController.getInstance().reset();
		UICore.getInstance().setLoggedOut(true);
	}

	/**
	 * Hides the soft keyboard when a touch misses both edit fields, testing a 1x1 rect at the
	 * touch point against each field's global visible rect; the event is always passed on.
	 * Example: touch (10,500) against a uin rect (20,100)-(300,140) and a password rect below it
	 * hides the keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect Edit1Rect = new Rect();
        Rect Edit2Rect = new Rect();
        uinEditText.getGlobalVisibleRect(Edit1Rect);
        passwordEditText.getGlobalVisibleRect(Edit2Rect);
        Rect TouchRect = new Rect((int)ev.getX(), (int)ev.getY(), (int)ev.getX() + 1, (int)ev.getY() + 1);
        if(Edit1Rect.intersect(TouchRect) || Edit2Rect.intersect(TouchRect)) { 
        }
        else
        {
             InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
             
        }
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * The positive button runs LoginClickListener; the listener is attached after show.
	 */
	public void showExitConfirm() {
		QqDialog dialog = new QqDialog(this, R.string.exit_app, 2, getText(
				R.string.exit_confirm).toString(),
				getString(R.string.ok), getString(R.string.cancel));
		dialog.show();
		dialog.setPositiveListener(new LoginClickListener(this));
	}

	/**
	 * Registered on progress dialog 2, so cancelling the login wait logs the core out.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		UICore.getCore().logout();
	}

	/**
	 * Keeps auto login implying save password: unchecking save password unchecks auto login, and
	 * checking auto login checks save password. The callbacks these setChecked calls trigger fail
	 * the conditions, so they stop after one step.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == savePwdCheckBox) {
			if (!isChecked && autoLoginCheckBox.isChecked())
				autoLoginCheckBox.setChecked(false);
		} else if ((buttonView == autoLoginCheckBox) && (isChecked)
				&& (!savePwdCheckBox.isChecked()))
			savePwdCheckBox.setChecked(true);
	}

	/**
	 * cmdLostPwd starts the login: both fields must be non-empty, and finish() removes this screen
	 * once LoginProcessActivity is launched.
	 */
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		if (v.getId() == R.id.cmdLostPwd) {
			currentUin = ((EditText) findViewById(R.id.txtUserNum)).getText()
					.toString();
			currentPassword = ((EditText) findViewById(R.id.txtPwd)).getText()
					.toString();
			if ((currentUin.length() != 0) && (currentPassword.length() != 0)) {
				CheckBox savePassword = (CheckBox) contentView
						.findViewById(R.id.cbSaveLoginPwd);
				CheckBox autoLogin = (CheckBox) contentView
						.findViewById(R.id.cbAutomaticLogin);
				CheckBox invisible = (CheckBox) contentView
						.findViewById(R.id.cbStealthOnline);
				CheckBox quite = (CheckBox) contentView
						.findViewById(R.id.cbKeepSilent);
				CheckBox receiveGroupMsg = (CheckBox) contentView
						.findViewById(R.id.cbAcceptGroupMsg);
				CheckBox openVibra = (CheckBox) contentView
						.findViewById(R.id.cbOpenVibra);
				Intent it = new Intent(this, LoginProcessActivity.class);
				it.putExtra("uin", currentUin);

				if (passwordPlain) {
					it.putExtra("pwd", currentPassword);
				}
				else
					it.putExtra("pwd", MD5.digestToLatin1String(currentPassword));

				it.putExtra("savepwdIsChecked", savePassword.isChecked());
				it.putExtra("isAutoLogin", autoLogin.isChecked());
				it.putExtra("invisibleIsChecked", invisible.isChecked());
				it.putExtra("quiteIsChecked", quite.isChecked());
				it.putExtra("receivegroupmsgIsChecked",
						receiveGroupMsg.isChecked());
				it.putExtra("openvibraIsChecked", openVibra.isChecked());
				it.putExtra("invokeformLogin", true);
				startActivity(it);
				finish();
			} else {
				UICore.showToastText("帐号或密码不能为空");
			}
		} else if (v.getId() == R.id.cmdSettings) {
			// When the menu has never been created, the first openOptionsMenu builds it while the
			// disabled flag makes onPrepareOptionsMenu return false and clear the flag, so the
			// second call shows it.
			if (!menuCreated) {
				super.setMenuDisabled(true);
				openOptionsMenu();
			}
			openOptionsMenu();
		}
	}

	/**
	 * initUICore runs first, so on a first call it wires the old views before they are replaced.
	 * Dialog 0 is removed because its position was computed from the old layout. Typed text,
	 * checkbox states and the caret of whichever field is the input target are captured, the
	 * layout is rebuilt, and setupViews(false) may reselect an account, so the captured values are
	 * written back after it.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		initUICore();

		removeDialog(0);
		boolean savePasswordIsChecked = savePwdCheckBox.isChecked();
		boolean isAutoLogin = autoLoginCheckBox.isChecked();
		boolean invisibleIsChecked = visibleCheckBox.isChecked();
		boolean quiteIsChecked = quietCheckBox.isChecked();
		boolean receiveGroupMsgIsChecked = groupMsgCheckBox.isChecked();
		boolean openVibraIsChecked = vibraCheckBox.isChecked();
		String userNum = uinEditText.getText().toString();

		int focusEditText = -1;
		boolean focusWithPassword = false;
		if (uinEditText.isInputMethodTarget()) {
			focusEditText = uinEditText.getSelectionEnd();
		} else if (passwordEditText.isInputMethodTarget()) {
			focusEditText = passwordEditText.getSelectionEnd();
			focusWithPassword = true;
		}
		String userPassWord = passwordEditText.getText().toString();
		initContentView();
		setupViews(false);
		uinEditText.setText(userNum.toCharArray(), 0, userNum.length());
		passwordEditText.setText(userPassWord
				.toCharArray(), 0, userPassWord.length());
		savePwdCheckBox.setChecked(savePasswordIsChecked);
		autoLoginCheckBox.setChecked(isAutoLogin);
		visibleCheckBox.setChecked(invisibleIsChecked);
		quietCheckBox.setChecked(quiteIsChecked);
		groupMsgCheckBox.setChecked(receiveGroupMsgIsChecked);
		vibraCheckBox.setChecked(openVibraIsChecked);
		// -1 means neither field was the input target, so focus is left alone.
		if (focusEditText >= 0) {
			if (focusWithPassword) {
				passwordEditText.requestFocus();
				passwordEditText.setSelection(focusEditText);
			} else {
				uinEditText.requestFocus();
				uinEditText.setSelection(focusEditText);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceStateP) {
		// Must set Context
		QQ.setContext(this.getApplicationContext());
		// Notifications are cancelled by id, using drawable resource ids as the ids.
		OffLineModeController.getInstance().release();
		SearchDBTools.cancel();
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.drawable.login_error);
		nm.cancel(R.drawable.status_msg);
		nm.cancel(R.drawable.status_group);
		super.onCreate(savedInstanceStateP);
		savedInstanceState = savedInstanceStateP;

		// Set global EH
		ExceptionHandler.install(this);

		inflater = LayoutInflater.from(this);
		ResProvider.init(getResources());
		UICore.getInstance().setContext(this);
		UICore.getCore();

		UICore.statusCode = 1;
		initContentView();
		progressDialog = new ProgressDialog(this);

		// Status 2 shows error dialog 1 with the "errormsg" extra and status 3 shows progress
		// dialog 2, only on a fresh start; on recreation initContentView restores the wait dialog
		// from "isWait".
		if (super.getIntent().getIntExtra("status", 0) != 0) {
			if (getIntent().getIntExtra("status", 0) == 2
					&& savedInstanceStateP == null) {
				errorMsg = super.getIntent().getStringExtra("errormsg");
				showDialog(1);
			} else if (getIntent().getIntExtra("status", 0) == 3
					&& savedInstanceStateP == null) {
				showDialog(2);
			}
		}

		// Lets initUICore run again for this instance.
		coreInitialized = false;

		initHandler = new LoginHandler(this);
		// Message 0 reaches LoginHandler 10 ms later, after onCreate has returned.
		initHandler.sendEmptyMessageDelayed(0, 10);

		UICore.getInstance().showAdDialog(this);
		
		// The static flag limits this prompt to once per process, and only on a fresh start with
		// no restore bundle.
		if ( !UpdateManager.enabled && (savedInstanceStateP == null) 
				&& (RestoreManager.getInstance().getRestoreBundle() == null) ) {
			UICore.updateManager.showUpdatePrompt(LoginActivity.this);
			UpdateManager.enabled = true;
		}

	}

	/**
	 * Holds the last dialog built for ids 0, 4 or 5 so onDestroy can dismiss it; ids 1 and 2
	 * return their dialogs directly and leave it unchanged.
	 */
	Dialog currentDialog = null;
	/**
	 * Set by selectAccount when it fills a saved password.
	 */
	boolean passwordSet = false;
	/**
	 * Handler For LoginAccount
	 */
	Handler loginHandler = new LoginAccountHandler(this);
	/**
	 * Ids: 0 account drop-down, 1 error alert, 2 login progress, 4 login exception, 5 shutdown
	 * reason. The Activity caches each result until removeDialog is called for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ImageView imgExX;
		EditText editUinText;
		int pos_btn[] = new int[2];
		int pos_edit[] = new int[2];
		int x1,x2,y1,y2;
        int offset_y;
		switch (id) {
			case 0:
				  imgExX = (ImageView) findViewById(R.id.imgExX);
				  editUinText = (EditText) findViewById(R.id.txtUserNum);
		          imgExX.getLocationInWindow(pos_btn);
		          editUinText.getLocationInWindow(pos_edit);
		          offset_y = (findViewById(R.id.tempid).getTop()); 
		          // Example: field at x 20, button at (280,150) sized 40x40, tempid top 50 give x1
		          // 20, y1 150-50+40-2 = 138, and y2 280+40-20+2 = 302, a horizontal span from the
		          // field's left edge to the button's right edge plus 2.
		          x1 = pos_edit[0] ;
		          y1 = pos_btn[1] - offset_y + imgExX.getHeight() - 2;
		          x2 = pos_btn[0];
		          y2 = x2 + imgExX.getWidth() - pos_edit[0] + 2;
		          currentDialog = new SaveAccountDialog(this, accountAvatars, accountUins,
		        		  x1, y1, y2, loginHandler);
		          currentDialog.setOnCancelListener(new LoginCancelListener(this));
		            break;
		    case 1:
		    	return new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(" ").setMessage(errorMsg)
				.setPositiveButton(R.string.ok, new LoginDialogClickListener(this))
				.create();
		    case 2:
		    	progressDialog.setCancelable(true);
				progressDialog.setMessage("正在登录，请稍候...");
				progressDialog.setButton("取消", new LoginDialogConfirmListener(this));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(this);
		    	return progressDialog;
		    case 4:
		    	UICore.getInstance().clearNotifications();
		    	String message = getIntent().getStringExtra("errorMsg");
				currentDialog = new QqDialog(LoginActivity.this, R.string.login_exception, 2,
						message, getString(R.string.ok), null);
				currentDialog.setCancelable(false);
				// Removing the extra stops onResume from showing this dialog again for the same
				// intent.
				getIntent().removeExtra("errorMsg");
		    	  break;
		    case 5 :
		    	 errorText = getResources().getString(R.string.login_check_shoutdown_reason_tip);
				currentDialog = new QqDialog(LoginActivity.this, R.string.login_check_shoutdown_reason, 2,
						errorText, getString(R.string.ok), null);
	            break;
		}
		 return currentDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tells onClick the menu exists, so later settings clicks skip the priming open.
		menuCreated = true;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login_menu, menu);
		super.setMenuPending(true);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the destroyed window.
		if(currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		super.onDestroy();
		unbindQQService();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads "errorMsg" from getIntent(), so the newest intent must replace the old
		// one.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UICore.vibrateOnClick(getWindow().getCurrentFocus());
		switch (item.getItemId()) {
		case R.id.menu_save_member: {
			SaveAccountDialog dialog = new SaveAccountDialog(this, accountAvatars, accountUins,  115, 0, 115, loginHandler);
			 dialog.show();
			 // Clicks the dialog child whose id is the account count plus the index of the typed
			 // uin, e.g. 3 accounts and the typed uin at index 1 give id 4; onPrepareOptionsMenu
			 // enables this item only when that index is found.
			 dialog.findViewById(accountUins.size() + accountUins.indexOf(uinEditText.getText().toString())).performClick();
			break;
		}

		case R.id.menu_set_network: {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		}
		case R.id.menu_exit_gqq:
			exitApp();
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs first so accountUins is loaded before indexOf is called on it.
		initUICore();
		MenuItem mi = (MenuItem) menu.findItem(R.id.menu_save_member);
		accountMenuItem = mi;
		if (mi != null) {
			if (accountUins.indexOf(uinEditText.getText().toString()) == -1)
				mi.setEnabled(false);
			else
				mi.setEnabled(true);
		}
		boolean flag;
		// After setMenuDisabled(true), this prepare returns false so the menu is not shown, and it
		// clears the flag for the next call.
		if(super.getMenuDisabled()) {
			flag = false;
			super.setMenuDisabled(false);
		}
		else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Channel 1 shows the update prompt on every resume, unlike the one-time prompt in
		// onCreate.
		if(UpdateManager.getChannel() == 1) {
			UICore.updateManager.showUpdatePrompt(LoginActivity.this);
		}
		
		if (!UICore.getInstance().isLoggedOut()) {

			if (getIntent().hasExtra("errorMsg")) {
				String errorMsg = getIntent().getStringExtra("errorMsg");
				if (errorMsg != null && errorMsg.length() != 0) {
					// Removing first makes onCreateDialog rebuild dialog 4 with the current
					// message instead of reusing the cached one.
					removeDialog(4);
					showDialog(4);
				}
			}
			EditText editPass;
			if(autoFillEnabled) {
				currentPassword = "";
				editPass = (EditText) findViewById(R.id.txtPwd);
				if(editPass != null)
					editPass.setText(""); 
				autoFillEnabled = false;
			}
			// Fills the first stored uin and selects it all so typing replaces it; the null check
			// covers resumes before initUICore has loaded the accounts.
			if (currentUin.equals("") && accountUins != null
					&& accountUins.size() > 0) {
				final EditText et = (EditText) findViewById(R.id.txtUserNum);
				String Uin = (String) accountUins.elementAt(0);
				et.setText(Uin);
				et.selectAll();
			}
			// Reloads after the fill above, so the fill uses the previous vectors.
			loadAccounts();
		}
	}
}
