/*
 * Shows one photo at a time in a PhotoSwitcher, with a thumbnail Gallery for the album named by
 * the intent extras. Selecting a thumbnail asks ResLoader for the full image and falls back to the
 * smart-size one; onComplete later shows the full bitmap through ShowBitmapTask on the UI thread.
 * If the adapter is empty at creation, the photo list is requested from QZAlbumData with this
 * activity as observer, and state changes refresh the gallery. A three-button bar sits at the
 * bottom. Observers and both resource notifiers are registered only between onResume and onPause.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import cannon.Photo;

import com.tencent.qq.R;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.component.PhotoSwitcher;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.ViewBarCreator;

/**
 * 显示单个相片浏览的Activity。<br>
 */
public class QZoneSinglePhotoActivity extends QZoneBaseActivity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory,
        DataObserver, ResNotifier {
      
    
    /**
     * Set on each selection to the photo at the selected position.
     */
    Photo currentPhoto;
    PhotoSwitcher photoSwitcher;
    Gallery gallery;
    private ViewGroupBarFacade actionBar;
    private ViewGroup barContainer;
    QZoneSinglePhotoActivity$ImageAdapter adapter;

    // the uin of current photo's owner
    long albumUin = 0;
    String albumUsername = null;

    // the album id of current photo
    String albumId = null;
    
    String pendingPhotoKey = null;

    private String requestedPhotoKey = null;
    
    String selectedPhotoKey = null;

    /**
     * Set when a list load starts; onItemSelected checks it before flagging another load near the
     * end of the list.
     */
    boolean loadingMore = false;

    // index of the selected photo in the gallery
    int selectedIndex = 0;

    
    /**
     * Fling gestures on the switcher go through this detector, which onCreate hands to
     * photoSwitcher.
     */
    private GestureDetector gestureDetector = new GestureDetector(new FlingGestureListener(this));
    
    View emptyView = null;
    


    /**
     * 加载一个相册，创建udata请求，等待消息
     * 
     * @param uin 所有者UIN
     * @param albumId 相册ID
     */
    public void loadAlbum(long uin,String albumId) {
        // Registers as the album observer before asking for the photo list.
        QZAlbumData.getInstance().setObserver( this );
        loadAlbumPhotos(uin,albumId);    
    }
    
    
    public void showPlaceholder() {
    }

    public void cancelPendingLoads() {
        this.dismissLoadingToast();
    }
    
    /**
     * 相片加载完成时的调用。
     */
    public void onPhotoLoaded() {
        this.dismissLoadingToast();
    }
    /**
     * 处理返回的回调事件
     */
    @Override
    public boolean handleActivityResult(int arg0, int arg1, Intent resultData) {
        return false;
    }

    /**
     * 加载图片的回调
     */
    @Override
    public boolean onComplete(ResTask task) {
        // 加载完成后显示到界面上
        String photoKey =  requestedPhotoKey;
        if (requestedPhotoKey == null) {
            photoKey =  ((Photo)gallery.getSelectedItem()).getUrl();
        }
        Bitmap bitmap = ResLoader.getInstance().getImage( photoKey, false );

        if (bitmap != null) {
            if (photoKey != null ) {
                photoSwitcher.setTag( photoKey );
            }
            runOnUiThread( new ShowBitmapTask(this, bitmap ) );
        }
        return true;
    }

    @Override
    public void onError(ResTask task, Exception e) {

    }
    
    /**
     * 消息通知
     */
    @Override
    public void onStateChanged(int state ) {
        // Posts the gallery refresh with runOnUiThread, because the notification may come off the
        // UI thread; onFailed does the same with the error text.
        runOnUiThread( new RefreshGalleryTask( this) );
    }

    @Override
    public void onFailed(int event, String errorString) {
    	runOnUiThread( new ShowStringTask(this, errorString) );
    }
      


  
  
  /**
   * 加载相片列表。
   * @param uin 所有者UIN
   * @param albumId 相册ID
   */
    protected void loadAlbumPhotos(long uin, String albumId) {
        // Marks a load as running and resets the selected index to 0 before requesting the list.
        loadingMore = true;
    	selectedIndex = 0;
        QZAlbumData.getInstance().loadPhotoList(uin, albumId);
    }

    /**
     * override parent method.
     */
    @Override
    public Context hideOverlay() {
        return getApplicationContext();
    }

    /*
     * 创建图片显示的view。
     */
    @Override
    public View makeView() {
        ImageView view = new ImageView(this);
        // An opaque black background shows around a FIT_CENTER image that does not fill the frame.
        view.setBackgroundColor(0xFF000000);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Only result code 737373 is acted on: it is passed back with the same data and this
         // screen finishes as well. Any other result is dropped.
         if (resultCode == 737373) {
             setResult( 737373, data);
             this.finish();
         }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 创建activity
        super.onCreate(savedInstanceState);
        // Extras must be present; QZ_new_uin defaults to 0 and the string extras default to null
        // when absent.
        albumUsername = getIntent().getExtras().getString("QZ_ALBUM_USERNAME");
        albumId = getIntent().getExtras().getString("QZ_ALBUM_ID");
        albumUin = getIntent().getExtras().getLong("QZ_new_uin");
        
        
        setContentView(R.layout.qzone_single_photo );

        photoSwitcher = (PhotoSwitcher) findViewById(R.id.ID_IMAGE_SWICHER);
        photoSwitcher.setFactory(this);
        photoSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
        photoSwitcher.setOutAnimation(AnimationUtils.loadAnimation( this,android.R.anim.fade_out));
        photoSwitcher.setClickable(true);
        photoSwitcher.setGestureDetector( gestureDetector );
        photoSwitcher.setOnClickListener(new PhotoSwitcherClickListener(this));
        
         gallery = (Gallery) findViewById(R.id.ID_THUMB_GALLERY);
         gallery.setVisibility(View.VISIBLE);
         // The adapter copies the provider's current list when it is built, so getCount is 0 when
         // nothing is there yet, and the load below is started.
         adapter = new QZoneSinglePhotoActivity$ImageAdapter(this, this, QZAlbumData.getInstance(), albumUin, albumId);
         gallery.setAdapter(adapter);
         gallery.setOnItemSelectedListener(this);
         gallery.setBackgroundColor(getResources().getColor(R.color.white));
        
         if (adapter.getCount() == 0) {
            loadAlbum(albumUin, albumId);
        }
        // Selecting by id right after the adapter is set only finds the photo if its list was
        // already loaded.
        if (getIntent().hasExtra("QZ_PHOTO_ID")) {
            selectPhotoByKey(getIntent().getStringExtra("QZ_PHOTO_ID"));
        }
        // 使用公用设施栏
        barContainer = (ViewGroup) findViewById(R.id.bar_container);
        // Icons and listeners pair by index: 0 with FinishClickListener, 1 with
        // OpenCommentListener and 2 with OptionsMenuListener. Both arrays must keep the same
        // length and order.
        int[] iconTemplates = new int[] { R.drawable.qzone_bar_close,
                R.drawable.qzone_bar_comment,
                R.drawable.qzone_bar_options };

        OpenCommentListener openCommentListener = new OpenCommentListener(this);
        View.OnClickListener[] listeners = new View.OnClickListener[iconTemplates.length];
        listeners[0] = new FinishClickListener(this);
        listeners[1] = openCommentListener;
        listeners[2] = new OptionsMenuListener(this);
        
        actionBar = ViewBarCreator.createBar(this.getApplicationContext(),
        		R.drawable.qzone_bar_bg,
        		iconTemplates,
                listeners,
                Gravity.CENTER);
        
        barContainer.addView(actionBar.getContainer());
        this.setStatusTitle(ProfileModel.albumLabelOf(albumUsername));
    }

    /**
     * 相片选中。<br>
     */
    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
    	// Positions at or past the adapter's count are ignored.
    	if( position < adapter.getCount() ) {
        	selectedIndex = position;
            currentPhoto = adapter.getPhoto(position);
            // If the full image at getUrl() is not available, the smart-size image is shown
            // instead and the tag is cleared, which leaves onComplete to pick the URL. When the
            // full image is there, the tag is set to its URL.
            Bitmap image = ResLoader.getInstance().getImage(currentPhoto.getUrl(),this, false );
            if( image == null ) {
                image = ResLoader.getInstance().getImage(currentPhoto.smartSizeUrl,this);
                photoSwitcher.setTag( null );
                this.showPlaceholder();
            } else {
                photoSwitcher.setTag( currentPhoto.getUrl() );
                this.onPhotoLoaded();
            }

           
            // The tag is cleared again when neither image is available, and showBitmap then gets
            // null.
            if( image == null ) {
                // 图片未加载
                photoSwitcher.setTag(null);
            }

            photoSwitcher.showBitmap(image);
            
            // Near the end means the last position. With 10 photos, position 9 passes because 9 >
            // 8, but position 8 does not.
            if( position > adapter.getCount() - 2 && !loadingMore && adapter.hasMorePhotos() ) {
            	loadingMore = true;
            }
    	}           
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * 选择图片
     * 
     * @param photoKey 相片的key
     */
    private void selectPhotoByKey(String photoKey) {

        // Every match calls setSelection, so with duplicate ids the last one wins; a null photoId
        // throws.
        for (int i = 0; i < adapter.getCount(); i++) {

            Photo photo = adapter.getPhoto(i);

            if (photo.photoId.equals(photoKey)) {
                
                gallery.setSelection(i);
            }
        }
    }
    
    
    @Override
    public void onResult(int event, String result) {
        // Posts the result to the UI thread as a LoadStringTask.
        runOnUiThread( new LoadStringTask(this, result) );
    }
    
    
    @Override
    public void dismissLoadingToast() {
        super.dismissLoadingToast();
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {          
        // Menu item 11 reloads the album list; other items go to the base class.
        case 11:
            loadAlbum(albumUin, albumId);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }
    
    
    @Override
    public void onPause() {
        // The loading toast is dismissed and both notifiers are removed, so image callbacks reach
        // neither this activity nor its adapter while paused; onResume adds both back.
        super.dismissLoadingToast();
        cancelPendingLoads();
        QZoneCheckData.getInstance().setObserver(null);
        QZAlbumData.getInstance().setObserver(null);
        ResLoader.getInstance().removeNotifier( this );
        ResLoader.getInstance().removeNotifier( adapter );
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        QZoneCheckData.getInstance().setObserver(dataObserver);
        QZAlbumData.getInstance().setObserver(this);
        ResLoader.getInstance().addNotifier( this );
        ResLoader.getInstance().addNotifier( adapter );
    }

}
