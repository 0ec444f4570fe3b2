/* Stand-in for the FitButton widget, which no registry here serves: a button with a text and a text padding. */
package com.github.nikartm.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FitButton extends Button {

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The space before the text, in pixels. */
    public FitButton setTextPaddingStart(float padding) {
        setPaddingRelative(Math.round(padding), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        return this;
    }
}
