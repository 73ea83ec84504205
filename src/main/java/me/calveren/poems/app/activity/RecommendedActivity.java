/*
 * Builds a list screen from locally stored JSON. onCreate inflates the layout, binds the views,
 * reads the stored value and hands the parsed array to a FriendListAdapter. The return button
 * closes the screen.
 */
package me.calveren.poems.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.adapter.FriendListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the friend entries stored as a JSON array in the local record ("star_list", "star_list").
 */
public class RecommendedActivity extends Activity {

    @InjectView(R.id.recommended_view_return)
    ImageView recommendedReturn;
    @InjectView(R.id.recommended_all_list)
    ListView recommendedList;
    @OnClick(R.id.recommended_view_return)
    public void onReturnClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_recommended_all_view);
        // Injection must follow setContentView so the list view exists before an adapter is set on
        // it.
        ButterKnife.inject(this);

        // The record's "value" entry must be a JSON array string. If parsing fails, the stack
        // trace is printed and the list gets no adapter, so it stays empty.
        String starData = MyApplication.dbManager.queryConfig("star_list","star_list").get("value").toString();
        try {
            JSONArray array = new JSONArray(starData);
            FriendListAdapter listAdapter = new FriendListAdapter(this,this,array);
            recommendedList.setAdapter(listAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
