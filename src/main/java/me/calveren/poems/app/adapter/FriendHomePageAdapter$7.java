package me.calveren.poems.app.adapter;

import android.app.Dialog;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import me.calveren.poems.app.UserHelper;
import me.calveren.poems.app.entity.HomePageRecord;

class FriendHomePageAdapter$7 implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		MobclickAgent.onEvent(adapter.context, "RECORD_DELETE");

		// Both branches start the server delete. Local records additionally lose their database
		// row.
		if (((HomePageRecord) adapter.homePageRecords.get(position)).isLocal) {
			(new FriendHomePageAdapter$7$1(this, (HomePageRecord) adapter.homePageRecords.get(position))).start();

			UserHelper.deleteRecord(adapter.userKey, recordId, adapter.refreshHandler, position);


		} else {
			UserHelper.deleteRecord(adapter.userKey, recordId, adapter.refreshHandler, position);
		}

		// Runs after the tasks are started, so the position they received is the index before
		// removal.
		adapter.homePageRecords.remove(position);


		adapter.notifyDataSetChanged();
		// optionDialog must already be set by showVisibilityDialog, or this dereferences null.
		adapter.optionDialog.dismiss();
		dialog.dismiss();
	}


	final FriendHomePageAdapter adapter;
	final Dialog dialog;
	final int position;
	final String recordId;


	FriendHomePageAdapter$7(FriendHomePageAdapter adapter, int i, String s, Dialog dialog) {
		this.adapter = adapter;
		position = i;
		recordId = s;
		this.dialog = dialog;
	}
}
