/*
 * Builds the album list for one uin. The root is a vertical LinearLayout holding a ListView, and
 * each row has a cover picture and a two-line text. handleMessage refills the adapter from
 * QZAlbumData.getAlbums on any message, wrapping each Album in a Valbum. Covers come from the
 * shared ResLoader with the adapter as notifier, and each finished download posts an
 * AlbumAdapterRefresher to the handler. load unregisters that notifier, and release asks
 * QZAlbumData to fetch the album list again from the server.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cannon.Album;

import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.model.Valbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list of one user: a row per album with its cover, name and photo count. A tap hands
 * QZoneSinglePhotoActivity to the activity handler (AlbumItemClickListener). The list is filled on
 * message 300 and again whenever QZAlbumData reports new albums.
 */
public class QZoneAlbumView extends QZoneBaseView {
    /**
     * Package-visible, unlike the other fields, so other classes of this package can reach the
     * rows.
     */
    final AlbumAdapter adapter;
    private final QZAlbumData albumData;
    private final long uin;
    private final ListView listView;
    private final LinearLayout rootView;

    public QZoneAlbumView(Context context, Handler handler, QZAlbumData albumData, long uin) {
        super(context, handler);
        this.albumData = albumData;
        this.uin = uin;
        adapter = new AlbumAdapter(this);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        // The listener receives this view, so it can read the tapped row through the adapter and
        // post to the handler.
        listView.setOnItemClickListener(new AlbumItemClickListener(this));
        rootView.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Every message (300 when shown, or a QZAlbumData state) reloads the albums held for the uin;
     * getAlbums starts a network load when it has none. The title is left to the activity.
     */
    @Override
    public String handleMessage(Message msg) {
        // Neither msg.what nor the message's data is read, so every message causes the same full
        // reload.
        adapter.setAlbums(albumData.getAlbums(uin));
        // Per QZoneBaseView, null means the current title is kept.
        return null;
    }

    /** Stops cover callbacks before the view is dropped. */
    @Override
    public void load() {
        ResLoader.getInstance().removeNotifier(adapter);
    }

    /** Loads the album list again from the server. */
    @Override
    public void release() {
        albumData.loadAlbumList(uin);
    }

    /**
     * The album rows; it also receives the cover downloads.
     */
    class AlbumAdapter extends BaseAdapter implements ResNotifier {
        final QZoneAlbumView parent;
        private final List<Valbum> albums = new ArrayList<Valbum>();

        AlbumAdapter(QZoneAlbumView parent) {
            this.parent = parent;
        }

        /**
         * Works like PhotoGridView's setPhotos: clear the list, cast each raw element to Album,
         * and wrap it in a new Valbum. A null list gives an empty view.
         */
        void setAlbums(List list) {
            albums.clear();
            if (list != null) {
                for (Object album : list) {
                    albums.add(new Valbum((Album) album));
                }
            }
            notifyDataSetChanged();
        }

        Valbum getAlbum(int position) {
            return albums.get(position);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return getAlbum(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            // A recycled row was built below with the cover at child 0 and the text at child 1.
            // The lines after the if block rely on that order.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // The 64dp cover is 128 px at density 2.0, and the text padding of size / 8 is
                // then 16 px.
                int size = (int) (64 * parent.context.getResources().getDisplayMetrics().density);
                ImageView cover = new ImageView(parent.context);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(cover, new LinearLayout.LayoutParams(size, size));
                TextView text = new TextView(parent.context);
                text.setPadding(size / 8, 0, 0, 0);
                row.addView(text, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Valbum album = getAlbum(position);
            ImageView cover = (ImageView) row.getChildAt(0);
            Bitmap bitmap = null;
            try {
                // The empty catch leaves bitmap null, so the cover is cleared rather than showing
                // a recycled row's picture.
                bitmap = ResLoader.getInstance().getImage(album.getCoverUrl(), this, true);
            } catch (Exception e) {
            }
            // The text is the album name, then on a second line the photo count followed by 张; an
            // album of 12 photos reads "name\n12张".
            cover.setImageBitmap(bitmap);
            ((TextView) row.getChildAt(1)).setText(album.getName() + "\n" + album.getPhotoCount() + "张");
            return row;
        }

        @Override
        public void onError(ResTask task, Exception e) {
        }

        @Override
        public boolean onComplete(ResTask task) {
            // Each finished cover download schedules a refresher on the handler's thread.
            parent.handler.post(new AlbumAdapterRefresher(this));
            return true;
        }
    }
}
