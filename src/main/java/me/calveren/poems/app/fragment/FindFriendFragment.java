/*
 * Hosts the find-friend screen: a close button that reports to the host activity, and a child
 * FindFriendMainFragment that reports tab choices back through switchTab. onCreateView checks the
 * activity's intent for a "findfriend" extra. If it is there, the close icon changes, the case is
 * recorded, and the extra is removed, so a later view creation treats the screen as opened the
 * normal way. closeThis sends code 8 in that case and code 3 otherwise, and onPause sends code 7.
 */
package me.calveren.poems.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import me.calveren.poems.app.R;
import me.calveren.poems.app.activity.FindFriendListActivity;
import me.calveren.poems.app.activity.RecommendedActivity;

public class FindFriendFragment extends BaseFragment implements
		FindFriendMainFragment.OnChangeToSubFragment {

	private Bundle args;
	@InjectView(R.id.find_friend_close) ImageView findFriendClose;

	/**
	 * Set only in onCreateView, when the intent carries "findfriend"; it decides which code
	 * closeThis sends.
	 */
	private boolean fromFindFriendIntent = false;

	@OnClick(R.id.find_friend_close)
	public void closeThis() {
		if (fromFindFriendIntent) {
			listener.onPageAction(8);
		} else {
			listener.onPageAction(3);
		}
	}

	public static FindFriendFragment newInstance() {
		FindFriendFragment fragment = new FindFriendFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			args = getArguments();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.find_friend_view, null);
		ButterKnife.inject(this, rootView);

		if (getActivity().getIntent().hasExtra("findfriend")) {
			findFriendClose.setImageResource(R.drawable.nav_close);
			fromFindFriendIntent = true;
			// With the extra removed, the next view creation from the same intent takes the normal
			// path.
			getActivity().getIntent().removeExtra("findfriend");
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getActivity().getSharedPreferences("poems",
				Context.MODE_PRIVATE).getString("user_id", "");
		// The child is added only on first creation; after a restore the child fragment manager
		// brings back its own fragments.
		if ((getActivity().findViewById(R.id.find_friend_fragment_container) != null)
				&& (savedInstanceState == null)) {
			FindFriendMainFragment firstFragment = new FindFriendMainFragment();
			// The child reports tab choices back through this field into switchTab.
			firstFragment.subFragmentListener = this;

			getChildFragmentManager().beginTransaction()
					.add(R.id.find_friend_fragment_container, firstFragment)
					.commit();
		}
	}

	@Override
	public void switchTab(int position) {
		switch (position) {
			case 0:
				startActivity(new Intent(getActivity(), RecommendedActivity.class));
				break;
			default:
				Intent friendListIntent = new Intent(getActivity(), FindFriendListActivity.class);
				// Position 0 opens the recommendations, and any other position p opens the friend
				// list at page p - 1, so position 3 opens page 2.
				friendListIntent.putExtra("page", position - 1);
				startActivity(friendListIntent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		listener.onPageAction(7);
	}
}
