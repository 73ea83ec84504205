/*
 * Binds AnthologyActivity's back button, title, purchase text and poem list by id, and attaches
 * debounced listeners that call goBack and openPurchase; reset nulls the four fields. A missing
 * required view makes findRequiredView fail, with the quoted field or method name in its message.
 */
package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class AnthologyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.calveren.poems.app.activity.AnthologyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.anthology_back, "field 'back' and method 'goBack'");
    target.back = (android.widget.ImageView) view;
    view.setOnClickListener(new GoBackClickListener(target));
    target.title = (android.widget.TextView) finder.findRequiredView(source, R.id.anthology_title, "field 'title'");
    // The same view serves as the purchase field and as the openPurchase click target.
    view = finder.findRequiredView(source, R.id.poems_purchase, "field 'purchase' and method 'openPurchase'");
    target.purchase = (android.widget.TextView) view;
    view.setOnClickListener(new PurchaseClickListener(target));
    target.anthologies = (android.widget.ListView) finder.findRequiredView(source, R.id.anthology_list, "field 'anthologies'");
  }

  public static void reset(me.calveren.poems.app.activity.AnthologyActivity target) {
    target.back = null;
    target.title = null;
    target.purchase = null;
    target.anthologies = null;
  }
}
