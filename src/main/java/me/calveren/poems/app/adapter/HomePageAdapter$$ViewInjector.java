/*
 * Binds the intro TextView found in a row view to the adapter's intro field through the
 * ButterKnife finder, and sets that field back to null on reset.
 */
package me.calveren.poems.app.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class HomePageAdapter$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, HomePageAdapter target, Object source) {
        target.intro = ((TextView) finder.findRequiredView(source, R.id.person_poems_group_intro, "field 'intro'"));
    }

    public static void reset(HomePageAdapter target) {
        target.intro = null;
    }
}
