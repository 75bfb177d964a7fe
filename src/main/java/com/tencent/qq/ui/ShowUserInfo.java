/*
 * Activity that shows a buddy's profile as two lists, basic and other info, each a QqListView
 * backed by a list of name/value maps. onCreate loads the option-name tables, builds the layout
 * and adds an edit button only when the shown uin is the logged-in user's. It then attaches the
 * handler to UICore and fills the lists from the buddy record. fillBuddyInfo fetches the info when
 * none is cached, turns it into rows and notifies both adapters. onPause clears the cache, and a
 * loading indicator is shown only for other users.
 */
package com.tencent.qq.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.RedundantBuddyInfo;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.qq.OffLineModeController;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.ResProvider;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.CustomedHeadShow;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils$Canceler;
import com.tencent.qq.widget.QqListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowUserInfo extends QqActivity {
	// 填充用户资料
	void fillBuddyInfo(CommonBuddyRecord aRecord) {
		// If the core returns null, nothing is filled and the lists keep their previous rows.
		if (buddyInfo == null) {
			buddyInfo = UICore.getQQ().getRedundantInfo((BuddyRecord) aRecord);
		}
		// The avatar index is face/3 + 1, so face 7 gives 3; the online state and uin are passed
		// along.
		if (buddyInfo != null) {
			((CustomedHeadShow) findViewById(R.id.custhead)).setAvatarDrawable(new BitmapDrawable(ResProvider.getAvatar(aRecord.getFace() / 3 + 1,
					OffLineModeController.getInstance().isOnline(), aRecord.getUin())));

			// Each list is cleared and rebuilt, so repeated fills do not duplicate rows.
			this.basicInfoRows.clear();
			this.addInfoRow(this.basicInfoRows, "QQ号码：", String.valueOf(buddyInfo.uin));
			this.addInfoRow(this.basicInfoRows, "用户昵称：", String.valueOf(buddyInfo.nick));
			this.addInfoRow(this.basicInfoRows, "个性签名：", buddyInfo.signature);
			this.addInfoRow(this.basicInfoRows, "超级QQ黄金等级：", "" + buddyInfo.loginTime);
			// age indexes sexNames, so it must be 0 or 1; any other value throws
			// ArrayIndexOutOfBoundsException.
			this.addInfoRow(this.basicInfoRows, "性别：", this.sexNames[buddyInfo.age]);
			this.addInfoRow(this.basicInfoRows, "真实姓名：", buddyInfo.location);
			this.addInfoRow(this.basicInfoRows, "年龄：", String.valueOf(buddyInfo.gender));
			this.addInfoRow(this.basicInfoRows, "国家/地区：", buddyInfo.province);
			this.addInfoRow(this.basicInfoRows, "城市：", buddyInfo.city);
			this.addInfoRow(this.basicInfoRows, "个人说明：", PkgTools.toText(buddyInfo.school));

			this.otherInfoRows.clear();
			this.addInfoRow(this.otherInfoRows, "职业：", buddyInfo.memo);
			// clientType indexes zodiacNames and must be 0 to 12, where 0 shows an empty value.
			this.addInfoRow(this.otherInfoRows, "生肖：", this.zodiacNames[buddyInfo.clientType]);
			this.addInfoRow(this.otherInfoRows, "毕业院校：", buddyInfo.company);
			this.addInfoRow(this.otherInfoRows, "电子邮件：", buddyInfo.loginDevice);
			// Values above 48 are shifted down by 48, so 49 maps to index 1 and 53 to 5. Anything
			// 48 or less maps to 0, the empty name. bloodTypeNames has 6 entries, so valid values
			// end at 53.
			byte blood = 0;
			if (buddyInfo.clientVersion > 48) {
				blood = (byte) (buddyInfo.clientVersion - 48);
			}
			this.addInfoRow(this.otherInfoRows, "血型：", this.bloodTypeNames[blood]);
			// onlineType indexes constellationNames and must be 0 to 12.
			this.addInfoRow(this.otherInfoRows, "星座：", this.constellationNames[buddyInfo.onlineType]);
			this.addInfoRow(this.otherInfoRows, "手机号码：", buddyInfo.remoteName);
			// The adapters wrap these same row lists, so notifying them redraws the new rows.
			this.basicAdapter.notifyDataSetChanged();
			this.otherAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Created in initInfoLists and handed to the adapters; each row is a map with "name" and
	 * "value" keys.
	 */
	List basicInfoRows, otherInfoRows;
	Handler handler;
	/**
	 * Set only in onCreate when the shown uin is not the user's own, so it stays null on one's own
	 * profile.
	 */
	IndefiniteLoadingToastUtils$Canceler loadingCanceler = null;
	/**
	 * Taken from the "uin" intent extra, 0 if absent.
	 */
	long uin;
	private View.OnClickListener editListener;
	private SimpleAdapter basicAdapter, otherAdapter;

	/**
	 * fillBuddyInfo indexes these tables with raw profile values; index 0 of the last three is the
	 * empty name.
	 */
	private String[] sexNames = new String[2], // 性别
			zodiacNames = new String[13], // 属，含空值
			constellationNames = new String[13], // 星座
			bloodTypeNames = new String[6]; // 血型

	// 加载选项名称
	private void loadOptionNames() {
		// Must run before fillBuddyInfo reads these arrays; onCreate calls it first, even on the
		// restore path.
		sexNames[0] = this.getResources().getString(R.string.male);
		sexNames[1] = this.getResources().getString(R.string.female);
		zodiacNames[0] = "";
		zodiacNames[1] = this.getResources().getString(R.string.mouse);
		zodiacNames[2] = this.getResources().getString(R.string.cow);
		zodiacNames[3] = this.getResources().getString(R.string.tiger);
		zodiacNames[4] = this.getResources().getString(R.string.rabbit);
		zodiacNames[5] = this.getResources().getString(R.string.dragon);
		zodiacNames[6] = this.getResources().getString(R.string.snake);
		zodiacNames[7] = this.getResources().getString(R.string.horse);
		zodiacNames[8] = this.getResources().getString(R.string.sheep);
		zodiacNames[9] = this.getResources().getString(R.string.monkey);
		zodiacNames[10] = this.getResources().getString(R.string.chicken);
		zodiacNames[11] = this.getResources().getString(R.string.dog);
		zodiacNames[12] = this.getResources().getString(R.string.pig);
		constellationNames[0] = "";
		constellationNames[1] = this.getResources().getString(R.string.aquarius);
		constellationNames[2] = this.getResources().getString(R.string.pisces);
		constellationNames[3] = this.getResources().getString(R.string.aries);
		constellationNames[4] = this.getResources().getString(R.string.taurus);
		constellationNames[5] = this.getResources().getString(R.string.gemini);
		constellationNames[6] = this.getResources().getString(R.string.cancer);
		constellationNames[7] = this.getResources().getString(R.string.leo);
		constellationNames[8] = this.getResources().getString(R.string.virgo);
		constellationNames[9] = this.getResources().getString(R.string.libra);
		constellationNames[10] = this.getResources().getString(R.string.scorpio);
		constellationNames[11] = this.getResources().getString(R.string.sagittarius);
		constellationNames[12] = this.getResources().getString(R.string.capricorn);
		bloodTypeNames[0] = "";
		bloodTypeNames[1] = this.getResources().getString(R.string.blood_a);
		bloodTypeNames[2] = this.getResources().getString(R.string.blood_b);
		bloodTypeNames[3] = this.getResources().getString(R.string.blood_o);
		bloodTypeNames[4] = this.getResources().getString(R.string.blood_ab);
		bloodTypeNames[5] = this.getResources().getString(R.string.other_bloodtype);
	}

	// 初始化资料表格
	private void initInfoLists() {
		// Both sections use the same inner ids, so each text2 and list container is found through
		// its own parent view.
		View basicLayout = this.findViewById(R.id.userinfo_basic), otherLayout = this.findViewById(R.id.userinfo_other);
		((TextView) basicLayout.findViewById(R.id.text2)).setText("基本资料");
		((TextView) otherLayout.findViewById(R.id.text2)).setText("其他资料");

		LinearLayout basiclist = (LinearLayout) basicLayout.findViewById(R.id.ce_userinfo_basic_list), otherList = (LinearLayout) otherLayout.findViewById(R.id.ce_userinfo_basic_list);

		LayoutParams baseLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		QqListView lv1 = new QqListView(this), lv2 = new QqListView(this);
		// A drawable named info_divider in the skin context's package wins. getIdentifier returns
		// 0 when the skin has none, and then the app's own drawable is used.
		int dividerId = this.getSkinContext().getResources().getIdentifier("info_divider", "drawable", this.getSkinContext().getPackageName());
		if (dividerId == 0) {
			lv1.setDivider(this.getResources().getDrawable(R.drawable.info_divider));
			lv2.setDivider(this.getResources().getDrawable(R.drawable.info_divider));
		} else {
			lv1.setDivider(this.getSkinContext().getResources().getDrawable(dividerId));
			lv2.setDivider(this.getSkinContext().getResources().getDrawable(dividerId));
		}
		lv1.setFocusable(false);
		lv2.setFocusable(false);
		basiclist.addView(lv1, baseLayout);
		otherList.addView(lv2, baseLayout);
		// The row lists are created here, so fillBuddyInfo must run after initInfoLists, as it
		// does in onCreate.
		this.basicInfoRows = new ArrayList();
		// "name" is bound to text2 and "value" to text3 of info_row.
		this.basicAdapter = new FocusableSimpleAdapter(this, this, this.basicInfoRows, R.layout.info_row,
				new String[] { "name", "value" }, new int[] { R.id.text2, R.id.text3 });
		lv1.setAdapter(this.basicAdapter);
		this.otherInfoRows = new ArrayList();
		this.otherAdapter = new FocusableListAdapter(this, this, this.otherInfoRows, R.layout.info_row, new String[] {
				"name", "value" }, new int[] { R.id.text2, R.id.text3 });
		lv2.setAdapter(this.otherAdapter);
	}

	// 加入信息行
	private void addInfoRow(List aTable, String name, String value) {
		// The keys match the from arrays given to both adapters.
		HashMap row = new HashMap();
		row.put("name", name);
		row.put("value", value);
		aTable.add(row);
	}

	// 交给关闭监听器处理
	@Override
	protected boolean registerActivity() {
		// Runs the same listener as the cancel bar, with a null view, and reports the event as
		// handled.
		this.editListener.onClick(null);
		return true;
	}

	// 取得消息处理器
	public Handler getHandler() {
		// Created once and reused, so onCreate and onResume attach the same UserInfoHandler.
		if (this.handler == null) {
			this.handler = new UserInfoHandler(this);
		}

		return this.handler;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadOptionNames();

		// When restoreState handles the saved state, the rest of setup is skipped.
		if (restoreState(savedInstanceState)) {
			return;
		} else {
			this.editListener = new CloseUserInfoClickListener(this);
		}

		this.uin = this.getIntent().getLongExtra("uin", 0);
		View body = this.composeLayout(R.layout.empty, null, R.layout.userinfo, null, -1, this.createCancelBar(this.editListener));
		// The 修改 button exists only on one's own profile; offline it is shown disabled with no
		// listener.
		if (UICore.getInstance().getQQ().getUin() == this.uin) {
			Button btn = new Button(this);
			LinearLayout layout = (LinearLayout) body.findViewById(R.id.userinfo_rightbtn_holder);

			btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.qq_btn));
			btn.setText("修改");

			if (!OffLineModeController.getInstance().isOnline()) { // 离线状态
				btn.setEnabled(false);
			} else {
				btn.setOnClickListener(new ConfirmUserInfoClickListener(this));
			}

			layout.addView(btn);
		}

		this.setContentView(body);
		this.initInfoLists();
		// The loading indicator appears only for other users' profiles.
		if (UICore.getInstance().getQQ().getUin() != this.uin) {
			loadingCanceler = IndefiniteLoadingToastUtils.show(this);
		}

		// 加为消息监听者，并初始化资料
		UICore.attachHandler(this.getHandler());
		// The record goes straight to fillBuddyInfo, which casts it to BuddyRecord when no info is
		// cached yet.
		CommonBuddyRecord aRecord = UICore.getQQ().findBuddy(this.uin);
		this.fillBuddyInfo(aRecord);
	}

	RedundantBuddyInfo buddyInfo = null;

	protected void onPause() {
		super.onPause();
		// Dropping the cache makes the next fillBuddyInfo call fetch the info again.
		buddyInfo = null;
	}

	protected void onResume() {
		// The handler is attached before super.onResume runs.
		UICore.attachHandler(this.getHandler());
		super.onResume();
	}
}
