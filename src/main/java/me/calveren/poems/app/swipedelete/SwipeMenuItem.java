/*
 * The setters fill in a plain description. createView turns it into a fresh TextView each time
 * SwipeMenuLayout builds a menu, and getWidth feeds the menu's total width.
 */
package me.calveren.poems.app.swipedelete;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of a swipe menu: a title on a background, as tall as the row. The width is in
 * pixels (an item with no width does not show), the text size in sp.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private String title;
    private int width;
    /**
     * 0 keeps the TextView's default text size.
     */
    private int textSize;
    /**
     * An Integer, so that null means no color was set; every int, 0 included, is a valid color.
     */
    private Integer textColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    int getWidth() {
        return width;
    }

    /**
     * The button's view, sized for a horizontal LinearLayout as tall as the row.
     */
    TextView createView() {
        TextView view = new TextView(context);
        // width is used as pixels in the layout params. The MATCH_PARENT height takes the height
        // SwipeMenuLayout measures the menu to.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setText(title);
        // Each property that was never set leaves the TextView's default in place.
        if (background != null) {
            view.setBackground(background);
        }
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        if (textColor != null) {
            view.setTextColor(textColor);
        }
        return view;
    }
}
