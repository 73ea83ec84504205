/*
 * Hosts the find-friend menu: onCreate adds a FindFriendMainFragment to the container, and the
 * fragment calls switchTab through OnChangeToSubFragment to open either the recommended list or
 * one tab of FindFriendListActivity. The back image finishes the screen.
 */
package me.calveren.poems.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import me.calveren.poems.app.R;
import me.calveren.poems.app.fragment.FindFriendMainFragment;

public class FindFriendActivity extends FragmentActivity implements View.OnClickListener, FindFriendMainFragment.OnChangeToSubFragment {

    private Bundle savedState;
	private ImageView backButton;
    private boolean fragmentShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_friend_find_friend);

		backButton = (ImageView) findViewById(R.id.good_friend_find_back);
		backButton.setOnClickListener(this);

		SharedPreferences settings = getSharedPreferences("poems", Context.MODE_PRIVATE);
        String userId = settings.getString("user_id", "");

		if (findViewById(R.id.good_friend_fragment_container) != null) {
			// After recreation the fragment manager restores the earlier fragment, so adding
			// another would stack a second copy in the container.
			if (savedInstanceState != null) {
				return;
			}

			FindFriendMainFragment findFriend = new FindFriendMainFragment();
            findFriend.attachActivity(this);
			getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.good_friend_fragment_container, findFriend)
                    .commit();
		}
	}

	@Override
	public void switchTab(int page){
		// Page 0 opens RecommendedActivity; any other page opens the list screen at page minus
		// one, so page 1 opens the weibo tab (0) and page 2 opens the contact tab (1).
		switch(page){
			case 0:
				startActivity(new Intent(FindFriendActivity.this, RecommendedActivity.class));
				break;
			default:
				Intent intent = new Intent(FindFriendActivity.this, FindFriendListActivity.class);
				intent.putExtra("page", page - 1);
				startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
        // Only the back button is registered with this listener, and a click on it closes the
        // screen.
        switch(v.getId()){
            case R.id.good_friend_find_back:
            {
                finish();
            }
        }
	}
}
