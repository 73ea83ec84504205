/*
 * Holds a row's title, subtitle, two images and container for reuse.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TestViewHolder {
	TextView titleText;
	TextView subtitleText;
	ImageView firstImage;
	ImageView secondImage;
	RelativeLayout container;
}
