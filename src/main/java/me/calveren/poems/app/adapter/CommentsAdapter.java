/*
 * Fills a list with comment rows showing the sender's avatar and name, a star for senders in the
 * author list, the text, an optional reply-to name and a relative age. Rows are reused through a
 * ViewHolder stored as each row's tag, so every view state set for one comment is set again for
 * the next. Tapping an avatar opens either the user's own home screen or the sender's page.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import me.calveren.poems.app.MyApplication;
import me.calveren.poems.app.R;
import me.calveren.poems.app.TestHome;
import me.calveren.poems.app.activity.FriendsPageActivity;
import me.calveren.poems.app.model.Comment;
import me.calveren.poems.app.utils.FindListHelper;

public class CommentsAdapter extends BaseAdapter {
    /**
     * May be null until setComments is called; getCount treats null as zero rows.
     */
    List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    private Context context;
    private LayoutInflater inflater;

    public CommentsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 marks comments sent by the current user and 0 all others; getView inflates the same
     * layout for both.
     */
    @Override
    public int getItemViewType(int i) {
        return comments.get(i).getSender_id().equals(MyApplication.userId) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null){
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        try {
            FindListHelper.displayUserPic(comments.get(position).getSender_avatar(), holder.userPic, null);
        }catch (Exception e)  {
            e.printStackTrace();
            holder.userPic.setImageResource(R.drawable.find_friend_default_user_pic);
        }
        try {
            // The star is set visible or invisible on every bind, because a reused row may still
            // show the previous comment's state.
            if (MyApplication.authorList.contains(comments.get(position).getSender_id())) {
                holder.star.setVisibility(View.VISIBLE);
            } else {
                holder.star.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e)  {
            e.printStackTrace();
        }
        holder.senderName.setText(comments.get(position).getSender_name());
        holder.content.setText(comments.get(position).getContent());


        // Replaced on each bind so a reused row opens the sender at its current position.
        holder.userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSenderPage(comments.get(position).getSender_id(),comments.get(position).getSender_name(),comments.get(position).getSender_avatar() );
            }
        });

        // A null or empty receiver id hides the reply label and receiver name; otherwise both are
        // shown with the receiver's name.
        if (comments.get(position).getReceiver_id()== null || comments.get(position).getReceiver_id().equals("")) {
            holder.reply.setVisibility(View.GONE);
            holder.receivName.setVisibility(View.GONE);
        } else{
            holder.reply.setVisibility(View.VISIBLE);
            holder.receivName.setVisibility(View.VISIBLE);
            holder.receivName.setText(comments.get(position).getReceiver_name());
        }
        holder.time.setText(formatTimeAgo(comments.get(position).getCreatetime()));

        return convertView;
    }

    /**
     * The context must be an Activity for the cast. The id stored under user_id in the poems
     * preferences, empty if none, picks the target: a sender equal to it starts the home activity
     * with the user menu flag and finishes this activity; any other sender opens the friend page
     * with name, picture, id and follow_status false.
     */
    final void openSenderPage(String sender_id, String sender_name, String sender_user_pic) {
        Activity activity = (Activity) context;
        SharedPreferences setting = activity.getSharedPreferences("poems", 0);
        String user_id = setting.getString("user_id", "");
        Intent i;
        if (user_id.equals(sender_id)) {
            i = new Intent(context, TestHome.class);
            i.putExtra("homeFragmentFlag", "home_menu_user");
            activity.startActivityForResult(i, 0);
            activity.finish();
        } else {
            i = new Intent(context, FriendsPageActivity.class);
            i.putExtra("user_name", sender_name);
            i.putExtra("user_pic", sender_user_pic);
            i.putExtra("user_id", sender_id);
            i.putExtra("follow_status", false);
            activity.startActivityForResult(i, 0);
        }
    }

    /**
     * createTime is epoch milliseconds as a decimal string, so a non-numeric value throws. The age
     * in whole seconds is shown in seconds, minutes, hours, days, weeks (604800 s) or months
     * (2592000 s), taking the first unit whose next unit it has not reached. For 90000 s: 1500
     * minutes, 25 hours and 90000/86400 = 1 are all not under one, but 90000/604800 = 0, so it
     * shows 1 day. Under a minute a count shows only above 20 s; a future time gives a negative
     * age and the fixed short label.
     */
    private String formatTimeAgo(String createTime) {
        long now = System.currentTimeMillis();
        long timeAgo = (now - Long.parseLong(createTime)) / 1000;
        if (timeAgo / 60 < 1)
            return timeAgo > 20 ? timeAgo + "秒前" : "刚刚";
        else if (timeAgo / 3600 < 1)
            return timeAgo / 60 + "分钟前";
        else if (timeAgo / 86400 < 1)
            return timeAgo / 3600 + "小时前";
        else if (timeAgo / 604800 < 1)
            return timeAgo / 86400 + "天前";
        else if (timeAgo / 2592000 < 1)
            return timeAgo / 604800 + "周前";
        else
            return timeAgo / 2592000 + "个月前";
    }


    static class ViewHolder {
        @InjectView(R.id.user_pic) ImageView userPic;
        @InjectView(R.id.star) ImageView star;
        @InjectView(R.id.time) TextView time;
        @InjectView(R.id.sender_name) TextView senderName;
        @InjectView(R.id.receiv_name) TextView receivName;
        @InjectView(R.id.content) TextView content;
        @InjectView(R.id.reply) TextView reply;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
