/*
 * Binds Comment rows from a PageCache into comment_row views. LoadableAdapter does the loading and
 * paging and reports load errors to the given listener, so the load hooks here stay empty.
 */
package com.minedor.tvnet.activity.comment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.LoadableAdapter;
import com.dalvenor.framework.util.date.DatePickerValue;
import com.minedor.tvnet.R;

public class CommentAdapter extends LoadableAdapter<Comment> {

	private static final String TAG = CommentAdapter.class.getSimpleName();

	public CommentAdapter(PageCache<Comment> dataSource, ErrorListener errorListener) {
		super(dataSource, errorListener);
	}

	@Override
	public int getCount() {
		// The row count is the one the base adapter applies with its notifications, not the
		// cache's size, which grows on the loading thread.
		int count = 0;
		// A failure is logged and counted as zero rows, which CommentActivity then shows as the
		// empty view.
		try {
			count = super.getCount();
		} catch (Exception ex) {
			Log.w(TAG, ex.getMessage(), ex);
		}
		return count;
	}

	@Override
	protected void onLoadStart() {
	}

	@Override
	protected void onLoadFinished() {
	}

	/**
	 * getView reads rows from getDataSource() directly, not through this method.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			// Any failure in binding a row is logged and the row is returned only partly filled.
			Comment comment = getDataSource().getItem(position);
			// A new row is inflated only when there is no view to recycle; recycled rows reuse
			// their stored holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_row, parent, false);
				holder = new ViewHolder();
				holder.message = (TextView) convertView.findViewById(R.id.comment_row_message_tv);
				holder.author = (TextView) convertView.findViewById(R.id.comment_row_author_tv);
				holder.date = (TextView) convertView.findViewById(R.id.comment_row_date_tv);
				holder.rate = (TextView) convertView.findViewById(R.id.comment_row_rate_tv);
				holder.rateHolder = convertView.findViewById(R.id.comment_row_rate_holder);
				// Stored under the holder_tag key, so other tags on the view are left alone.
				convertView.setTag(R.id.holder_tag, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
			}
			holder.message.setText(comment.getMessage());
			holder.author.setText(comment.getAuthor());
			// A rate of 0 hides the whole rate box; a rate of 4 shows "4".
			if (comment.getRate() != 0) {
				holder.rateHolder.setVisibility(View.VISIBLE);
				holder.rate.setText(String.valueOf(comment.getRate()));
			} else
				holder.rateHolder.setVisibility(View.GONE);
			
			// A comment without a readable date shows none, not the recycled row's date.
			if (comment.getSendDate() != null) {
				// DatePickerValue is built from epoch milliseconds and does the display
				// formatting.
				DatePickerValue dpv = new DatePickerValue(comment.getSendDate().getTime());
				holder.date.setText(dpv.getFormattedDate());
			} else
				holder.date.setText("");
		} catch (Exception ex) {
			Log.i(TAG, ex.getMessage(), ex);
		}

		return convertView;
	}

	/**
	 * Holds a row's subviews so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView message;
		TextView author;
		TextView date;
		TextView rate;
		View rateHolder;
	}
}
