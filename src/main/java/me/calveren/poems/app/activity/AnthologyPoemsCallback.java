/*
 * Handles the server reply for an anthology's poems. It drops poems whose publish time has not yet
 * passed, sorts the rest newest first, and stores them through dbManager. It then pushes them into
 * the activity's count text, its poems list, and either the dated or the undated adapter, chosen
 * by isDailyList. A missing or empty linked list leaves the screen unchanged.
 */
package me.calveren.poems.app.activity;

import java.util.Collections;
import java.util.Iterator;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.model.AnthologyObject;
import me.calveren.poems.app.model.Poem;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class AnthologyPoemsCallback implements Callback {
	final AnthologyActivity activity;
	final boolean isDailyList;

	AnthologyPoemsCallback(AnthologyActivity activity, boolean isDailyList) {
		this.activity = activity;
		this.isDailyList = isDailyList;
	}

	@Override
	public void success(Object o, Response response) {
		AnthologyObject anthologyObj = (AnthologyObject) o;
		
		if (null == anthologyObj.linked || anthologyObj.linked.poems.size() == 0) {
			return;
		}
		
		//去除尚未到发布时间的诗
		for(Iterator<Poem> ite = anthologyObj.linked.poems.iterator(); ite.hasNext(); ) {
			// A poem published at exactly the current millisecond is also removed, because the
			// test is >=.
			if(ite.next().publish_time >= System.currentTimeMillis())
				ite.remove();
		}
		
		// 排序
		Collections.sort(anthologyObj.linked.poems,
				new PublishTimeComparator(this));
		
		// 本地持久化
		MyApplication.dbManager.insertPoems(anthologyObj.linked.poems);

		// 适配器刷新
		activity.poemCount
				.setText("共" + anthologyObj.linked.poems.size() + "首");
		// ItemClickListener later passes this same list to TestHome, so it has to stay in the
		// adapter's order.
		activity.poems = anthologyObj.linked.poems;
		if (isDailyList) {
			activity.dailyAdapter.setPoems(anthologyObj.linked.poems);
			activity.dailyAdapter.notifyDataSetChanged();
		} else {
			activity.noDateAdapter.setPoems(anthologyObj.linked.poems);
			activity.noDateAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		System.out.println();
	}
}
