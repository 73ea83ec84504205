/*
 * Binds maps from the constructor's list to rows with content id, subject, author and a status
 * icon, using its own getView in place of SimpleAdapter's binding. Login and purchase state are
 * read once at construction, from the poems preferences and the config table, so later changes
 * need a new adapter. Views are reused through an itemHolder stored in each view's tag.
 */
package me.calveren.poems.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;

public class ListAdapter extends SimpleAdapter {
	int position = 0;

	private Context context;
	private LayoutInflater inflater;
	private boolean loggedIn;

	private int freeCount;
	private boolean purchased;

	private int layoutId;
	private List<? extends Map<String, ?>> data;
	private SharedPreferences prefs;

	public ListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int freeCount) {
		super(context, data, resource, from, to);

		this.data = data;
		this.context = context;
		this.layoutId = resource;
		this.freeCount = freeCount;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.prefs = context.getSharedPreferences("poems", 0);
		this.loggedIn = this.prefs.getBoolean("logined", false);
		
		Map<String, Object> purchase = MyApplication.dbManager.queryConfigByType("purchase");
		if (purchase == null || purchase.size() == 0) {
			purchased = false;
		} else {
			purchased = true;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// content_id must parse as an integer, otherwise Integer.parseInt throws
		// NumberFormatException before the row is built.
		int intID = Integer.parseInt(data.get(position).get("content_id")
				.toString());

		itemHolder holder = null;
		if (convertView != null) {
			holder = (itemHolder) convertView.getTag();
		}
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new itemHolder();

			holder.initialized = true;
			holder.contentId = (TextView) convertView
					.findViewById(R.id.content_id);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			
			convertView.setTag(holder);
		}

		// Each row map needs non-null content_id, subject and author values, since toString is
		// called on them.
		holder.contentId.setText(data.get(position).get("content_id")
				.toString());
		holder.subject.setText(data.get(position).get("subject").toString());
		holder.author.setText(data.get(position).get("author").toString());
		
		// Logged out shows the lock on every row. Logged in: purchased rows and positions below 20
		// get the record icon, while positions 20 and up get the lock. A content_id found in
		// titleList switches any of these to the recorded icon. Example: position 22, unpurchased,
		// not recorded gives the lock.
		if (loggedIn) {
			if (purchased) {
				holder.status.setImageResource(R.drawable.poem_icon_record);
			} else if (position >= 20 ) {
				holder.status.setImageResource(R.drawable.poem_icon_lock);
			} else {
				holder.status.setImageResource(R.drawable.poem_icon_record);
			}
			
			if (MyApplication.titleList.contains(data.get(position).get("content_id")) ) {
				holder.status.setImageResource(R.drawable.poem_icon_recorded);
			}
		} else {
			holder.status.setImageResource(R.drawable.poem_icon_lock);
		}

		return convertView;
	}

	private static class itemHolder {
		TextView contentId;
		TextView subject;
		TextView author;
		ImageView status;
		boolean initialized = false;
	}
	
	/**
	 * True when purchased or the id is at most 20; for example, id 21 without a purchase gives
	 * false and id 20 gives true.
	 */
	private boolean isFree(int contentId) {
		return purchased || contentId <= 20;
	}
}
