package com.tencent.qq.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

import com.qq.taf.jce.JceStruct;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.httpeng.HttpOp;
import com.tencent.httpeng.InetCallback;
import com.tencent.qq.jce.wup.UniPacket;

import PeldaVan.CellInfo;
import PeldaVan.GPSInfo;
import PeldaVan.PkgInfo;
import PeldaVan.ReqClientReport;
import PeldaVan.ReqHandshakePack;
import PeldaVan.ResHandshakePack;

/**
 * Plugin offers. After login the contact list asks the plugin server (handshake) what to offer;
 * the answer becomes a PluginDialogActivity dialog (type = the answer's message type: 0 notice,
 * 1 offer to install, 5 plugin already there, 6 offer to update). The user's choice is reported
 * back. The server's address is serverUrl or the setting "plugin.server.url"; while neither is
 * set nothing is asked.
 */
public class PluginUtils implements InetCallback {

	/**
	 * Plugin offers are looked for at all.
	 */
	public static boolean enabled = true;

	/**
	 * Address of the plugin server, e.g. "http://host/plugin"; while null the setting
	 * (system property) "plugin.server.url" is used, and without it nothing is asked.
	 */
	public static String serverUrl = null;

	private static String serverUrl() {
		return serverUrl != null ? serverUrl : System.getProperty("plugin.server.url");
	}

	private static final String PREFS = "plugin_state";
	private static final int SEQ_HANDSHAKE = 1;
	private static final int SEQ_REPORT = 2;

	private static PluginUtils instance = null;

	/**
	 * The screen the dialogs are started from.
	 */
	Context context;

	private final Handler handler = new PluginUtilsHandler(this);

	private PluginUtils() {
	}

	public static synchronized PluginUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PluginUtils();
		}
		instance.context = context;
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Notes whether the plugin the server last offered (its package name) is installed now, so
	 * the next handshake can tell the server.
	 */
	public void saveInstalledState() {
		SharedPreferences p = prefs();
		String pkg = p.getString("pkg", null);
		if (pkg == null || pkg.length() == 0) {
			return;
		}
		p.edit().putBoolean("installed", isInstalled(pkg)).commit();
	}

	private boolean isInstalled(String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Asks the server what to offer, on a worker thread; the answer arrives in onResponse.
	 */
	public void requestHandshake() {
		if (serverUrl() == null) {
			return;
		}
		SharedPreferences p = prefs();
		ReqHandshakePack req = new ReqHandshakePack();
		req.setNGuid(p.getInt("guid", 0));
		req.setSLocalPkg(context.getPackageName());
		req.setSImei(QQ.getImei() == null ? "" : QQ.getImei());
		ArrayList<PkgInfo> pkgs = new ArrayList<PkgInfo>();
		String pkg = p.getString("pkg", null);
		if (pkg != null) {
			pkgs.add(new PkgInfo(pkg, (byte) (p.getBoolean("installed", false) ? 1 : 0)));
		}
		req.setNPkgIds(pkgs);
		// every field of the pack is written and required: no cells, position or MACs are known
		req.setVCells(new ArrayList<CellInfo>());
		req.setStGps(new GPSInfo());
		req.setVMacs(new ArrayList<Long>());
		send(SEQ_HANDSHAKE, "handshake", req);
	}

	/**
	 * Tells the server whether the user took (true) or refused the last offer.
	 */
	public void reportClient(boolean accepted) {
		if (serverUrl() == null) {
			return;
		}
		SharedPreferences p = prefs();
		ReqClientReport req = new ReqClientReport(p.getInt("guid", 0), accepted ? 1 : 0,
				p.getInt("msgid", 0), p.getString("inst", ""));
		send(SEQ_REPORT, "report", req);
	}

	private void send(int seq, String func, JceStruct req) {
		UniPacket packet = new UniPacket();
		packet.a(seq);
		packet.c("plugin");
		packet.d(func);
		packet.a("req", req);
		final HttpOp op = new HttpOp();
		// the answer to a handshake (op type 2) is decoded as a ResHandshakePack
		op.startOp(seq == SEQ_HANDSHAKE ? 2 : 3, seq, this);
		op.setUri(serverUrl());
		op.postData(packet.a());
		new Thread(op).start();
	}

	/**
	 * Starts downloading the offered package (download dialog, type 2).
	 */
	public void downloadAndInstall(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("downloadurl", url);
		bundle.putInt("dialogtype", 2);
		Intent intent = new Intent(context, PluginDialogActivity.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Intent that starts the installed plugin with that package name, or null.
	 */
	public Intent getLaunchIntent(String pkg) {
		return context.getPackageManager().getLaunchIntentForPackage(pkg);
	}

	public void onResponse(int seq, JceStruct resp, Bundle info) {
		if (seq != SEQ_HANDSHAKE || !(resp instanceof ResHandshakePack)) {
			return;
		}
		ResHandshakePack res = (ResHandshakePack) resp;
		if (res.getNCode() != 0) {
			return;
		}
		prefs().edit().putInt("guid", res.getNGuid()).putInt("msgid", res.getNMsgId())
				.putString("inst", res.getSInst()).putString("pkg", res.getSNext()).commit();
		Bundle bundle = new Bundle();
		Map<Integer, String> tips = res.mapTip;
		bundle.putString("title", tips == null ? "" : nonNull(tips.get(Integer.valueOf(0))));
		bundle.putString("message", tips == null ? "" : nonNull(tips.get(Integer.valueOf(1))));
		bundle.putString("url", res.getSRedir());
		bundle.putString("downloadurl", res.getSInst());
		bundle.putString("package", res.getSNext());
		Message msg = handler.obtainMessage(res.getNMsgType());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public void onBundle(int seq, Bundle info) {
	}

	public void onProgress(int seq, int totalLen, int recvLen) {
	}
}
