/*
 * Shows a list of Poem entries with title, author, publish day and month, plus a marker for poems
 * whose content id is in MyApplication.titleList. setPoems supplies the list, which getCount and
 * getView read directly. Rows are recycled through a ViewHolder kept in the view tag.
 */
package me.calveren.poems.app.adapter;

import android.content.Context;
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
import me.calveren.poems.app.model.Poem;
import me.calveren.poems.app.utils.PoemUtils;

public class DailyPoemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Poem> poems = null;

    public DailyPoemAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Until setPoems supplies a list, the adapter reports no rows.
        return (poems != null) ? poems.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Keeps the caller's list by reference; getCount and getView read it on every call.
     */
    public void setPoems(List<Poem> poems){
        this.poems = poems;
    }

    @Override
    public View getView(int i, View view, ViewGroup vg) {
        ViewHolder viewHolder;
        // A new row gets a holder bound by ButterKnife and stored in its tag. A recycled row
        // reuses its holder, so every field below must be set on each call.
        if(view == null){
            view = inflater.inflate(R.layout.item_dailypoem,vg,false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        viewHolder.title.setText(poems.get(i).subject);
        viewHolder.author.setText(poems.get(i).author);
        // publish_time is converted twice, once for the day text and once for the month text.
        viewHolder.day.setText(new PoemUtils.TimesTrans(poems.get(i).publish_time, true).day);
        viewHolder.month.setText(new PoemUtils.TimesTrans(poems.get(i).publish_time, true).month);
        // The content id is turned into a string before the lookup. Visibility is set in both
        // branches so a recycled row never keeps a stale marker.
        if(MyApplication.titleList.contains(""+poems.get(i).content_id))
        {
            viewHolder.status.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.status.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        @InjectView(R.id.day)
        TextView day;

        @InjectView(R.id.month)
        TextView month;

        @InjectView(R.id.title)
        TextView title;

        @InjectView(R.id.author)
        TextView author;

        @InjectView(R.id.status)
        ImageView status;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
