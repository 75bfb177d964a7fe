/*
 * Sends one network request for a data model and routes the replies back to it. startNetTask asks
 * the model to encode the bundle, then starts a QZoneNetTask with this object as its listener.
 * Received packets go to the model's onPacketReply with the original bundle, and request failures
 * remove the pending request.
 */
package com.tencent.qzone.command;

import android.os.Bundle;

import com.tencent.qzone.datamodel.QZoneBaseData;
import com.tencent.qzone.network.QZoneNetListener;
import com.tencent.qzone.network.QZoneNetTask;

public class QZoneNetCMD extends QZoneBaseCMD implements QZoneNetListener {
    Bundle bundle = null;
    QZoneBaseData dataModel = null;

    public QZoneNetCMD(Bundle bundle, QZoneBaseData dataModel) {
        this.bundle = bundle;
        this.dataModel = dataModel;

    }
    
    //通知网络线程启动
    public void startNetTask() {
        if(bundle != null) {
            try {
                byte[] data = dataModel.buildRequest(bundle);

                // A null or empty encoding means there is nothing to send, so no task starts and
                // the observer is not told.
                if (data == null || data.length == 0) {
                	return ;
                }
                QZoneNetTask o = new QZoneNetTask();

                o.setRequestData(data);
                o.setListener(this);
                if(null != dataModel && null != dataModel.getObserver()) {
                }
                o.setBundle(bundle);
                o.start();

            } catch (Exception e) {
                // Any exception while encoding or starting the task reports code -10000 to the
                // model's observer, if one is set.
                if(null != dataModel.getObserver()) {
                    dataModel.getObserver().onFailed(-10000 , "网络请求失败!");
                }
            }

        }
    }
    
    
    //以下是网络层回调
    @Override
    public void onError(int nCommandId, String sSerial, int nErr) {
        //cmd回传出错.....
        if (dataModel != null) {
            dataModel.onRequestSucceeded(bundle);
        }
    }

    @Override
    public void onReceive(byte[] res, int nDataId) {
        if (dataModel != null) {
            dataModel.onPacketReply(bundle,res,nDataId);
        }
    }

    @Override
    public void onStart() {
        
    }

    @Override
    public void onRequestFailed(Bundle bundle) {
        //cmd回传出错...
        if (dataModel != null) {
            // This passes the bundle handed in by the task, which shadows the field of the same
            // name.
            dataModel.removePendingRequest(bundle);
        }

    }

    @Override
    public void onFinish() {
        
    }

}
