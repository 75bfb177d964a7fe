/*
 * Backs the comment ListView of QZonePhotoCommentActivity: setComments copies PhotoCmt items into
 * the adapter's own list, shows the total in the activity's countView and notifies the list.
 * getView then inflates or reuses a row and hands the item to a CommentViewHolder kept in the
 * row's tag. setComments writes to activity.countView directly, so the activity's onCreate must
 * have assigned that view first.
 */
package com.tencent.qzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cannon.PhotoCmt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QZonePhotoCommentActivity$PhotoCmtAdapter extends BaseAdapter {

		/**
		 * Adapter-owned copy: later changes to the caller's list do not show until setComments
		 * runs again.
		 */
		List comments = new ArrayList();

		Context context;
		final QZonePhotoCommentActivity activity;

		public QZonePhotoCommentActivity$PhotoCmtAdapter(QZonePhotoCommentActivity activity,
				Context context) {
			this.activity = activity;
			this.context = context;
		}

		/**
		 * A null argument leaves rows and count untouched. An empty list clears the rows but
		 * leaves countView hidden or still showing the old total, because the count is written
		 * only when size is non-zero.
		 */
		public void setComments(List comments) {
			if (comments != null) {
				this.comments.clear();
				Iterator it = comments.iterator();
				while (it.hasNext()) {
					// Any element that is not a PhotoCmt throws ClassCastException here.
					PhotoCmt cmt = (PhotoCmt) it.next();
					this.comments.add(cmt);
				}
				int size = this.comments.size();
				if (size != 0) {
					activity.countView.setVisibility(View.VISIBLE);
					activity.countView.setText("共有" + size + "条评论");
				}
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup itemView;
			// Each holder is created once per inflated row and kept in its tag; a recycled row
			// reuses it, and bind repaints it for the new item.
			if (convertView == null) {
				itemView = (ViewGroup) LayoutInflater.from(context).inflate(
						R.layout.photo_list_item, null);
				itemView.setTag(new CommentViewHolder(activity, itemView));
			} else {
				itemView = (ViewGroup) convertView;
			}

			CommentViewHolder holder = (CommentViewHolder) itemView.getTag();
			// The header row is not counted here, since ListView wraps this adapter, so position
			// indexes comments directly.
			PhotoCmt cmt = (PhotoCmt) getItem(position);
			holder.bind(cmt);

			return itemView;

		}

	}
