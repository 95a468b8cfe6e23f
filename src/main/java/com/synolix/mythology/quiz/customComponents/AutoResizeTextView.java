/*
 * Makes AutofitTextView usable under this package's name and adds no behaviour of its own; each of
 * the three constructors passes its arguments to the matching superclass constructor.
 */
package com.synolix.mythology.quiz.customComponents;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * A TextView that shrinks its text to fit; the same widget as AutofitTextView.
 */
public class AutoResizeTextView extends AutofitTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
