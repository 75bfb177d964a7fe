/*
 * Drives a second home-screen widget showing the user's avatar and status, with two buttons for
 * posting a mood or taking a photo. onUpdate takes the avatar from the live account, else from
 * stored self-info for the default uin, else a stock icon. It wires the buttons to broadcasts back
 * to this provider that carry a long "widget" code. onReceive handles those codes: with a usable
 * live account it opens QZonePublishMoodActivity directly, with a stored auto-login it opens it
 * with a different marker, and otherwise it starts the splash screen.
 */
package com.tencent.qq;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.GlobalData;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.gqq2010.core.im.UserData$SelfInfo;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qzone.QZonePublishMoodActivity;

import java.util.UUID;

public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * ResProvider is initialized just for this lookup and released right after; returns null when
	 * no self-info is stored.
	 */
	private Bitmap loadAvatarBitmap(Context ctx, long uin) {
		Bitmap ba = null;
		final UserData$SelfInfo info = UserData.querySelfInfo(ctx, uin);
		if (info != null) {
			ResProvider.init(ctx.getResources());
			ba = ResProvider.getAvatar(info.getFace() / 3 + 1,  true, uin);
			ResProvider.release();
		}
		return ba;
	}
	
	/**
	 * A null current activity fails every instanceof test and so counts as not on the login
	 * screen.
	 */
	private boolean isOnLoginScreen() {
		final Activity act = (Activity)UICore.getInstance().getCurrentActivity();
		if (act instanceof LoginActivity
				|| act instanceof HelpActivity
				|| act instanceof LoginProcessActivity) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a non-empty value only when stored self-info exists with auto-login set; callers use
	 * it only as a yes/no test.
	 */
	private String loadNickname(Context ctx, long uin) {
		String nn = null;
		final UserData$SelfInfo info = UserData.querySelfInfo(ctx, uin);
		if (info != null && info.isAutoLogin()) {
			nn = info.getPassword();
		}
		return nn;
	}
	
	// 启动QQ主程序
	private void launchApp(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.tencent.qq", SplashActivity.class.getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ctx.startActivity(intent);		
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Codes are read as long: the buttons put 20L and 10L, and an int extra would read as 0
		// here. Codes 20, 10 and 40 never reach the base receiver.
		long wtype = intent.getLongExtra("widget", 0);
		intent.removeExtra("widget");
		if (wtype == 20) { // 发布心情
			QQ qq = UICore.peekQQ();
			// Direct posting needs an account that is connected or not on a login-type screen,
			// with status 30, 40 or 10; marker 200 is passed here and 201 on the stored-login
			// path.
			if (qq != null && (qq.isConnected() || !isOnLoginScreen())
					&& (qq.getOnlineStatus() == 30
							|| qq.getOnlineStatus() == 40
							|| qq.getOnlineStatus() == 10)) {
				Intent i = new Intent(context, QZonePublishMoodActivity.class);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("widget", 200L);
				context.startActivity(i);
			} else {
				// Fallback: a default uin with stored auto-login still opens the mood screen;
				// otherwise the splash screen starts.
				long uin = GlobalData.loadDefaultUin(context);
				boolean hasnn = false;
				if (uin > 0) {
					String nn = loadNickname(context, uin);
					if (nn != null && nn.length() > 0) hasnn = true;
					if (hasnn) {
						Intent i = new Intent(context, QZonePublishMoodActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						i.putExtra("widget", 201L);
						context.startActivity(i);
						QLog.log("wxw", "pp");
						return;
					}
				}
				launchApp(context);
			}
		} else if (wtype == 10) { // 拍照
			QQ qq = UICore.peekQQ();
			long uin = 0;
			// The path is built from the current uin and a random UUID before the branch, but only
			// the live-session launch receives it.
			final String filePath = FileMsg.tencentDir + QQ.getUin() + "/photo" + UUID.randomUUID().toString();
			if (qq != null && (qq.isConnected() || !isOnLoginScreen())
					&& (qq.getOnlineStatus() == 30
							|| qq.getOnlineStatus() == 40
							|| qq.getOnlineStatus() == 10)) {
				Intent i = new Intent(context, QZonePublishMoodActivity.class);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("widget", 100L);
				i.putExtra("imagePath", filePath);
				context.startActivity(i);
			} else {
				uin = GlobalData.loadDefaultUin(context);
				boolean hasnn = false;
				if (uin > 0) {
					String nn = loadNickname(context, uin);
					if (nn != null && nn.length() > 0) hasnn = true;
					if (hasnn) {
						Intent i = new Intent(context, QZonePublishMoodActivity.class);
			            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("widget", 101L);
						context.startActivity(i);
						QLog.log("wxw", "pp");
						return;
					}
				}
				launchApp(context);
			}
		} else if (wtype == 40) { // 重载图标
			// Null ids make onUpdate refresh every instance of this provider.
			onUpdate(context, null, null);
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
			int[] appWidgetIds) { 
		// missing stays true unless an avatar was set; for example, an account object with uin 0
		// skips both branches and falls back to the stock icon.
		boolean missing = true;
	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), 
	        R.layout.widget_emptymusic); 
	    QQ qq = UICore.peekQQ();
	    long uin = QQ.getUin();
	    if (qq != null && uin > 0) {
	    	// The avatar index here is level / 3 + 1, while the stored path uses face / 3 + 1.
	    	updateViews.setImageViewBitmap(R.id.widget_emptymusic_avatar, ResProvider.getAvatar(qq.getLevel() / 3 + 1,  true, uin));
	    	// Statuses 10, 30 and 40 have their own icons; any other value shows the offline icon.
	    	switch (qq.getOnlineStatus()) {
	    	case 10:
	    		updateViews.setImageViewResource(R.id.widget_emptymusic_status, R.drawable.status_online);
	    		break;
   			case 30:
   				updateViews.setImageViewResource(R.id.widget_emptymusic_status, R.drawable.status_offline);
   				break;
			case 40:
				updateViews.setImageViewResource(R.id.widget_emptymusic_status, R.drawable.status_busy);
				break;
			default:
				updateViews.setImageViewResource(R.id.widget_emptymusic_status, R.drawable.status_icon_offline);
   				break;
	    	}
	    	missing = false;
	    } else if (qq == null) {
	    	uin = GlobalData.loadDefaultUin(context);
	    	if (uin > 0) {
	    		Bitmap bl = loadAvatarBitmap(context, uin);
	    		if (bl != null) {
	    			updateViews.setImageViewBitmap(R.id.widget_emptymusic_avatar, bl);
	    			updateViews.setImageViewResource(R.id.widget_emptymusic_status, R.drawable.status_icon_offline);
	    			missing = false;
	    		}
	    	}
	    }
	    if (missing) {
			updateViews.setImageViewResource(R.id.widget_emptymusic_avatar, R.drawable.mini_qq);
			updateViews.setImageViewResource(R.id.widget_emptymusic_status, R.drawable.status_icon_offline);
	    }
		// 点击头像进入主画面
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.tencent.qq", SplashActivity.class.getName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The avatar opens the splash screen directly; request code 0 with flags 0 reuses any
		// existing matching PendingIntent.
		updateViews.setOnClickPendingIntent(R.id.widget_emptymusic_avatar, 
				PendingIntent.getActivity(context, 0, intent, 0));
		// 写心情
		Intent ip = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ip.setClassName("com.tencent.qq", "com.tencent.qq.WidgetProvider");
		ip.putExtra("widget", 20L);
	    // Request codes 20 and 10 keep the two button PendingIntents apart, because extras alone
	    // do not distinguish them.
	    PendingIntent pip = PendingIntent.getBroadcast(context,
	            20, ip, PendingIntent.FLAG_UPDATE_CURRENT);
	    updateViews.setOnClickPendingIntent(R.id.widget_emptymusic_writepomi, pip);
	    // 拍照
		Intent imgi = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		imgi.setClassName("com.tencent.qq", "com.tencent.qq.WidgetProvider");
		imgi.putExtra("widget", 10L);
	    PendingIntent imgpi = PendingIntent.getBroadcast(context,
	            10, imgi, PendingIntent.FLAG_UPDATE_CURRENT);
	    updateViews.setOnClickPendingIntent(R.id.widget_emptymusic_photo, imgpi);
	    
		// With explicit ids the passed manager is used; null ids update every instance through the
		// component name.
		if (appWidgetIds != null) {
		    for (int i=0;i<appWidgetIds.length;i++){ 
		    	appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		    }
		} else if (appWidgetIds == null) {
			ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, updateViews);
		}
	}

	
}
