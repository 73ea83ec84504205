/*
 * Opens TestHome for a tapped poem row in AnthologyActivity's list, with needBack set for every
 * row. Kids lists pass otherRecord. Dated and undated lists pass the whole poems list and the
 * tapped index, and undated lists also add the nodate flag.
 */
package me.calveren.poems.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.TestHome;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final AnthologyActivity activity;

	ItemClickListener(AnthologyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			return;
		}
		Intent intent = new Intent(activity, TestHome.class);
		if (activity.isKidsPoem) {
			// otherRecord is the row's content_id minus one: position 3 reads poemRows entry 2,
			// and a content_id of 5 gives 4.
			intent.putExtra(
					"otherRecord",
					Integer.parseInt(MyApplication.poemRows
							.get(position - 1).get("content_id").toString()) - 1);
		} else {
			intent.putParcelableArrayListExtra(
					"circlePoems", activity.poems);
			intent.putExtra("position",
					position - 1);
		}
		if (activity.noDate) {
			intent.putParcelableArrayListExtra(
					"circlePoems", activity.poems);
			intent.putExtra("position",
					position - 1);
			intent.putExtra("nodate", true);
		}
		intent.putExtra("needBack", true);
		activity.startActivity(intent);
	}
}
