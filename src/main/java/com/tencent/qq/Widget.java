/*
 * Drives a home-screen widget that shows the user's own status and nickname plus up to four chosen
 * buddies. refreshData copies the account's uin, status and display name into static fields and
 * reloads the buddy list from a per-account preferences file that WidgetActivity writes. onUpdate
 * then renders those statics into one RemoteViews and pushes it. onReceive first handles custom
 * broadcasts tagged with an int "widget" code and then dispatches the standard widget actions
 * itself. The static state is shared by the receiver, the picker activity and every widget
 * instance.
 */
package com.tencent.qq;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;

import java.util.Vector;

public class Widget extends AppWidgetProvider {
	/**
	 * Buddies shown in the slots, in slot order; null until refreshData finds an account or
	 * WidgetActivity creates it, and read by containsBuddy and onUpdate.
	 */
	public static Vector widgetBuddies = null;
	public static long selfUin = 0;
	public static int selfStatus = 0;
	public static String selfNickname = null;
	/**
	 * Set once onEnabled has run; code 3 auto-refresh broadcasts are ignored until then.
	 */
	public static boolean enabled = false;
	/**
	 * Cleared again only by a refreshData call that finds an account.
	 */
	public static boolean forceOffline = false; // 为真时所有头像和状态都显示为离线
	
	/**
	 * Rebuilds the list from preferences file "qq<uin>", where keys "0".."3" hold buddy uins as
	 * written by WidgetActivity.updateWidgetBuddy. The entry count, capped at four, decides how
	 * many keys are read, so the keys must run contiguously from "0"; a missing key reads as 0.
	 * For example, six stored entries read only keys 0 to 3. Without an account the result is
	 * empty even if uins were stored.
	 */
	public static Vector loadBuddies(Context ctx, long uin) {
		Vector ret = new Vector();
		SharedPreferences sp = ctx.getSharedPreferences("qq" + String.valueOf(uin), 0);
		int size = sp.getAll().size();
		if (size > 0) {
			if (size > 4) size = 4;
			long[] uins = new long[size];
			for (int i  = 0; i < size; i++) {
				uins[i] = sp.getLong(String.valueOf(i), 0);
			}
			if (UICore.getAccount() != null) {
				for (int i = 0; i < size; i++) {
					BuddyRecord br = QQ.findBuddy(uins[i]);
					ret.addElement(br);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Linear scan by uin; a uin of 0 and a list not yet loaded both answer false.
	 */
	public static boolean containsBuddy(long uin) {
		if (uin == 0 || widgetBuddies == null) return false;
		int size = widgetBuddies.size();
		for (int i = 0; i < size; i++) {
			BuddyRecord u = (BuddyRecord)widgetBuddies.elementAt(i);
			if (u.getUin() == uin) return true;
		}
		return false;
	}
	
	/**
	 * Resets the self fields and the buddy list but leaves enabled and forceOffline as they are,
	 * so the next onUpdate shows empty slots and no nickname.
	 */
	public void clearState() {
		selfUin = 0;
		selfStatus = 0;
		selfNickname = null;
		widgetBuddies = null;
	}
	
	/**
	 * Does nothing without an account, so the previous statics stay on screen; a successful
	 * refresh also lifts forceOffline.
	 */
	public void refreshData(Context ctx) {
		QQ qq = UICore.getAccount();
		if (qq != null) {
			selfUin = QQ.getUin();
			selfStatus = qq.getOnlineStatus();
			selfNickname = qq.getDisplayName();
			widgetBuddies = loadBuddies(ctx, selfUin);
			forceOffline = false;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Drops all shared state as soon as any one instance is removed, even while others remain.
		clearState();		
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Data is loaded before enabled is set, so code 3 broadcasts are honored only after a
		// first load attempt.
		refreshData(context);
		enabled = true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base receiver is never called. The "widget" code is read and removed first, then the
		// standard actions are dispatched by hand below. Codes 1, 3 and 7 only change state and
		// fall through, so when they arrive with the update action the widget is redrawn. Codes 2,
		// 5 and 6 open a screen and return.
		int wtype = intent.getIntExtra("widget", 0);
		intent.removeExtra("widget");
		if (wtype == 1) {
			refreshData(context);
		} else if (wtype == 2) { // 启动聊天
			QQ qq = UICore.getAccount();
			// A chat opens only with an account whose status is not 20; otherwise WidgetDialog is
			// shown. The uin comes from the slot's click intent built in onUpdate.
			if (qq != null && qq.getOnlineStatus() != 20) {
				long uin = intent.getLongExtra("id", 0);
				Intent i = new Intent("android.intent.qq.action.send");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("id", uin);
				i.putExtra("type", 1);
				context.startActivity(i);
			} else {
				Intent i = new Intent(context, WidgetDialog.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
			return;
		} else if (wtype == 3) { // 自动刷新
			if (!enabled) return;
			refreshData(context);
		} else if (wtype == 5) { // 启动聊天
			QQ qq = UICore.getAccount();
			if (qq != null && qq.getOnlineStatus() != 20) {
				Intent i = new Intent("android.intent.qq.action.send");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The self area passes uin 0, where code 2 passes the tapped buddy's uin.
				i.putExtra("id", 0L);
				i.putExtra("type", 1);
				context.startActivity(i);
			} else {
				Intent i = new Intent(context, WidgetDialog.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
			return;
		} else if (wtype == 6) { // 选择小部件好友
			QQ qq = UICore.getAccount();
			if (qq != null && qq.getOnlineStatus() != 20) {
				Intent i = new Intent(context, WidgetActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else {
				Intent i = new Intent(context, WidgetDialog.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
			return;
		} else if (wtype == 7) {
			// The update that follows, when the action is the update action, redraws every avatar
			// and the status icon in their offline form.
			forceOffline = true;
		}
		final String action = intent.getAction();
		// Own clicks and refresh broadcasts carry the update action but no widget ids; with no
		// ids, onUpdate gets nulls and updates every instance through the component name.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				} else {
					this.onUpdate(context, null, null);
				}
			} else {
				this.onUpdate(context, null, null);
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final Bundle extras = intent.getExtras();
			// Only a single-id delete is forwarded, wrapped in a one-element array.
			if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				this.onDeleted(context, new int[] {appWidgetId});
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			this.onEnabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			this.onDisabled(context);
		}
	}

	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
			int[] appWidgetIds) { 
		// Slot count is the buddy count clamped to 0..4, so five buddies fill four slots and an
		// empty or null list hides all four.
		int count = 0;
		if (widgetBuddies != null) count = widgetBuddies.size();
	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), 
	        R.layout.widget); 
		if (count >= 4) count = 4;
		else if (count < 0) count = 0;
	    
	    final int[] avatarids = {R.id.widget_item0_avatar, R.id.widget_item1_avatar, R.id.widget_item2_avatar, R.id.widget_item3_avatar};
	    final int[] nameids = {R.id.widget_item0_name, R.id.widget_item1_name, R.id.widget_item2_name, R.id.widget_item3_name};
	    final int[] statusids = {R.id.widget_item0_newmsg, R.id.widget_item1_newmsg, R.id.widget_item2_newmsg, R.id.widget_item3_newmsg};
	    final int[] uinids = {R.id.widget_item0_uin, R.id.widget_item1_uin, R.id.widget_item2_uin, R.id.widget_item3_uin};
	    final int[] linsn = {R.id.widget1, R.id.widget2, R.id.widget3, R.id.widget4};
	    // Slot 0 has no separator before it, so separators[0] is a placeholder that the i > 0
	    // checks skip.
	    final int[] separators = {0, R.id.widget_sep0, R.id.widget_sep1, R.id.widget_sep2};

	    // Decoded once per update and shared by all slots.
	    Bitmap statusIcon = BitmapFactory.decodeResource(
	    		context.getResources(), R.drawable.widget_msg);
	    Bitmap statusNoneIcon = BitmapFactory.decodeResource(
	    		context.getResources(), R.drawable.widget_none);

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				updateViews.setViewVisibility(linsn[i], View.VISIBLE);
				if (i > 0) {
					updateViews.setViewVisibility(separators[i], View.VISIBLE);
				}
			    BuddyRecord br = (BuddyRecord)widgetBuddies.elementAt(i);
			    // The avatar is requested with the false flag when forceOffline is set or when
			    // either the buddy or the user has status 20 or 30; otherwise the true flag is
			    // used.
			    if (forceOffline ||
			    		br.getOnlineStatus() == 20 || 
			    		br.getOnlineStatus() == 30 ||
			    		selfStatus == 20 || 
			    		selfStatus == 30) {
					// Avatar index is face / 3 + 1; for example, face 7 gives 3.
					updateViews.setImageViewBitmap(avatarids[i], ResProvider.getAvatar(br.getFace() / 3 + 1, false, br.getUin()));
				} else {
					updateViews.setImageViewBitmap(avatarids[i], ResProvider.getAvatar(br.getFace() / 3 + 1, true, br.getUin()));
				}
				updateViews.setTextViewText(nameids[i], br.getNickname());
				updateViews.setTextViewText(uinids[i], String.valueOf(br.getUin()));
				
				// A pending message count above zero shows the new-message icon instead of the
				// empty one.
				if (br.getPendingCount() > 0) {
					updateViews.setImageViewBitmap(statusids[i], statusIcon);
				} else {
					updateViews.setImageViewBitmap(statusids[i], statusNoneIcon);
				}
				
				Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.setClassName("com.tencent.qq", "com.tencent.qq.Widget");
				intent.putExtra("widget", 2);
				intent.putExtra("id", br.getUin());
				intent.putExtra("type", 1);
			    // Request code i keeps each slot's PendingIntent distinct: PendingIntent matching
			    // ignores extras, so with one shared code every slot would open the same chat.
			    // FLAG_CANCEL_CURRENT replaces any older intent for that slot with the current
			    // uin.
			    PendingIntent pi = PendingIntent.getBroadcast(context,
			            i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			    updateViews.setOnClickPendingIntent(linsn[i], pi);
			}
		}
		// Unused slots become INVISIBLE rather than GONE, so they keep their space; for example,
		// count 2 hides slots 2 and 3 together with their separators.
		for (int i = count; i < 4; i++) {
			updateViews.setViewVisibility(linsn[i], View.INVISIBLE);
			if (i > 0) {
				updateViews.setViewVisibility(separators[i], View.INVISIBLE);
			}
		}
	    // status
		if (forceOffline || selfStatus == 20 || selfStatus == 30) {
			// Statuses other than 10, 20, 30 and 40 leave this image unset, so the layout's own
			// image shows.
			updateViews.setImageViewBitmap(R.id.widget_status, 
					BitmapFactory.decodeResource(
							context.getResources(), R.drawable.status_offline));
		} else if (selfStatus == 10) {
			updateViews.setImageViewBitmap(R.id.widget_status, 
					BitmapFactory.decodeResource(
							context.getResources(), R.drawable.status_online));
		} else if (selfStatus == 40) {
			updateViews.setImageViewBitmap(R.id.widget_status, 
					BitmapFactory.decodeResource(
							context.getResources(), R.drawable.status_busy));
		}
		// nickname
		if (selfNickname != null)
			updateViews.setTextViewText(R.id.widget_me_nick, selfNickname);
		
		// self
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		i.setClassName("com.tencent.qq", "com.tencent.qq.Widget");
		i.putExtra("widget", 5);
	    // Request codes 5 and 6 lie outside the slot codes 0 to 3, so these PendingIntents stay
	    // separate from the slots.
	    PendingIntent pi = PendingIntent.getBroadcast(context,
	            5, i, PendingIntent.FLAG_UPDATE_CURRENT);
	    updateViews.setOnClickPendingIntent(R.id.widget_me, pi);
	    // msgbox
		Intent im = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    im.setClassName("com.tencent.qq", "com.tencent.qq.Widget");
	    im.putExtra("widget", 6);
	    PendingIntent pim = PendingIntent.getBroadcast(context,
	            6, im, PendingIntent.FLAG_UPDATE_CURRENT);
	    updateViews.setOnClickPendingIntent(R.id.widget_msgbox, pim);
	    
		// With explicit ids the passed manager is used, and onReceive only passes ids together
		// with a manager; null ids update every instance of this provider.
		if (appWidgetIds != null) {
		    for (int i2=0;i2<appWidgetIds.length;i2++){ 
		    	appWidgetManager.updateAppWidget(appWidgetIds[i2], updateViews);
		    }
		} else if (appWidgetIds == null) {
			ComponentName thisWidget = new ComponentName(context, Widget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, updateViews);
		}
	}

	
}
