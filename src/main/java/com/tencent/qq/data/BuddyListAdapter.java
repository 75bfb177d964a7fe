/*
 * Feeds a list view with rows built from a Vector of BuddyRecord entries: getView reuses a
 * recycled row or inflates the configured layout, then bindView fills it from the record at that
 * position. The viewIds array maps row slots to child view ids. The Vector is held by reference,
 * not copied, so the adapter always reads the caller's current list.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.qq.ResProvider;

import java.util.Vector;

public class BuddyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private final Vector items;
    private int layoutRes;
    private int[] viewIds;

    public BuddyListAdapter(Context context, Vector items, int layoutRes, int[] viewIds) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.viewIds = viewIds;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Uses to[0] for the avatar, to[2] for the number and to[3] for the name, and skips any slot
     * whose view the layout lacks. The record goes into the row's tag so code holding the row can
     * get it back.
     */
    private void bindView(View view, BuddyRecord item, int[] to) {

        view.setTag(item);
        ImageView iv = (ImageView) view.findViewById(to[0]);

        if (iv != null) {
            // The avatar index is face / 3 + 1 with integer division, so faces 0 to 2 give 1 and
            // face 9 gives 4; the avatar is always requested with true.
            Bitmap bm = ResProvider.getAvatar(item.getFace() / 3 + 1, true, item.getUin());
            iv.setImageBitmap(bm);
        }

        TextView nb = (TextView) view.findViewById(to[2]);
        if (nb != null) {
            nb.setText("" + item.getUin());
        }

        TextView nn = (TextView) view.findViewById(to[3]);
        if (nn != null) {
            nn.setText(item.getDisplayName());
        }

    }

    public View createView(ViewGroup parent) {

        return inflater.inflate(layoutRes, parent, false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        if (convertView == null) {
            v = createView(parent);
        } else {
            v = convertView;
        }
        bindView(v, (BuddyRecord) items.elementAt(position), viewIds);

        return v;
    }

}
