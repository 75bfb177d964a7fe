/*
 * Shows one album's photos in a grid. onCreate reads the owner UIN and album id from the intent
 * extras and sends the album request through the shared QZAlbumData singleton, with this activity
 * as its observer. It then builds a PhotoGridView over the same singleton. State changes from the
 * data layer are forwarded to the UI thread. Observers and the grid adapter's resource notifier
 * are detached in onPause and reattached in onResume, so they are only registered while the screen
 * is in the foreground.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.view.PhotoGridView;

/**
 * class for show photos
 */
public class QZonePhotosActivity extends QZoneBaseActivity implements DataObserver {

    /** uin */
    private long uin = 0;
    /** album id */
    String albumId = null;
    /** gridview */
    PhotoGridView gridView = null;
    /** listener for click item of gridview */
    private AdapterView.OnItemClickListener itemClickListener =  new PhotoItemClickListener(this);
    
    @Override
    public void onResult(int event, String result) {
        
    } 
    
    /**
     * 加载一个相册，创建udata请求，等待消息
     * @param uin 所有者UIN
     * @param albumId 相册ID
     */
    public void loadAlbum(long uin, String albumId) {
        
        // The observer is registered before the request is sent, and then the same QZAlbumData
        // instance is used for sending.
        QZAlbumData.getInstance().setObserver( this );
        
        Bundle extras = new Bundle();
        // The request is identified by type 402 and carries the owner, the album and the ps and pn
        // values 20 and 1.
        extras.putInt("QZ_requestTyPe", 402);
        extras.putLong("uin", uin);
        extras.putString("albumid", albumId);
        extras.putInt("ps", 20);
        extras.putInt("pn", 1);
        
        QZAlbumData.getInstance().sendRequest(extras);
        
    }
    
    /**
     * 用于处理返回的回调事件
     */
    @Override
    public boolean handleActivityResult(int arg0, int arg1, Intent resultData) {
        return false;
    }

    /**
     * 消息通知
     */
    @Override
    public void onStateChanged(int state ) {
        // Hands the state to a PhotoSelectRunnable through runOnUiThread, so any view work it does
        // runs on the UI thread whichever thread raised the notification.
        runOnUiThread( new PhotoSelectRunnable( this, state) );
    }

    @Override
    public void onFailed(int event, String errorString) {
    }
    
    /**
     * override parent method.
     */
    @Override
    public Context hideOverlay() {
        return getApplicationContext();
    }

    @Override
    public void onCreate(Bundle icicle) {
       
        // create view
        super.onCreate(icicle);
        // getExtras() is dereferenced directly, so the activity must be started with extras; a
        // missing QZ_new_uin reads as 0 and a missing QZ_ALBUM_ID as null.
        albumId = getIntent().getExtras().getString("QZ_ALBUM_ID");
        uin = getIntent().getExtras().getLong("QZ_new_uin");
        if (uin != 0 && albumId != null) {
            
        }
        loadAlbum(uin, albumId);
        
        
        // The grid is built after the load request and reads from the same QZAlbumData instance
        // the request went through.
        gridView = new PhotoGridView(getApplicationContext(), getHandler(),QZAlbumData.getInstance(), uin, albumId);
        gridView.setOnItemClickListener(itemClickListener);
        setContentView(gridView.getGridView() );
        
    }

    @Override
    public void onPause() {   
         QZoneCheckData.getInstance().setObserver(null);
         QZAlbumData.getInstance().setObserver(null);
         // This removal pairs with addNotifier in onResume; gridView is created in onCreate, which
         // runs before any pause.
         ResLoader.getInstance().removeNotifier( gridView.getAdapter() );
         super.onPause();
    }

    @Override
    protected void onResume() {
        // The observers and the adapter's notifier cleared on pause are restored here.
        QZoneCheckData.getInstance().setObserver( dataObserver );
        QZAlbumData.getInstance().setObserver( this );
        ResLoader.getInstance().addNotifier( gridView.getAdapter() );
        super.onResume();
    }

   
}
