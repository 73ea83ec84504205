/*
 * Shows the shared MyApplication.poemRows list in list_item rows with content id, subject, author
 * and a status icon. Purchase state is read once in the constructor from the config table, while
 * MyApplication.initialized and titleList are read on every getView, so only those two take effect
 * on the next redraw. Row views are reused through a ViewHolder kept in each view's tag.
 */
package me.calveren.poems.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;

public class KidsPoemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private boolean purchased;

	public KidsPoemAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		// Any non-empty purchase config counts as purchased, and the value stays fixed for this
		// adapter's lifetime.
		Map<String, Object> purchase = MyApplication.dbManager.queryConfigByType("purchase");
		if (purchase == null || purchase.size() == 0) {
			purchased = false;
		} else {
			purchased = true;
		}
	}

	@Override
	public int getCount() {
		int count = MyApplication.poemRows.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		@InjectView(R.id.content_id)
		TextView contentId;
		@InjectView(R.id.subject)
		TextView subject;
		@InjectView(R.id.author)
		TextView author;
		@InjectView(R.id.status)
		ImageView status;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// Each row map must hold non-null content_id, subject and author values, since toString is
		// called on each.
		holder.contentId.setText(MyApplication.poemRows.get(position).get("content_id").toString());
		holder.subject.setText(MyApplication.poemRows.get(position).get("subject").toString());
		holder.author.setText(MyApplication.poemRows.get(position).get("author").toString());
		
		// Every branch sets visibility itself because a reused view keeps the previous row's
		// state. Example: unpurchased, position 25 shows the lock and position 5 hides the icon;
		// if either row's content_id is in titleList, the record icon replaces that.
		if (MyApplication.initialized) {
			if (purchased) {
				holder.status.setVisibility(View.INVISIBLE);
			} else if (position >= 20 ) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.anthology_lock);
			} else {
				holder.status.setVisibility(View.INVISIBLE);
			} 
			
			if (MyApplication.titleList.contains(MyApplication.poemRows.get(position).get("content_id")) ) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.anthology_record);
			}
		} else {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setImageResource(R.drawable.anthology_lock);
		}

		return convertView;
	}
}
