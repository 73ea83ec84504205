/*
 * Builds a list of user rows from a JSON array and drives follow and unfollow from each row's
 * button. The constructor turns each JSON object into a RelationshipListData, in reverse order.
 * getView inflates a fresh row and binds the name, the hidden user id, the avatar and an author
 * star. It then picks the button image from the row's status string, using one of two rule sets
 * chosen by followerMode. Click handlers update that same RelationshipListData in place and pass
 * the change to followActionListener with an HTTP response handler, so a later rebind of the row
 * shows the new status. Tapping the avatar opens either the home screen or another user's page.
 */
package me.calveren.poems.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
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

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.fragment.UserRelationshipPagerFragment;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter for a list of users, each with a follow button. It has two sets of status rules, picked
 * by followerMode. It keeps a per-row status and followed flag that click handlers update in place.
 */
public class RelationshipListAdapter extends BaseAdapter {
    Context context;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Rows in display order, filled by the constructor; getView and every click handler index this
     * list by the position bound to the row.
     */
    ArrayList<RelationshipListData> items = new ArrayList<RelationshipListData>();
    /**
     * Injected by ButterKnife.inject in getView, so it points at the avatar of the row most
     * recently bound, not at one fixed view.
     */
    @InjectView(R.id.friend_list_avatar)
    ImageView userAvatar;
    /**
     * Rows whose user_id equals this value are marked as myself, and the value is sent as the
     * first argument of every onChangeFollow call.
     */
    String userId;
    /**
     * Like userAvatar, re-injected on every getView call, so it refers to the star of the row
     * being bound.
     */
    @InjectView(R.id.star)
    ImageView star;
    /**
     * Unboxed in getView, so a null value would throw NullPointerException there. True selects the
     * rule set that handles only none, follow and follow_both.
     */
    Boolean followerMode;
    UserRelationshipPagerFragment.OnChangeFollowActionR followActionListener;

    /**
     * Reads each entry with getString, which throws JSONException when a key is missing. Such an
     * entry is logged and skipped, so items can be shorter than posts.
     */
    public RelationshipListAdapter(Activity activity, Context context, JSONArray posts, Boolean followerMode, String userId
    , UserRelationshipPagerFragment.OnChangeFollowActionR followActionListener) {
        this.activity = activity;
        this.userId = userId;
        this.followerMode = followerMode;
        this.followActionListener = followActionListener;
        // Walks from the last index down, so the list shows the JSON array reversed: posts [A, B,
        // C] gives items [C, B, A].
        for (int i = posts.length() - 1; i >= 0; i--) {
            RelationshipListData rlData = new RelationshipListData();
            try {
                // The myself flag later hides the follow button, so a user gets no follow action
                // on their own row.
                if (posts.getJSONObject(i).getString("user_id").equals(userId)) {
                    rlData.setMyself(true);
                }else {
                    rlData.setMyself(false);
                }
                rlData.setUserId(posts.getJSONObject(i).getString("user_id"));
                rlData.setName(posts.getJSONObject(i).getString("username"));
                rlData.setAvatar(posts.getJSONObject(i).getString("avatar"));
                // The status string is the only input the bind rules use to choose the button
                // image and the followed flag.
                rlData.setStatus(posts.getJSONObject(i).getString("followStatus"));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            items.add(rlData);
        }
        // The inflater is built from this context, so context must be non-null before getView is
        // first called.
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final RelationshipViewHolder holder;
        // A new row view is inflated on every call and the recycled view argument is dropped, so
        // each bind starts from the layout's default visibility and images.
        view = inflater.inflate(R.layout.friend_list_item, null);
        // Injection targets the adapter's own fields, replacing userAvatar and star with this
        // row's views before they are used below.
        ButterKnife.inject(this, view);
        // The holder is set as the view's tag, but the click listeners below reach it through the
        // final local variable they capture.
        holder = new RelationshipViewHolder();
        view.setTag(holder);
        holder.name = this.bindText(view, R.id.friend_list_name, items.get(position).getName());
        // the hidden desc view carries the user id sent with follow actions
        holder.desc = this.bindText(view, R.id.friend_list_desc, items.get(position).getUserId());
        holder.desc.setVisibility(View.GONE);
        holder.followBtn = (ImageView) view.findViewById(R.id.friend_list_follow_btn);

        // If loading the avatar throws, the bundled default picture is shown instead.
        try {
            FindListHelper.displayUserPic(items.get(position).getAvatar(), userAvatar, null);
        } catch (Exception e) {
            e.printStackTrace();
            userAvatar.setImageResource(R.drawable.find_friend_default_user_pic);
        }
        // The star is only ever switched on; rows of users missing from authorList keep the
        // layout's default visibility.
        if (MyApplication.authorList.contains(items.get(position).getUserId())) {
            star.setVisibility(View.VISIBLE);
        }
        // Only the button is hidden; its listener is still attached below.
        if (items.get(position).isMyself()) {
            holder.followBtn.setVisibility(View.GONE);
        }

        // Each bind derives followed again from the stored status. A status outside the listed
        // strings leaves the layout's image in place and does not touch followed.
        if (followerMode) {
            if (items.get(position).getStatus().equals("none")) {
                holder.followBtn.setImageResource(R.drawable.btn_follow_res);
                items.get(position).setFollowed(false);
            } else if (items.get(position).getStatus().equals("follow")) {
                holder.followBtn.setImageResource(R.drawable.btn_followed_res);
                items.get(position).setFollowed(true);
            } else if (items.get(position).getStatus().equals("follow_both")) {
                holder.followBtn.setImageResource(R.drawable.btn_huxiang_res);
                items.get(position).setFollowed(true);
            }

            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status is read at tap time, so it reflects any change made by earlier taps
                    // on this row.
                    String status = items.get(position).getStatus();
                    if (status.equals("follow")
                            || status.equals("follow_both")) {
                        // Unfollowing asks for confirmation first; the dialog title is formatted
                        // with the name shown in this row.
                        final Dialog unfollowDialog = new Dialog(context, R.style.MyDialog);
                        unfollowDialog.setContentView(R.layout.friend_unfollow_dialog);
                        TextView cancelBtn = (TextView) unfollowDialog.findViewById(R.id.friend_unfollow_cancel);
                        TextView confirmBtn = (TextView) unfollowDialog.findViewById(R.id.friend_unfollow_confirm);
                        TextView title = (TextView) unfollowDialog.findViewById(R.id.friend_unfollow_title);
                        title.setText(String.format(context.getString(R.string.friend_unfollow_title), holder.name.getText().toString()));
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                unfollowDialog.dismiss();
                            }
                        });
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // State and image change before the request is sent, and a failure
                                // only shows a toast. In this mode a mutual follow_both also drops
                                // straight to none.
                                items.get(position).setStatus("none");
                                items.get(position).setFollowed(false);
                                holder.followBtn.setImageResource(R.drawable.btn_follow_res);
                                followActionListener.onChangeFollow(userId, holder.desc.getText().toString(), false,
                                        new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                unfollowDialog.dismiss();
                            }
                        });
                        unfollowDialog.show();
                    } else {
                        // Status becomes follow before the request goes out, so a second tap while
                        // the request runs takes the unfollow dialog branch.
                        items.get(position).setStatus("follow");
                        // followed was set from the status when the row was bound. A row bound as
                        // "none" is not followed, so this sends true, a follow request.
                        followActionListener.onChangeFollow(userId, holder.desc.getText().toString(), !items.get(position).isFollowed(),
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        // The button image switches to followed only once the
                                        // server call succeeds.
                                        holder.followBtn.setImageResource(R.drawable.btn_followed_res);
                                        items.get(position).setStatus("follow");
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });
        } else {
            // Here followee (only the other user follows) gets the follow image. followee_both
            // gets the mutual image with the button disabled, so it cannot be tapped.
            if (items.get(position).getStatus().equals("followee") || items.get(position).getStatus().equals("none")) {
                holder.followBtn.setImageResource(R.drawable.btn_follow_res);
                items.get(position).setFollowed(false);
            } else if (items.get(position).getStatus().equals("follow")) {
                holder.followBtn.setImageResource(R.drawable.btn_followed_res);
                items.get(position).setFollowed(true);
            } else if (items.get(position).getStatus().equals("follow_both")) {
                holder.followBtn.setImageResource(R.drawable.btn_huxiang_res);
                items.get(position).setFollowed(true);
            } else if (items.get(position).getStatus().equals("followee_both")) {
                holder.followBtn.setImageResource(R.drawable.btn_huxiang_res);
                holder.followBtn.setEnabled(false);
            }

            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyUtils.isNetworkAvailable(context)) {
                        // Captured as final so the confirm handler maps from the status seen when
                        // the dialog opened, not from any later value.
                        final String status = items.get(position).getStatus();
                        if (status.equals("follow")
                                || status.equals("follow_both")) {
                            final Dialog unfollowDialog = new Dialog(context, R.style.MyDialog);
                            unfollowDialog.setContentView(R.layout.friend_unfollow_dialog);
                            TextView cancelBtn = (TextView) unfollowDialog.findViewById(R.id.friend_unfollow_cancel);
                            TextView confirmBtn = (TextView) unfollowDialog.findViewById(R.id.friend_unfollow_confirm);
                            TextView title = (TextView) unfollowDialog.findViewById(R.id.friend_unfollow_title);
                            title.setText(String.format(context.getString(R.string.friend_unfollow_title), holder.name.getText().toString()));
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    unfollowDialog.dismiss();
                                }
                            });
                            confirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Unfollowing keeps the other direction. For example, follow
                                    // becomes none, while follow_both becomes followee, so the
                                    // next bind shows the follow image in both cases.
                                    if (status.equals("follow")) {
                                        items.get(position).setStatus("none");
                                    } else if (status.equals("follow_both")) {
                                        items.get(position).setStatus("followee");
                                    }
                                    items.get(position).setFollowed(false);
                                    holder.followBtn.setImageResource(R.drawable.btn_follow_res);
                                    // false marks this as an unfollow; the hidden desc text
                                    // supplies the id of the target user.
                                    followActionListener.onChangeFollow(userId, holder.desc.getText().toString(), false,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                                }

                                                @Override
                                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                                    Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                    unfollowDialog.dismiss();
                                }
                            });
                            unfollowDialog.show();
                        } else {
                            // A follow back is mutual ("followee" becomes "follow_both"); any other
                            // follow is one-way ("follow").
                            items.get(position).setStatus(status.equals("followee") ? "follow_both" : "follow");
                            // Sends the inverse of isFollowed. For a row bound as followee or
                            // none, followed is false, so this sends true, a follow request. The
                            // image changes only in onSuccess.
                            followActionListener.onChangeFollow(userId, holder.desc.getText().toString(), !items.get(position).isFollowed(),
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                            holder.followBtn.setImageResource(R.drawable.btn_followed_res);
                                            // Writes again the status that was already set before
                                            // the request, using the status captured at tap time.
                                            items.get(position).setStatus(status.equals("followee") ? "follow_both" : "follow");
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                            Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    } else {
                        items.get(position).setStatus("follow_both");
                        followActionListener.onChangeFollow(userId, holder.desc.getText().toString(), !items.get(position).isFollowed(),
                                new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                        holder.followBtn.setImageResource(R.drawable.btn_followed_res);
                                        items.get(position).setStatus("follow_both");
                                        Log.d("jsonaction", new String(bytes));
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                        Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }
            });

        }

        // The listener goes on the avatar injected for this row during this call and reads the
        // row's data by position when tapped.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = items.get(position).getUserId();
                String pic = items.get(position).getAvatar();
                String name = items.get(position).getName();
                openProfile(id, name, pic);
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    /**
     * Compares the clicked id with the user_id stored in the private "poems" preferences. For the
     * current user it opens TestHome on the user menu; for anyone else it opens
     * FriendsPageActivity with the row's name, picture and id and a follow_status of false.
     */
    private void openProfile(String userId, String name, String pic) {
        SharedPreferences pref = activity.getSharedPreferences("poems", 0);
        String myId;
        myId = pref.getString("user_id", "");
        if (myId.equals(userId)) {
            Intent i = new Intent(activity, TestHome.class);
            i.putExtra("homeFragmentFlag", "home_menu_user");
            activity.startActivityForResult(i, 0);
            // The current activity is closed once the home screen has been started, so returning
            // does not come back to this list.
            activity.finish();
        } else {
            Intent i = new Intent(activity, FriendsPageActivity.class);
            i.putExtra("user_name", name);
            i.putExtra("user_pic", pic);
            i.putExtra("user_id", userId);
            i.putExtra("follow_status", false);
            activity.startActivityForResult(i, 0);
        }


    }

    /**
     * Finds the TextView under v, sets its text and returns it so getView can keep it in the
     * holder. A missing id makes findViewById return null and setText throw.
     */
    private TextView bindText(View v, int id, String text) {
        TextView textView;
        textView = (TextView) v.findViewById(id);
        textView.setText(text);
        return textView;
    }
}
