/*
 * Shows a list of Anthology items, one row each with a cover image and title. getView inflates a
 * new row for every position, binds its views into the adapter's own cover and title fields, then
 * fills them; if loading the cover throws, a fallback drawable is shown instead.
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

import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.R;
import me.calveren.poems.app.model.Anthology;
import me.calveren.poems.app.utils.FindListHelper;

public class AnthologyAdapter extends BaseAdapter {
    private List<Anthology> items = new ArrayList<>();
    private LayoutInflater inflater;

    public AnthologyAdapter(Context context, List<Anthology> items) {
        this.context = context;
        // The given list is kept as is, not copied; setItems swaps it, and its size sets the row
        // count.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setItems(List<Anthology> items) {
        this.items = items;
    }

    private Context context;

    /**
     * These fields hold the views of the row most recently built by getView and are bound again on
     * each call.
     */
    @InjectView(R.id.anthology_cover) ImageView cover;
    @InjectView(R.id.title) TextView title;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = inflater.inflate(R.layout.item_anthology, parent, false);
        ButterKnife.inject(this, item);

        try {
            FindListHelper.displayCover(items.get(position).cover, cover, null, true);
        } catch (Exception e) {
            e.printStackTrace();
            cover.setImageResource(R.drawable.cover_new);
        }
        title.setText(items.get(position).title);

        return item;
    }

    public List<Anthology> getItems() {
        return items;
    }
}
