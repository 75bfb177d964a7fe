/*
 * Feeds the contact list with rows for buddies, groups and other contact records held in a shared
 * Vector, taking name colours and icons from the skin package where it defines them. getView
 * reuses or inflates a row, tags it with its record and binds it. It then highlights the row whose
 * uin matches the activity's selectedUin and shows that row's selector only on tab 2. The activity
 * field must be set before rows are requested, and the context passed in must be a SkinActivity.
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
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.qq.ContactListActivity;
import com.tencent.qq.ResProvider;
import com.tencent.qq.SkinActivity;
import com.tencent.qq.widget.BubbleView;
import com.tencent.wxplatform.R;

import java.util.Vector;

public class ContactListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Vector records;
    private int layoutRes;
    private int[] viewIds;
    private boolean showUnreadBubble;
    private Context skinContext;
    public ContactListActivity activity;
    private Context context = null;

    public ContactListAdapter(Context context, Vector records, int layoutRes, int[] viewIds) {
        this.records = records;
        this.layoutRes = layoutRes;
        this.viewIds = viewIds;

        this.context = context;
        skinContext = ((SkinActivity) context).getSkinContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * viewIds slots: to[0] avatar, to[1] status icon, to[2] name, to[3] extra line. Buddies,
     * QGroupInfoRecord groups and all other records take separate branches, and the unread bubble
     * is updated for all of them.
     */
    private void bindView(View view, CommonBuddyRecord item, int[] to) {

        ImageView iv = (ImageView) view.findViewById(to[0]);
        ImageView iv1 = (ImageView) view.findViewById(to[1]);

        // 夜间模式人头像透明度设置
        if ("qq.skin.night".equals(((SkinActivity) context).getSkinName()))
            iv.setAlpha(127);

        TextView nn = (TextView) view.findViewById(to[2]);
        TextView ol = (TextView) view.findViewById(to[3]);

        if (item instanceof BuddyRecord) {

            // g is true for any online status other than 20 and 0; it is passed to getAvatar along
            // with face / 3 + 1 as the avatar index.
            boolean g = ((BuddyRecord) item).getOnlineStatus() != 20
                    && ((BuddyRecord) item).getOnlineStatus() != 0;
            if (iv != null) {
                Bitmap bm = ResProvider.getAvatar(item.getFace() / 3 + 1, g, item.getUin());
                iv.setImageBitmap(bm);
            }

            // Status icon: the mobile icon when isOnlineVisible() is true, otherwise the listen
            // icon for status 30, otherwise none, so a reused row never keeps an old icon.
            if (((BuddyRecord) item).isOnlineVisible()) {
                iv1.setImageResource(R.drawable.mobile_icon2);
            }
            else if (((BuddyRecord) item).getOnlineStatus() == 30) {
                ((ImageView) view.findViewById(to[1])).setImageResource(R.drawable.listen);
            }
            else {
                ((ImageView) view.findViewById(to[1])).setImageBitmap(null);
            }

            // This is the same view as nn, since both use to[2].
            TextView nb = (TextView) view.findViewById(to[2]);
            if (nb != null) {

              BuddyRecord rr = (BuddyRecord) item;
              long uinLevel = rr.getUinLevel();


              int quGolden = this.skinContext.getResources().getIdentifier("qq_golden",
                "color", this.skinContext.getPackageName());

              int quRed = this.skinContext.getResources().getIdentifier("qq_red",
                "color", this.skinContext.getPackageName());

              int quNormal = this.skinContext.getResources().getIdentifier("qq_normal",
                "color", this.skinContext.getPackageName());
              // Name colour, first match wins: golden when the buddy has an mqq level and status
              // is 10 or 30; red when bit value 4 of uinLevel is set and status is 10 or 30
              // (uinLevel 6 is binary 110, so red); otherwise the normal colour. Each colour comes
              // from the skin if defined, else from the app, and normal falls back to white (-1).
              if ((rr.hasMqqLevel()) && ((rr.getOnlineStatus() == 10) || (rr.getOnlineStatus() == 30)))
              {
                if (quGolden == 0)
                  nb.setTextColor(this.context.getResources().getColor(R.color.qq_golden));
                else
                  nb.setTextColor(this.skinContext.getResources().getColor(quGolden));
              }
              else if (((4L & uinLevel) != 0L) && ((rr.getOnlineStatus() == 10) || (rr.getOnlineStatus() == 30)))
              {
                if (quRed == 0)
                  nb.setTextColor(this.context.getResources().getColor(R.color.qq_red));
                else
                  nb.setTextColor(this.skinContext.getResources().getColor(quRed));
              }
              else if (quNormal == 0)
              {
                nb.setTextColor(-1);
              }
              else {
                nb.setTextColor(this.skinContext.getResources().getColor(quNormal));
              }
              nb.setText(item.getDisplayName());

            }

            if (ol != null) {
                ol.setText(((BuddyRecord) item).getOffInfo());
            }
        } else if (item instanceof QGroupInfoRecord) {

            // Sync states 1 and 0 pick the group icons; any other value leaves the image the
            // reused row already had.
            byte syncState = (((QGroupInfoRecord) item).getSyncState());
            if (syncState == 1) {
                iv.setImageResource(R.drawable.group_sync_all);
            } else if (syncState == 0) {
                iv.setImageResource(R.drawable.group_sync_receive);
            }
            iv1.setImageBitmap(null);
            nn.setText(item.getDisplayName());
            int quNormal = this.skinContext.getResources().getIdentifier("qq_normal",
              "color", this.skinContext.getPackageName());
  
            if (quNormal == 0)
              nn.setTextColor(-1);
            else
              nn.setTextColor(this.skinContext.getResources().getColor(quNormal));


            // Cleared so a reused row does not keep the extra line from a buddy row.
            ol.setText("");
        } else {
            iv.setImageResource(R.drawable.group_sync_all);
            iv1.setImageBitmap(null);
            nn.setText(item.getDisplayName());
            int quNormal = this.skinContext.getResources().getIdentifier("qq_normal",
              "color", this.skinContext.getPackageName());

            if (quNormal == 0)
              nn.setTextColor(-1);
            else
              nn.setTextColor(this.skinContext.getResources().getColor(quNormal));

            ol.setText("");
        }

        BubbleView bubbleView = (BubbleView) view.findViewById(R.id.paopao);
        if (bubbleView != null)
        {
          // A skin 'paopao' drawable replaces the bubble image only when the skin defines one.
          int paopao = this.skinContext.getResources().getIdentifier("paopao",
            "drawable", this.skinContext.getPackageName());
          if (paopao > 0) {
            bubbleView.setBubbleDrawable(this.skinContext.getResources().getDrawable(paopao));
          }
          // The bubble shows the pending count only when unread bubbles are on and the count is
          // positive. Otherwise it is hidden but keeps its space (4 is View.INVISIBLE).
          if (!(this.showUnreadBubble)) {
            bubbleView.setVisibility(4);
          } else if (item.getPendingCount() > 0) {
            bubbleView.setBubbleText("" + item.getPendingCount());
            bubbleView.setVisibility(0);
          } else {
            bubbleView.setVisibility(4);
          }
        }
    }

    public View createView(ViewGroup parent) {

        return inflater.inflate(layoutRes, parent, false);
    }

    /**
     * Drops the adapter's references to its context, skin, records, ids, inflater and activity;
     * the adapter cannot bind rows after this.
     */
    public void clearRecords() {
        context = null;
        skinContext = null;
        records = null;
        if (records != null) {

            records.clear();
            records = null;
        }
        viewIds = null;
        inflater = null;

        activity = null;

    }

    /**
     * Read by bindView, so the setting applies to rows bound from then on.
     */
    public void setShowUnreadBubble(boolean show) {
        showUnreadBubble = show;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.elementAt(position);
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
        CommonBuddyRecord r = ((CommonBuddyRecord) records.elementAt(position));

        // The tag holds the record so code holding the row can get it back.
        v.setTag(r);

        bindView(v, r, viewIds);

            // Selected row: padding is zeroed, the pressed background is set, and the view is
            // stored in activity.selectedView. Other rows lose any background left from an earlier
            // use.
            if (r.getUin() == activity.selectedUin) {
                v.setPadding(0, 0, 0, 0);
                v.setBackgroundDrawable(activity.getResources().getDrawable(
                        R.drawable.row_pressed));
                activity.selectedView = v;
            } else {
                v.setBackgroundDrawable(null);
            }

            View selector = v.findViewById(R.id.selector);

            if (selector != null) {
                // The selector shows only on tab 2, and there only on the selected row.
                if (activity.currentTab != 2) {
                    selector.setVisibility(View.INVISIBLE);

                } else {

                    if (r.getUin() == activity.selectedUin) {
                        if (selector != null)
                            selector.setVisibility(View.VISIBLE);
                    } else {
                        if (selector != null)
                            selector.setVisibility(View.INVISIBLE);
                    }
                }
            }

        return v;
    }

}
