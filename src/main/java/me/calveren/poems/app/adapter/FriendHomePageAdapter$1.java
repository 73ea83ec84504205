package me.calveren.poems.app.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import me.calveren.poems.app.entity.HomePageRecord;

class FriendHomePageAdapter$1 extends Handler {
	final FriendHomePageAdapter adapter;
	final List records;

	@Override
	public void handleMessage(Message msg)
	{
		// what 1 reports a finished delete. what 2 reports a visibility change, where arg1 0 means
		// now hidden and arg2 is the row index.
		switch (msg.what) {
			case 1:
				Toast.makeText(adapter.context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (msg.arg1 == 0) {
					((HomePageRecord)records.get(msg.arg2)).hidden = true;
					Toast.makeText(adapter.context, "已转换为仅自己可见", Toast.LENGTH_SHORT).show();
				} else {
					((HomePageRecord)records.get(msg.arg2)).hidden = false;
					Toast.makeText(adapter.context, "已转换为所有人可见", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
		}
	}

	FriendHomePageAdapter$1(FriendHomePageAdapter adapter, List list) {
		this.adapter = adapter;
		records = list;
	}
}
