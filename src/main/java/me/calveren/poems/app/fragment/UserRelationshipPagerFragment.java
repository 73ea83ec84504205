/*
 * Shows a list of users built from a JSON array passed in the fragment's arguments. The arguments
 * carry a notMe flag and either a "follow" or a "followee" JSON string; "follow" is checked first.
 * The chosen array goes to a RelationshipListAdapter together with the stored user id and the host
 * activity as the follow-change listener. With neither key, only a network-unavailable toast
 * appears and the list stays empty.
 */
package me.calveren.poems.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import me.calveren.poems.app.R;
import me.calveren.poems.app.adapter.RelationshipListAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class UserRelationshipPagerFragment extends Fragment {
    private String userId;
    RelationshipListAdapter listAdapter;
    /**
     * Set in onAttach from the host activity; it stays null when the activity does not implement
     * OnChangeFollowActionR, because the failed cast is only logged.
     */
    OnChangeFollowActionR followListener;
    @InjectView(R.id.relationship_list)
    ListView relationshipList;
    private Boolean notMe = false;


    public Fragment createFindFriendPage() {
        Fragment child = new FindFriendSubPagerFragment();
        return child;
    }
    /**
     * Implemented by the host to follow or unfollow idToFollow on behalf of uId, with the result
     * reported to the given HTTP response handler.
     */
    public interface OnChangeFollowActionR
    {
        void onChangeFollow(String uId, String idToFollow, Boolean follow,AsyncHttpResponseHandler handler);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            followListener = (OnChangeFollowActionR) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_relationship_sub_page, container, false);
        ButterKnife.inject(this, view);
        // Current user id from the "poems" preferences, or an empty string when none is stored.
        userId = getActivity().getSharedPreferences("poems", Context.MODE_PRIVATE).getString("user_id", "");
        Bundle b = getArguments();
        // The arguments must not be null here; notMe is false when the key is absent.
        notMe = b.getBoolean("notMe");
        if (b.containsKey("follow")) {
            try {
                // Malformed JSON is only logged, and the list is left without an adapter.
                JSONArray follow = new JSONArray(getArguments().getString("follow"));
                listAdapter = new RelationshipListAdapter(this.getActivity(), this.getActivity(),follow, notMe, userId, followListener);
                relationshipList.setAdapter(listAdapter);
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else if (b.containsKey("followee")) {
            //建立关注对象列表
            try {
                JSONArray followee = new JSONArray(getArguments().getString("followee"));
                listAdapter = new RelationshipListAdapter(this.getActivity(), this.getActivity(),followee, notMe, userId, followListener);
                relationshipList.setAdapter(listAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(getActivity(),"网络连接不可用，请检查后重试",Toast.LENGTH_SHORT).show();
        }
        return view;
    }

}
