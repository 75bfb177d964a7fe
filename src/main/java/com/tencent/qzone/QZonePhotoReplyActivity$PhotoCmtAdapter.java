/*
 * Backs the reply ListView of QZonePhotoReplyActivity. setReplies copies PhotoReply items into the
 * adapter's own list, writes the reply total into the activity's countView and notifies the list.
 * getView fills each new or recycled row through a PhotoReplyHolder kept in the row's tag.
 * isEnabled returns false for every position, so reply rows take no item clicks.
 */
package com.tencent.qzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cannon.PhotoReply;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QZonePhotoReplyActivity$PhotoCmtAdapter extends BaseAdapter {

		/**
		 * Adapter-owned copy; the caller's list is only read during setReplies.
		 */
		List replies = new ArrayList();

		Context context;
		final QZonePhotoReplyActivity activity;

		public QZonePhotoReplyActivity$PhotoCmtAdapter(QZonePhotoReplyActivity activity,
				Context context) {
			this.activity = activity;
			this.context = context;
		}

		/**
		 * A null argument keeps the current rows. An empty list clears the rows but leaves
		 * countView untouched, so a previously shown total stays visible.
		 */
		public void setReplies(List replies) {
			if (replies != null) {
				this.replies.clear();
				Iterator it = replies.iterator();
				while (it.hasNext()) {
					PhotoReply reply = (PhotoReply) it.next();
					this.replies.add(reply);
				}
				int size = this.replies.size();
				if (size != 0) {
					activity.countView.setVisibility(View.VISIBLE);
					activity.countView.setText("共有" + size + "条回复");
				}
				this.notifyDataSetChanged();
			}
		}

		@Override
		public boolean isEnabled(int position){
			return false;
			
		}
		
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup itemView;
			if (convertView == null) {
				itemView = (ViewGroup) LayoutInflater.from(context).inflate(
						R.layout.photo_list_item, null);
				// Uses the same row layout as the comment list but a PhotoReplyHolder, which binds
				// PhotoReply objects through bindReply.
				itemView.setTag(new PhotoReplyHolder(activity, itemView));
			} else {
				itemView = (ViewGroup) convertView;
			}

			PhotoReplyHolder holder = (PhotoReplyHolder) itemView.getTag();
			PhotoReply reply = (PhotoReply) getItem(position);
			holder.bindReply(reply);

			return itemView;

		}

	}
