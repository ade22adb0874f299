/*
 * Lets subclasses supply only the click handler, while the span recolours its text and background
 * from the paint's press state and draws no underline.
 */
package com.elrovo.autotraining.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.StateSet;
import android.view.View;

/**
 * Clickable span drawn in its normal colours, or in its pressed ones while its text view is
 * pressed. A click goes to onSpanClick.
 */
public abstract class QMUITouchableSpan extends ClickableSpan {

    /**
     * A state set holding only the pressed attribute; stateSetMatches succeeds when the paint's
     * drawable state contains it, whatever other states come with it.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private final int normalTextColor;
    private final int pressedTextColor;
    private final int normalBackgroundColor;
    private final int pressedBackgroundColor;

    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A paint with no drawable state counts as not pressed, so the normal colours are used.
        boolean pressed = ds.drawableState != null && StateSet.stateSetMatches(PRESSED, ds.drawableState);
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        ds.bgColor = pressed ? pressedBackgroundColor : normalBackgroundColor;
        // The link is shown by colour alone and is never underlined.
        ds.setUnderlineText(false);
    }
}
