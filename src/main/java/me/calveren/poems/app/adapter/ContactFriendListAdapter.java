/*
 * Builds the rows of a friend-finding list from a JSON object with two arrays: registered users
 * found in the phone's contacts, and plain contacts. The constructor flattens both into one items
 * list, registered users first, and records in friendCount where they end. getView uses that
 * boundary to draw either a follow row or an invite row. A follow toggle updates the item and its
 * icon at once, sends the request through the follow callback, and undoes both if the request
 * fails. The "poems" preferences supply the current user's mobile number and user id, used for
 * filtering rows and for reloads after a successful request.
 */
package me.calveren.poems.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.fragment.FindFriendSubPagerFragment;
import me.calveren.poems.app.support.FriendInvite;
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFriendListAdapter extends BaseAdapter{
    /**
     * Row data in display order: indexes below friendCount are registered users and the rest are
     * contacts to invite. getView reads it by position.
     */
    ArrayList<WeiboFriendListData> items = new ArrayList<WeiboFriendListData>();
    LayoutInflater inflater;
    Context context;
    int totalCount = 0;
    /**
     * Number of registered-user rows at the head of items; getView compares each position against
     * it.
     */
    int friendCount = 0;
    Activity activity;
    /**
     * Sends follow and unfollow requests; getView passes it the target user id, the wanted state
     * and a response handler.
     */
    FindFriendSubPagerFragment.OnChangeFollowAction followListener;

    /**
     * Example: 3 contactFriendjson entries, one of them the current user, give friendCount 2. Then
     * 5 contactjson entries with 2 marked alreadyFriend add 3 rows, so getCount is 5 and rows 2 to
     * 4 are invite rows.
     */
    public ContactFriendListAdapter(Activity activity, final Context context, JSONObject listData, FindFriendSubPagerFragment.OnChangeFollowAction followListener) {
        this.activity = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.followListener = followListener;

        // 拿到已经是自己好友的人数,添加到items
        if(listData.has("contactFriendjson")) {
            // If the array lookup itself fails, no friend rows are added and friendCount stays 0.
            try {
                for (int k = 0; k < listData.getJSONArray("contactFriendjson").length(); k++) {
                    WeiboFriendListData item = new WeiboFriendListData();
                    try {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("poems",
                                Context.MODE_PRIVATE);
                        String mobileNumber = sharedPreferences.getString("mobile_number", "");

                        // An entry whose userinfo mobile_number matches the number stored in
                        // preferences is the current user, so it is left out of the list.
                        if (mobileNumber.equals(listData.getJSONArray("contactFriendjson").getJSONObject(k).getJSONObject("userinfo").getString("mobile_number"))) {
                            continue;
                        }

                        // Only entries flagged hasInContact become rows. A missing userinfo, field
                        // or is_followed throws, and the catch below then skips just that entry.
                        if (listData.getJSONArray("contactFriendjson").getJSONObject(k).has("hasInContact")) {
                            item.setAvatar(listData.getJSONArray("contactFriendjson").getJSONObject(k).getJSONObject("userinfo").getString("avatar"));
                            item.setName(listData.getJSONArray("contactFriendjson").getJSONObject(k).getJSONObject("userinfo").getString("username"));
                            item.setUserId(listData.getJSONArray("contactFriendjson").getJSONObject(k).getJSONObject("userinfo").getString("user_id"));
                            // is_followed is compared as text, so only the string "true" marks the
                            // item as followed; any other value leaves it unfollowed.
                            if (listData.getJSONArray("contactFriendjson").getJSONObject(k).getString("is_followed").equals("true")) {
                                item.setFollowed(true);
                            } else {
                                item.setFollowed(false);
                            }
                        } else {
                            continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    this.items.add(item);
                }
                // Read after the loop, so skipped entries are not counted and the boundary matches
                // the rows actually added.
                this.friendCount = items.size();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 拿到通讯录的好友数目
        if(listData.has("contactjson")) {
            try {
                // Uses the raw array length, so contacts skipped below as alreadyFriend still
                // count toward totalCount. Example: 2 friends and 5 contacts give 7.
                totalCount = friendCount + listData.getJSONArray("contactjson").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                for (int i = 0; i < listData.getJSONArray("contactjson").length(); i++) {
                    WeiboFriendListData item = new WeiboFriendListData();
                    try {
                        // Contacts flagged alreadyFriend get no invite row. For the others, the
                        // phone number goes into the userId slot, and the invite row later reads
                        // it back from its hidden desc view.
                        if (listData.getJSONArray("contactjson").getJSONObject(i).has("alreadyFriend")) {
                            continue;
                        } else {
                            item.setName(listData.getJSONArray("contactjson").getJSONObject(i).getString("first_name"));
                            item.setUserId(listData.getJSONArray("contactjson").getJSONObject(i).getString("number"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing the passed view, so each row gets
        // its own holder and listeners.
        View itemView = inflater.inflate(R.layout.friend_list_item, null);

        final WeiboFriendViewHolder holder = new WeiboFriendViewHolder();
        itemView.setTag(holder);

        // Points the adapter-wide userAvatar field at this row's avatar view. The code below must
        // use it within this call, because the next getView call repoints it.
        ButterKnife.inject(this, itemView);

        // Registered friends come first; the remaining rows are contacts to invite.
        if (i < this.friendCount) {
            holder.name = bindText(itemView, R.id.friend_list_name, items.get(i).getName());
            // desc holds the user id but is hidden below; the follow request reads the id back
            // from it.
            holder.desc = bindText(itemView, R.id.friend_list_desc, items.get(i).getUserId());
            holder.followBtn = (ImageView) itemView.findViewById(R.id.friend_list_follow_btn);

            holder.desc.setVisibility(View.GONE);

            // If loading the avatar throws, the row falls back to the default user picture.
            try {
                FindListHelper.displayUserPic(items.get(i).getAvatar(), userAvatar, null);
            } catch (Exception e) {
                e.printStackTrace();
                userAvatar.setImageResource(R.drawable.find_friend_default_user_pic);
            }
            if (items.get(i).isFollowed()) {
                holder.followBtn.setImageResource(R.drawable.btn_followed_res);
            } else {
                holder.followBtn.setImageResource(R.drawable.btn_follow_res);
            }


            // Reads the item when clicked. If its id equals the stored user_id, the user tapped
            // their own row: the home screen opens on its user page and this activity finishes.
            // Otherwise the friend's page opens with name, picture, id and follow state.
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userName = items.get(i).getName();
                    String userPic = items.get(i).getAvatar();
                    String userId = items.get(i).getUserId();
                    boolean isFollowed = items.get(i).isFollowed();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("poems",
                            Context.MODE_PRIVATE);
                    if (sharedPreferences.getString("user_id", "").equals(userId)) {
                        Intent returnIntent = new Intent(context, TestHome.class);
                        returnIntent.putExtra("homeFragmentFlag", "home_menu_user");
                        activity.startActivityForResult(returnIntent, 0);
                        activity.finish();
                    } else {
                        Intent intent = new Intent(context, FriendsPageActivity.class);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("user_pic", userPic);
                        intent.putExtra("user_id", userId);
                        intent.putExtra("follow_status", isFollowed);
                        activity.startActivityForResult(intent, 0);
                    }
                }
            });

            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network, nothing changes and only a toast is shown.
                    if (MyUtils.isNetworkAvailable(context)) {
                        // Unfollowing needs confirmation in a dialog whose title includes the
                        // displayed name; following happens at once.
                        if (items.get(i).isFollowed()) {
                            final Dialog dialog = new Dialog(context, R.style.MyDialog);
                            dialog.setContentView(R.layout.friend_unfollow_dialog);

                            TextView cancel = (TextView) dialog.findViewById(R.id.friend_unfollow_cancel);
                            TextView confirm = (TextView) dialog.findViewById(R.id.friend_unfollow_confirm);
                            TextView title = (TextView) dialog.findViewById(R.id.friend_unfollow_title);
                            title.setText(String.format(context.getString(R.string.friend_unfollow_title), holder.name.getText().toString()));

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    // The item and icon switch before the request is sent, and
                                    // onFailure switches both back. The row therefore matches the
                                    // server only once the callback has run.
                                    items.get(i).setFollowed(false);
                                    holder.followBtn.setImageResource(R.drawable.btn_follow_res);

                                    followListener.followFriend(holder.desc.getText().toString(), false, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                            FindListHelper.loadFriendList(context, context.getSharedPreferences("poems",
                                                            Context.MODE_PRIVATE).getString("user_id", ""),
                                                    (FindFriendSubPagerFragment) null, 1);
                                            FindFriendControl.loadUserProfile(context, context.getSharedPreferences("poems",
                                                    Context.MODE_PRIVATE).getString("user_id", ""), null);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                            holder.followBtn.setImageResource(R.drawable.btn_followed_res);
                                            items.get(i).setFollowed(true);
                                        }
                                    });

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                        } else {
                            // Same optimistic pattern as unfollow, the other way round: marked
                            // followed now, and reverted with a toast if the request fails.
                            items.get(i).setFollowed(true);
                            holder.followBtn.setImageResource(R.drawable.btn_followed_res);

                            followListener.followFriend(holder.desc.getText().toString(), true, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    FindListHelper.loadFriendList(context, context.getSharedPreferences("poems",
                                                    Context.MODE_PRIVATE).getString("user_id", ""),
                                            (FindFriendSubPagerFragment) null, 1);
                                    FindFriendControl.loadUserProfile(context, context.getSharedPreferences("poems",
                                            Context.MODE_PRIVATE).getString("user_id", ""), null);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                    Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                    items.get(i).setFollowed(false);
                                    holder.followBtn.setImageResource(R.drawable.btn_follow_res);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            // Invite rows have no avatar handling or follow state; the hidden desc holds the
            // contact's phone number set in the constructor.
            holder.name = bindText(itemView, R.id.friend_list_name, items.get(i).getName());
            holder.desc = bindText(itemView, R.id.friend_list_desc, items.get(i).getUserId());
            holder.followBtn = (ImageView) itemView.findViewById(R.id.friend_list_follow_btn);

            holder.followBtn.setImageResource(R.drawable.btn_invite_res);
            holder.desc.setVisibility(View.GONE);

            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The number comes from the row's hidden desc view, not from items.
                    FriendInvite.sendInviteSms(context, holder.desc.getText().toString());
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            holder.desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        return itemView;
    }

    @InjectView(R.id.friend_list_avatar)
    ImageView userAvatar;

    /**
     * Looks up a TextView in the row, sets its text and returns it so the caller can keep it in
     * the holder.
     */
    private TextView bindText(View view, int id, String text) {
        TextView tv = (TextView) view.findViewById(id);
        tv.setText(text);
        return tv;
    }
}
