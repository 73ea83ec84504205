package me.calveren.poems.app.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class PostActivity$2 implements TextWatcher {
    final PostActivity activity;

    PostActivity$2(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Recomputes validity on every edit. Empty or whitespace-only text disables posting and greys
     * the label, and anything else enables and tints it.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() != 0) {
            System.out.println(editable.toString());
            // matches() needs the whole string to be whitespace, so "  a " counts as valid.
            if (editable.toString().matches("\\s*")) {
                activity.contentValid = false;
                activity.post.setTextColor(Color.parseColor("#b0b0b0"));
            } else {
                activity.contentValid = true;
                activity.post.setTextColor(Color.parseColor("#5ec3c3"));
            }
        } else {
            activity.contentValid = false;
            activity.post.setTextColor(Color.parseColor("#b0b0b0"));
        }
    }
}
