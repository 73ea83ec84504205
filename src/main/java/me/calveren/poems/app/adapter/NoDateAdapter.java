/*
 * Shows a list of Poem objects in list_item rows with content id, subject, author and a status
 * icon. The list starts empty, so getCount is zero until setPoems supplies one. Purchase state is
 * read once from the config table in the constructor, while MyApplication.initialized and
 * titleList are checked on every getView. Row views are reused through a ButterKnife-bound
 * ViewHolder kept in each view's tag.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.model.Poem;

public class NoDateAdapter extends BaseAdapter {
	private Context context;
	private List<Poem> poems = new ArrayList<Poem>();
	private LayoutInflater inflater;
	private boolean purchased;

	public NoDateAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		Map<String, Object> purchase = MyApplication.dbManager.queryConfigByType("purchase");
		if (purchase == null || purchase.size() == 0) {
			purchased = false;
		} else {
			purchased = true;
		}
	}

	@Override
	public int getCount() {
		int count = poems.size();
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
	
	/**
	 * Keeps the given list object itself. Nothing here notifies observers, so a list already on
	 * screen refreshes only after notifyDataSetChanged. A null list makes getCount throw.
	 */
	public void setPoems(List<Poem> poems) {
		this.poems = poems;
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

	private static class itemHolder {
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
		// content_id is turned into a string by concatenation, and that same string form is what
		// titleList is searched for below.
		holder.contentId.setText("" + poems.get(position).content_id);
		holder.subject.setText(poems.get(position).subject);
		holder.author.setText(poems.get(position).author);
		
		// Each branch sets visibility explicitly, since a reused view keeps the last row's state.
		// Unpurchased rows at position 20 and above get the lock, and a titleList match shows the
		// record icon instead.
		if (MyApplication.initialized) {
			if (purchased) {
				holder.status.setVisibility(View.INVISIBLE);
			} else if (position >= 20 ) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.anthology_lock);
			} else {
				holder.status.setVisibility(View.INVISIBLE);
			} 
			
			if (MyApplication.titleList.contains("" + poems.get(position).content_id) ) {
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
