/*
 * Feeds a thumbnail gallery with one album's photos. The list is copied from the AlbumDataProvider
 * into a private ArrayList when the adapter is built. Each view shows the photo's smartSizeUrl
 * image from the shared ResLoader, with this adapter passed as the notifier. When a resource task
 * completes, onComplete posts a NotifyAdapterTask to the owning activity's UI thread. Reads and
 * writes of the list are synchronized on the adapter.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cannon.Photo;

import com.tencent.qq.R;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.model.AlbumDataProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QZoneSinglePhotoActivity$ImageAdapter extends BaseAdapter implements ResNotifier {
	
	private Context context;
	int backgroundResId;
	final QZoneSinglePhotoActivity owner;
	private volatile ArrayList photos;
	private AlbumDataProvider dataProvider;
	private String albumId;
	private long albumUin;

	public QZoneSinglePhotoActivity$ImageAdapter(QZoneSinglePhotoActivity owner, Context c , AlbumDataProvider albumDataProvider,
			long new_uin, String albumId) {

		this.owner = owner;
		// get system default resouce.
		try {
			// The gallery item background comes from index 0 of the galleryItem styleable, with 0
			// as the fallback when it is unset; the TypedArray is recycled straight after.
			TypedArray typedArray = owner.obtainStyledAttributes(R.styleable.galleryItem);
			backgroundResId = typedArray.getResourceId(
					0, 0);
			typedArray.recycle();

			// init
			context = c;
			photos = new ArrayList();

			dataProvider = albumDataProvider; 
			this.albumUin = new_uin;
			this.albumId = albumId;
			reloadPhotos();
		} catch (Exception e) {			
		}
	}

	private void loadPhotos(AlbumDataProvider dataProvider,long new_uin, String albumId) {
		List list = dataProvider.getAlbumsByName(new_uin,albumId);
		setPhotos(list);
	}

	/**
	 * 设置相片列表
	 * 
	 * @param newList
	 */
	private synchronized void setPhotos(List newList) {
		// The list is cleared and refilled in place. Each element is cast to Photo, so an entry of
		// another type throws ClassCastException, and a null list leaves the adapter empty.
		photos.clear();
		if (newList != null) {
			Iterator iterator = newList.iterator();
			while (iterator.hasNext()) {
				photos.add((Photo) iterator.next());
			}
		}
	}

	/**
	 * 返回指定索引的照片信息。
	 * @param index 图片的索引
	 * @return 返回对应索引的图片对象 <br>
	 */
	public synchronized Photo getPhoto(int index) {
		// An index at or past the size returns null instead of throwing; a negative index still
		// reaches get and throws.
		return photos != null && photos.size() > index ? (Photo) photos.get(index)
				: null;
	}

	
	@Override
	public void onError(ResTask task, Exception e) {
		
	}

	/**
	 * 是否有更多的相片列表。
	 */
	public boolean hasMorePhotos() {
		return dataProvider.isAlbumOwned(albumUin, albumId);
	}
	
	
	
	@Override
	public boolean onComplete(ResTask task) {
		// The refresh is posted through runOnUiThread, because the callback may arrive off the UI
		// thread.
		owner.runOnUiThread(  new NotifyAdapterTask(this) );
		return false;
	}
	

	/**
	 * 重新加载图片。
	 */
	public void reloadPhotos() {
		if (isCached()) { 
		}
		loadPhotos(dataProvider, albumUin, albumId);
	}

	/**
	 * 判断是否已经加载过了图片。
	 * @return ture已加载<br>
	 *         false没有加载<br>
	 */
	public boolean isCached() {
		return dataProvider.hasAlbumName(albumId);
	}


	/**
	 * 获取图片的总数。
	 * @return 图片的总数
	 */
	public synchronized int getPhotoCount() {
		return photos.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return getPhotoCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int index) {
		return getPhoto(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int index) {
		// Item ids are positions, so the id of a photo changes if a reload puts the list in a
		// different order.
		return index;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public synchronized View getView(int index, View convertView,
			ViewGroup parent) {
		View result;

		// New views are 123x123 on screens at least 480x800 and 82x82 otherwise. For example,
		// 480x854 passes both tests, while 320x480 gets the small size. Recycled views keep the
		// size they were given.
		if (convertView == null) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if ( QZoneContant.screenWidth >= 480 &&  QZoneContant.screenHeight >= 800) {
				imageView.setLayoutParams(new Gallery.LayoutParams(123, 123));
			} else {
			    imageView.setLayoutParams( new Gallery.LayoutParams(82, 82));
			}
			result = imageView;
		} else {
			result = convertView;
		}
		((ImageView) result).setBackgroundResource(backgroundResId);    

		// Indexes outside the list get a view with only the background and no image set.
		if (photos != null && index < photos.size()) {
			// 获取图片的Url
			Photo photo = (Photo) photos.get(index);
			ResLoader instance = ResLoader.getInstance();
			((ImageView) result).setImageBitmap( instance.getImage(photo.smartSizeUrl, this) );
        }

		return result;
	}
}
