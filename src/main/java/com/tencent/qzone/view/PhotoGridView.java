/*
 * Shows one album's photos as a grid of square thumbnails. The constructor fills the adapter from
 * the album data for uin and albumId, and selectPhoto refills it from the same source. Each cell
 * asks the shared ResLoader for its thumbnail and registers the adapter as that request's
 * notifier. When a download completes, onComplete posts a PhotoGridRefresher to the handler, so
 * the follow-up runs on the handler's thread instead of inside the loader callback.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cannon.Photo;

import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the photo thumbnails of one album. The photos come from QZAlbumData, which loads
 * them from the file cache or the server; selectPhoto is called whenever it reports a change.
 */
public class PhotoGridView {
    private final Context context;
    private final Handler handler;
    private final QZAlbumData albumData;
    private final long uin;
    private final String albumId;
    private final GridView gridView;
    private final PhotoAdapter adapter;

    public PhotoGridView(Context context, Handler handler, QZAlbumData albumData, long uin, String albumId) {
        this.context = context;
        this.handler = handler;
        this.albumData = albumData;
        this.uin = uin;
        this.albumId = albumId;
        adapter = new PhotoAdapter(this);
        gridView = new GridView(context);
        // With a fixed column width, AUTO_FIT lets the grid fit as many columns as the width
        // allows. STRETCH_COLUMN_WIDTH then spreads the leftover pixels over those columns.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(thumbSize());
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);
        // A null list from the album data leaves the grid empty rather than failing.
        adapter.setPhotos(albumData.getAlbumsByName(uin, albumId));
    }

    public GridView getGridView() {
        return gridView;
    }

    public PhotoAdapter getAdapter() {
        return adapter;
    }

    /** The photos in the order the grid shows them. */
    public PhotoAdapter getPhotoList() {
        // Returns the same adapter object as getAdapter.
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    /**
     * Called with a QZAlbumData state: the photos held for the album are read again and the grid
     * redrawn.
     */
    public void selectPhoto(int state) {
        // The state argument is not read; every call replaces the whole list.
        adapter.setPhotos(albumData.getAlbumsByName(uin, albumId));
    }

    private int thumbSize() {
        // Converts 96 density-independent pixels to pixels: 144 at density 1.5 and 192 at density
        // 2.0. The cast drops any fraction.
        return (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The photo cells; it also receives the thumbnail downloads.
     */
    public class PhotoAdapter extends BaseAdapter implements ResNotifier {
        final PhotoGridView parent;
        private final List<Photo> photos = new ArrayList<Photo>();

        PhotoAdapter(PhotoGridView parent) {
            this.parent = parent;
        }

        void setPhotos(List list) {
            // Clearing first stops repeated calls from stacking duplicates. The raw list is cast
            // element by element, so an element that is not a Photo throws ClassCastException.
            photos.clear();
            if (list != null) {
                for (Object photo : list) {
                    photos.add((Photo) photo);
                }
            }
            notifyDataSetChanged();
        }

        public Photo getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            // Only ImageViews are ever created below, so a recycled view can be cast directly.
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(parent.context);
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setLayoutParams(new AbsListView.LayoutParams(parent.thumbSize(), parent.thumbSize()));
            }
            Bitmap bitmap = null;
            try {
                bitmap = ResLoader.getInstance().getImage(getPhoto(position).getSmartSizeUrl(), this, true);
            } catch (Exception e) {
                Log.w("PhotoGridView", "thumbnail load failed at position " + position, e);
            }
            // When the lookup throws, bitmap stays null and the cell is cleared, so a recycled
            // cell never keeps another photo's thumbnail.
            cell.setImageBitmap(bitmap);
            return cell;
        }

        @Override
        public void onError(ResTask task, Exception e) {
        }

        @Override
        public boolean onComplete(ResTask task) {
            // Posting moves the follow-up onto the handler's thread, whatever thread reports
            // completion.
            parent.handler.post(new PhotoGridRefresher(this));
            return true;
        }
    }
}
