/*
 * Fills the five views of a DailyPoemAdapter.ViewHolder from a row by id; findRequiredView fails
 * if any id is missing from the row.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class DailyPoemAdapter$ViewHolder$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, DailyPoemAdapter.ViewHolder target, Object source)
    {
        target.day = (TextView) finder.findRequiredView(source, R.id.day, "field 'day'");
        target.month = (TextView) finder.findRequiredView(source, R.id.month, "field 'month'");
        target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
        target.author = (TextView) finder.findRequiredView(source, R.id.author, "field 'author'");
        target.status = (ImageView) finder.findRequiredView(source, R.id.status, "field 'status'");
    }

    /**
     * Clears every view reference in the holder, leaving it unbound until inject runs again.
     */
    public static void reset(DailyPoemAdapter.ViewHolder target)
    {
        target.day = null;
        target.month = null;
        target.title = null;
        target.author = null;
        target.status = null;
    }
}
