/*
 * Scales the span colour's own alpha by a factor set after the span is made; updateDrawState reads
 * the factor each time the text is drawn, so a change shows only on the next redraw.
 */
package me.calveren.poems.app.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A text colour span whose opacity can be changed after it is made: setAlpha(0) hides the spanned
 * text, setAlpha(1) shows it in the full colour. The name title on the user pages fades with it
 * as the header scrolls.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float alpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    /**
     * alpha runs from 0 (clear) to 1 (the colour's own opacity).
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = getForegroundColor();
        // A colour alpha of 255 with factor 0.5 gives (int) 127.5, so 127; red, green and blue
        // pass unchanged.
        ds.setColor(Color.argb((int) (Color.alpha(color) * alpha),
                Color.red(color), Color.green(color), Color.blue(color)));
    }
}
