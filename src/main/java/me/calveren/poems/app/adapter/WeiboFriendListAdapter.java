/*
 * Builds a list of Weibo contacts from a JSON object and renders each one as a row with an avatar,
 * a name and an action button. The constructor puts registered friends first and unregistered
 * contacts after them in one list, and friendCount marks the boundary between the two. Rows below
 * that boundary get follow or unfollow actions and open a profile, while rows at or past it get an
 * invite button. A follow change is applied to the item and the button image at once and then sent
 * through the follow listener. It is rolled back if the request fails, and on success the friend
 * list and the user's profile are reloaded.
 */
package me.calveren.poems.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import me.calveren.poems.app.utils.FindFriendControl;
import me.calveren.poems.app.utils.FindListHelper;
import me.calveren.poems.app.utils.MyUtils;

import org.apache.http.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFriendListAdapter extends BaseAdapter {

	/**
	 * Set to friendCount plus the raw length of the unregistered array, which includes entries
	 * that are skipped later.
	 */
	int totalCount = 0;
	/**
	 * Number of registered-friend items that parsed; getView uses it to split follow rows from
	 * invite rows.
	 */
	int friendCount = 0;
	Activity activity;
	ArrayList<WeiboFriendListData> items = new ArrayList<WeiboFriendListData>();
	LayoutInflater inflater;
	Context context;
	FindFriendSubPagerFragment.OnChangeFollowAction followListener;
	FindFriendSubPagerFragment.OnInviteWeiboFriend inviteListener;
	/**
	 * ButterKnife.inject rebinds these on every getView call, so they point at the views of the
	 * row built most recently.
	 */
	@InjectView(R.id.friend_list_avatar) ImageView userAvatar;
	@InjectView(R.id.friend_list_follow_btn) ImageView followBtn;
	

	public WeiboFriendListAdapter(Activity activity, Context context, JSONObject weibo, FindFriendSubPagerFragment.OnChangeFollowAction changeListener, FindFriendSubPagerFragment.OnInviteWeiboFriend inviteListener) {
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.followListener = changeListener;
		this.inviteListener = inviteListener;
		
		int i;
		//微博好友列表部分
		if (weibo.has("weiboFriendjson")) {
			try {
			// Each friend entry needs userinfo.avatar, userinfo.username, userinfo.user_id and
			// is_followed; a missing key throws, and the inner catch skips only that entry.
			for (i = 0; i < weibo.getJSONArray("weiboFriendjson").length(); i++) {
				WeiboFriendListData item = new WeiboFriendListData();
				try {
				item.setAvatar(weibo.getJSONArray("weiboFriendjson").getJSONObject(i).getJSONObject("userinfo").getString("avatar"));
				item.setName(weibo.getJSONArray("weiboFriendjson").getJSONObject(i).getJSONObject("userinfo").getString("username"));
				item.setUserId(weibo.getJSONArray("weiboFriendjson").getJSONObject(i).getJSONObject("userinfo").getString("user_id"));
				
				
					// Only the exact string "true" counts as followed; any other value leaves the
					// item unfollowed.
					if (weibo.getJSONArray("weiboFriendjson").getJSONObject(i).getString("is_followed").equals("true")) {
						item.setFollowed(true);
					} else {
						item.setFollowed(false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				items.add(item);
			}
			// Counted after the loop, so skipped entries don't shift the boundary. For example,
			// with 3 friend entries of which one fails, friendCount is 2 and the first
			// unregistered contact lands at position 2.
			friendCount = items.size();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//微博未注册部分
		if (weibo.has("weibojson")) {
			try {
				totalCount = friendCount + weibo.getJSONArray("weibojson").length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				for (i = 0; i < weibo.getJSONArray("weibojson").length(); i++) {
					WeiboFriendListData item = new WeiboFriendListData();
					try {
						// Entries that carry an alreadyFriend key are skipped entirely.
						if (weibo.getJSONArray("weibojson").getJSONObject(i).has("alreadyFriend")) {
							continue;
						} else {
							item.setAvatar(weibo.getJSONArray("weibojson").getJSONObject(i).getString("profile_image_url"));
							item.setName(weibo.getJSONArray("weibojson").getJSONObject(i).getString("name"));
							// Unregistered contacts use fid as their id; their followed state is
							// not set here.
							item.setUserId(weibo.getJSONArray("weibojson").getJSONObject(i).getString("fid"));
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
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so the holder tag set
		// here is not read back in this method.
		View view = inflater.inflate(R.layout.friend_list_item, null);
		final WeiboFriendViewHolder holder = new WeiboFriendViewHolder();
		view.setTag(holder);
		// Points the adapter's userAvatar and followBtn fields at this row's views; the avatar
		// code below depends on this.
		ButterKnife.inject(this, view);

	
		holder.name = bindText(view, R.id.friend_list_name, items.get(position).getName());
		// The user id goes into the desc view, which is hidden below but is still read by the
		// follow handlers as the target id.
		holder.desc = bindText(view, R.id.friend_list_desc, items.get(position).getUserId());
		holder.followBtn = (ImageView) view.findViewById(R.id.friend_list_follow_btn);
		// Rows past the friend section are unregistered contacts, so they get the invite image
		// instead.
		if (position >= friendCount) {
			holder.followBtn.setImageResource(R.drawable.btn_invite_res);
		}
		holder.desc.setVisibility(View.GONE);
		
				try {
					// If loading the avatar throws, the default picture is shown instead.
					FindListHelper.displayUserPic(items.get(position).getAvatar(), userAvatar, null);
				} catch (Exception e) {
					e.printStackTrace();
					userAvatar.setImageResource(R.drawable.find_friend_default_user_pic);
				}
		if (position < friendCount) {
			if(items.get(position).isFollowed()) {
				holder.followBtn.setImageResource(R.drawable.btn_followed_res);
			}else {
				holder.followBtn.setImageResource(R.drawable.btn_follow_res);
			}
			
			// The row's id is compared with the user_id stored in the poems preferences. A match
			// opens the home screen's user menu and finishes this activity; otherwise the friend
			// page opens with the name, picture, id and follow state.
			userAvatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String userName = items.get(position).getName();
				    String avatar = items.get(position).getAvatar();
				    String userId = items.get(position).getUserId();
					boolean isFollowed = items.get(position).isFollowed();
					SharedPreferences sharedPreferences = context.getSharedPreferences("poems", 0);
					String myUserId = sharedPreferences.getString("user_id", "");
					if (myUserId.equals(userId)) {
						Intent intent = new Intent(context, TestHome.class);
						intent.putExtra("homeFragmentFlag", "home_menu_user");
						activity.startActivityForResult(intent, 0);
						activity.finish();
					} else {
						Intent intent = new Intent(context, FriendsPageActivity.class);
						intent.putExtra("user_name", userName);
						intent.putExtra("user_pic", avatar);
						intent.putExtra("user_id", userId);
						intent.putExtra("follow_status", isFollowed);
						activity.startActivityForResult(intent, 0);
						}
				}
			});
			holder.followBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network only a toast is shown, and the follow state is left
					// unchanged.
					if (MyUtils.isNetworkAvailable(context)) {
						// Unfollowing first asks for confirmation in a dialog titled with the
						// row's name, while following sends the request straight away.
						if (items.get(position).isFollowed()) {
							//点击取消关注逻辑
							final Dialog dialog = new Dialog(context, R.style.MyDialog);
							dialog.setContentView(R.layout.friend_unfollow_dialog);
							final TextView cancelBtn = (TextView) dialog.findViewById(R.id.friend_unfollow_cancel);
							final TextView confirmBtn = (TextView) dialog.findViewById(R.id.friend_unfollow_confirm);
							TextView friend_unfollow_title = (TextView) dialog.findViewById(R.id.friend_unfollow_title);
							String title = String.format(context.getString(R.string.friend_unfollow_title), holder.name.getText().toString());
							friend_unfollow_title.setText(title);
							cancelBtn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							confirmBtn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The item and the image switch to unfollowed before the
									// request so the row updates at once; onFailure restores both.
									items.get(position).setFollowed(false);
									holder.followBtn.setImageResource(R.drawable.btn_follow_res);
									followListener.followFriend(holder.desc.getText().toString(), false, new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers, byte[] responseBody) {
											// After a successful change, both the friend list and
											// the profile are reloaded for the stored user id.
											FindListHelper.loadFriendList(context, context.getSharedPreferences("poems", 0).getString("user_id", ""), null, 0);
											FindFriendControl.loadUserProfile(context, context.getSharedPreferences("poems", 0).getString("user_id", ""), null);
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers, byte[] responseBody,
												Throwable error) {
											Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
											holder.followBtn.setImageResource(R.drawable.btn_followed_res);
											items.get(position).setFollowed(true);
										}
									});
									// The dialog closes right after the request is sent, not when
									// it finishes.
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							//点击关注逻辑
							items.get(position).setFollowed(true);
							// Same pattern as unfollow: mark the item followed now and revert it
							// to unfollowed if the request fails.
							holder.followBtn.setImageResource(R.drawable.btn_followed_res);
							followListener.followFriend(holder.desc.getText().toString(), true, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									FindListHelper.loadFriendList(context, context.getSharedPreferences("poems", 0).getString("user_id", ""), null, 0);
									FindFriendControl.loadUserProfile(context, context.getSharedPreferences("poems", 0).getString("user_id", ""), null);
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
									holder.followBtn.setImageResource(R.drawable.btn_follow_res);
									items.get(position).setFollowed(false);
								}
							});
						}
					} else {
						Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		} else {
			// Invite rows pass the contact's display name, not the id, to the invite listener.
			holder.followBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//点击邀请好友逻辑
					inviteListener.inviteWeiboFriend(holder.name.getText().toString());
				}
			});
			// On invite rows the name and id views get listeners that do nothing.
			holder.name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			holder.desc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		
		return view;
	}

	/**
	 * Looks up a TextView in the row, sets its text and returns it so getView can keep it in the
	 * holder.
	 */
	private TextView bindText(View view, int id, String value) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setText(value);
		return textView;
		
	}

}
