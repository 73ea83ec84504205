/*
 * Backs a friend list. The constructor turns a JSON array of users into ListData rows, and getView
 * inflates and fills one row per position. Clicks on a row's container, name, description or
 * avatar all go through openUserPage. That method sends the current user to the home screen and
 * finishes this activity, and sends anyone else to a friend page. The injected userAvatar and star
 * fields are shared adapter state rebound to each new row, so they only refer to the right row
 * inside the getView call that set them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.utils.FindListHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendListAdapter extends BaseAdapter {

    Activity activity;
    Context context;
    /**
     * Parsed rows in JSON order, minus any skipped entries; the avatar listener indexes into this
     * list by position.
     */
    ArrayList <ListData> items = new ArrayList<ListData>();
    LayoutInflater inflater;

    @InjectView(R.id.friend_list_avatar)
    ImageView userAvatar;

    @InjectView(R.id.star)
    ImageView star;

    public FriendListAdapter(Activity activity, Context context, JSONArray jsonArray) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // Each object maps avatar to subject, desc to contentId, user_name to author and user_id
        // to date. An entry missing any of these keys is dropped whole, even if earlier setters
        // already ran. For example, a three-entry array whose second entry lacks desc yields two
        // items.
        for (int i = 0; i < jsonArray.length(); i++) {
            ListData listData = new ListData();

            try {
                listData.setSubject(jsonArray.getJSONObject(i).getString("avatar"));
                listData.setContentId(jsonArray.getJSONObject(i).getString("desc"));
                listData.setAuthor(jsonArray.getJSONObject(i).getString("user_name"));
                listData.setDate(jsonArray.getJSONObject(i).getString("user_id"));
            } catch (JSONException e) {
                e.printStackTrace();
                // entries that fail to parse are skipped
                continue;
            }
            this.items.add(listData);
        }

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in convertView is discarded, so each
        // row starts from the layout's initial state. The star logic below relies on this, since
        // it only ever shows the star and never hides it.
        convertView = inflater.inflate(R.layout.friend_list_item, null);

        // Rebinds the shared userAvatar and star fields to this row's views; they must be used
        // before the next getView call rebinds them.
        ButterKnife.inject(this, convertView);

        TestViewHolder testViewHolder = new TestViewHolder();
        convertView.setTag(testViewHolder);

        testViewHolder.titleText = bindText(convertView, R.id.friend_list_name, this.items.get(position).getAuthor());
        testViewHolder.subtitleText = bindText(convertView, R.id.friend_list_desc, this.items.get(position).getContentId());
        testViewHolder.secondImage = (ImageView) convertView.findViewById(R.id.friend_list_follow_btn);

        try {
            // Any exception while loading the picture falls back to the default user drawable
            // instead of breaking the row.
            FindListHelper.displayUserPic(this.items.get(position).getSubject(), userAvatar, null);
        } catch (Exception e) {
            e.printStackTrace();
            userAvatar.setImageResource(R.drawable.find_friend_default_user_pic);
        }

        // Users whose id is in the application-wide authorList get the star shown.
        if (MyApplication.authorList.contains(this.items.get(position).getDate())) {
            star.setVisibility(View.VISIBLE);
        }

        testViewHolder.container = (RelativeLayout) convertView.findViewById(R.id.user_follow_items);

        // Captured now so the container, name and description listeners keep this row's values;
        // the avatar listener instead re-reads the item by position when clicked.
        final String user_id = this.items.get(position).getDate();
        final String user_name = this.items.get(position).getAuthor();
        final String user_pic = this.items.get(position).getSubject();

        testViewHolder.container.setOnClickListener(new FollowItemClickListener(this, user_id, user_name, user_pic));
        testViewHolder.subtitleText.setOnClickListener(new DescClickListener(this, user_id, user_name, user_pic));
        testViewHolder.titleText.setOnClickListener(new NameClickListener(this, user_id, user_name, user_pic));
        userAvatar.setOnClickListener(new AvatarClickListener(this, position));

        return convertView;
    }

    void openUserPage(String user_id, String user_name, String user_pic) {
        // Reads the logged-in user's id from the "poems" preferences in mode 0 (private) to
        // compare with the clicked row's id.
        SharedPreferences preferences = activity.getSharedPreferences("poems", 0);
        String myUserId = preferences.getString("user_id", "");

        // Clicking yourself opens the home screen with the user-menu flag and finishes the current
        // activity. Anyone else gets a friend page opened on top, with follow_status set to false
        // and request code 0.
        if (myUserId.equals(user_id)) {
            Intent intent = new Intent(activity, TestHome.class);
            intent.putExtra("homeFragmentFlag", "home_menu_user");
            activity.startActivityForResult(intent, 0);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, FriendsPageActivity.class);
            intent.putExtra("user_name", user_name);
            intent.putExtra("user_pic", user_pic);
            intent.putExtra("user_id", user_id);
            intent.putExtra("follow_status", false);
            activity.startActivityForResult(intent, 0);
        }
    }

    private TextView bindText(View convertView, int id, String text) {
        TextView textView = (TextView) convertView.findViewById(id);
        textView.setText(text);
        return textView;
    }

    /**
     * Same load-with-fallback as in getView, applied to a view found by id in the given row.
     */
    private ImageView loadAvatar(View convertView, int id, String url) {
        ImageView imageView = (ImageView) convertView.findViewById(id);
        try {
            FindListHelper.displayUserPic(url, imageView, null);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.find_friend_default_user_pic);
        }
        return imageView;
    }
}
