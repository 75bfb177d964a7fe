/*
 * Follows connectivity changes and turns them into presence actions, keeping the last seen state,
 * network type and description in static fields shared by every instance. The constructor records
 * the network active at start. onReceive compares each connectivity broadcast with that record: a
 * change of network type while online re-announces presence, and loss of the recorded network
 * while online resets status and can signal the video controller. getState and setState let
 * outside code read and overwrite the shared state.
 */
package com.tencent.gqq2010.core.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.OffLineModeController;

public class NetworkInfoReceiver extends BroadcastReceiver {

    /**
     * Static, so the constructor, onReceive and setState all update one value; starts as UNKNOWN.
     */
    private static State state = State.UNKNOWN;// 网络状态
    /**
     * Type of the last connected network; each CONNECTED or DISCONNECTED broadcast is compared
     * with it to tell a switch from a loss.
     */
    private static int networkType;
    private static String networkDesc;

    public NetworkInfoReceiver(Context ctx) {
        super();

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        boolean isNetworkConnected = activeNetInfo != null && activeNetInfo.isConnected();
        // Without a connected network the static fields keep their earlier values.
        if (isNetworkConnected) {
            /** 记录启动时的网络类型,以便后面判断网络切换 */
            networkType = activeNetInfo.getType();
            state = activeNetInfo.getState();
            networkDesc = activeNetInfo.getTypeName() + "#" + activeNetInfo.getSubtypeName() + "#"
                    + activeNetInfo.getExtraInfo();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            NetworkInfo netInfo = (NetworkInfo) intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            /** 判断当前网络类型 */
            boolean isNetworkConnected = netInfo != null && netInfo.isConnected();
            // This local hides the static field. It stays UNKNOWN only when the intent carried no
            // NetworkInfo, because any info that is present overwrites it below.
            State state = isNetworkConnected ? netInfo.getState() : State.UNKNOWN;

            if (netInfo != null) {
                QLog.debug("wdc", "onReceive" + netInfo.toString(),true);
                String typeName = netInfo.getTypeName();
                // Returns before the static state is updated, so such a broadcast leaves the
                // recorded state unchanged.
                if (typeName.toLowerCase().contains("mobile_mms")) {// 忽略彩信消息
                    return;
                }
                state = netInfo.getState();
            }
            switch (state) {
                case CONNECTED:
                    // Coming back from SUSPENDED only stores the state and rearms polling,
                    // skipping the presence and network-type update below.
                    if(NetworkInfoReceiver.state==State.SUSPENDED){
                    	NetworkInfoReceiver.state = state;
                    	QQ.buddyManager.armPollTimer();  
                    	break;
                    }
                    
                    boolean online = OffLineModeController.getInstance().isOnline(); // 当前登录模式
                    if (online) {
                        // Presence is re-sent only when the type changes, for example from wifi to
                        // mobile; a reconnect on the same type does nothing here.
                        if (netInfo.getType() != networkType) {
                            QQ.statusController.setPresence(true);
                        }
                    } else if (OffLineModeController.getInstance().isDebugMode()) {
                        QQ.statusController.setPresence(false);
                    }

                    networkType = netInfo.getType();
                    networkDesc = netInfo.getTypeName() + "#" + netInfo.getSubtypeName() + "#"
                            + netInfo.getExtraInfo();
                    break;
                case UNKNOWN:
                case DISCONNECTED:
                    online = OffLineModeController.getInstance().isOnline();
                    if (online) {
                        // Losing a network whose type differs from the recorded one, such as the
                        // old network after a switch, leaves status alone.
                        if (netInfo == null || netInfo.getType() == networkType) {
                            QQ.statusController.resetStatus();
                            if (QQ.videoController!=null&&!QQ.videoController.isVideoIdle()){
                            	QQ.videoController.postEvent(1, 0L);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every broadcast that gets this far, including CONNECTING and other unhandled states,
            // becomes the stored state.
            NetworkInfoReceiver.state = state;
        }
    }

    public static State getState() {
        return state;
    }

    public static void setState(State state) {
        NetworkInfoReceiver.state = state;
    }

}
