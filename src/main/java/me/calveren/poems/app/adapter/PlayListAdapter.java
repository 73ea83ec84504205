/*
 * Builds play-list rows from a list of PlayRecord. Each record becomes either a user row with
 * date, duration, avatar, name and star, or a section header chosen by its tag. A user row binds
 * its views into the adapter's own fields through ButterKnife and fills them. It also attaches an
 * avatar click listener carrying that row's user data. That listener leads to openUserPage, which
 * opens the user's own home or a friend page depending on the stored user id.
 */
package me.calveren.poems.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.RecordHelper;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.entity.PlayRecord;
import me.calveren.poems.app.utils.FindListHelper;

/**
 * Play record list. Records with an empty tag render as user rows. Any other tag renders a
 * section header.
 */
public class PlayListAdapter extends BaseAdapter {

	/**
	 * Values of PlayRecord.type that pick a row's divider and name layout; any other type falls to
	 * the default branch.
	 */
	private static final int STYLE_FIRST = -1;
	private static final int STYLE_MIDDLE = 1;
	private static final int STYLE_LAST = 2;

	/**
	 * These fields are rebound on every user row built, so they point at the most recently
	 * inflated row and are only used within the same getView call.
	 */
	@InjectView(R.id.date)
	TextView date;
	@InjectView(R.id.duration)
	TextView duration;
	@InjectView(R.id.user_name)
	TextView userName;
	@InjectView(R.id.person_user_pic)
	ImageView logo;
	@InjectView(R.id.star)
	ImageView star;

	private Context context;
	private Activity activity;
	private int mode;
	private LayoutInflater inflater;
	private ArrayList<PlayRecord> records = new ArrayList<PlayRecord>();
	private String listTag = "";

	private class ViewHolder {
		TextView testText;
		TextView label;
		TableLayout table;
		LinearLayout logoBackground;
		PlayListAdapter recordAdapter;
	}

	public PlayListAdapter(Activity activity, Context context,
			ArrayList<PlayRecord> record) {
		this.activity = activity;
		this.context = context;
		this.records = record;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * convertView is never reused: every call inflates a fresh view, so each row starts from the
	 * layout's defaults rather than a previous row's state.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View view;

		String listTag = records.get(position).tag;
		if (listTag.equals("")) {

			ViewHolder holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_playlist_user, parent, false);
			// Must come before every use of date, duration, userName, logo and star below, which
			// would otherwise still point at the previous row's views.
			ButterKnife.inject(this, view);

			holder.testText = (TextView) view.findViewById(R.id.testText);
			holder.logoBackground = (LinearLayout) view.findViewById(R.id.play_logo_bg);
			view.setTag(holder);

			holder.testText.setText(records.get(position).recordName);

			date.setText(records.get(position).date);
			if (records.get(position).isLocal) {
				duration.setText(records.get(position).duration);
			} else {
				// Remote durations are seconds, formatted as minutes:seconds; for example, 125
				// gives 02:05. An empty value leaves the layout's text, and a non-numeric one
				// throws NumberFormatException.
				if (!records.get(position).duration.equals("")) {
					int intDuration = Integer
							.parseInt(records.get(position).duration);
					String min = String.format("%02d", intDuration / 60);
					String sec = String.format("%02d", intDuration % 60);
					duration.setText(min + ":" + sec);
				}
			}
			// If loading the avatar throws, the default picture is shown instead and the row is
			// still built.
			try {
				FindListHelper.displayUserPic(records.get(position).avatar, logo, null);
			} catch (Exception e) {
				e.printStackTrace();
				logo.setImageResource(R.drawable.default_user_pic);
			}
			
			if (MyApplication.authorList.contains(records.get(position).userId) ) {
				star.setVisibility(View.VISIBLE);
			}

			final String userId = records.get(position).userId;
			final String userPic = records.get(position).avatar;
			final String name = records.get(position).userName;
			
			logo.setOnClickListener(new UserPicClickListener(this, userId, name, userPic));

			int layoutStyle = 0;
			final ImageView lineHalf = (ImageView) view
					.findViewById(R.id.line_half);
			final ImageView linePlay = (ImageView) view
					.findViewById(R.id.line_play);
			layoutStyle = records.get(position).type;
			// STYLE_FIRST and STYLE_MIDDLE show the avatar and name. STYLE_LAST hides the name and
			// star and draws the full line. Other types only hide the star, overriding the
			// authorList check above.
			switch (layoutStyle) {
			case STYLE_FIRST:
				logo.setVisibility(View.VISIBLE);
				linePlay.setVisibility(View.VISIBLE);
				lineHalf.setVisibility(View.GONE);

				userName.setText(records.get(position).userName);
				break;
			case STYLE_MIDDLE:
				logo.setVisibility(View.VISIBLE);
				userName.setText(records.get(position).userName);
				break;
			case STYLE_LAST:
				linePlay.setVisibility(View.VISIBLE);
				lineHalf.setVisibility(View.GONE);
				userName.setVisibility(View.GONE);
				star.setVisibility(View.GONE);
				break;
			default:
				star.setVisibility(View.GONE); 
				break;
			}
			// The final row always gets the full line, whatever its style.
			if (position == records.size() - 1) {
				linePlay.setVisibility(View.VISIBLE);
				lineHalf.setVisibility(View.GONE);
			}
		} 
		else {
			view = inflater.inflate(R.layout.playlist_header, parent, false);
			TextView header_text = (TextView) view
					.findViewById(R.id.header_text);

			// Tags mine and hot each have their own header text; any other non-empty tag gets the
			// third text.
			if (listTag.equals("mine")) {
				header_text.setText("我自己的录音");
			} else if (listTag.equals("hot")) {
				header_text.setText("推荐的录音");
			} else {
				header_text.setText("好友的录音");
			}
			view.setEnabled(false);
			view.setClickable(false);
		}

		return view;
	}

	/**
	 * Compares userId with the user_id saved in the poems preferences. A match opens TestHome on
	 * the home_menu_user fragment and finishes the current activity. Anything else opens
	 * FriendsPageActivity with name, picture, id and follow_status false. Both are started for
	 * result with request code 0.
	 */
	final void openUserPage(String userId, String userName, String userPic) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"poems", 0);
		String id = sharedPreferences.getString("user_id", "");
		if (id.equals(userId)) {
			Intent intent = new Intent(activity, TestHome.class);
			intent.putExtra("homeFragmentFlag", "home_menu_user");
			activity.startActivityForResult(intent, 0);
			activity.finish();
		} else {
			Intent intent = new Intent(activity, FriendsPageActivity.class);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_pic", userPic);
			intent.putExtra("user_id", userId);
			intent.putExtra("follow_status", false);
			activity.startActivityForResult(intent, 0);
		}
	}

	static class UserPicClickListener
		implements android.view.View.OnClickListener
	{

		final PlayListAdapter adapter;
		final String userId;
		final String userName;
		final String userPic;

		/**
		 * Calls RecordHelper.pausePlaying(null) first, then hands the user values captured when
		 * the row was built to openUserPage.
		 */
		public void onClick(View view)
		{
			RecordHelper.pausePlaying(null);
			adapter.openUserPage(userId, userName, userPic);
		}

		UserPicClickListener(PlayListAdapter adapter, String userId, String userName, String userPic)
		{
			this.adapter = adapter;
			this.userId = userId;
			this.userName = userName;
			this.userPic = userPic;
		}
	}

}
