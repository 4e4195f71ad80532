/*
 * Sets a text view's typeface to one of two font files in assets, whose paths are GlobalVariables
 * constants. The view passed in must be a TextView or a subclass, or the cast throws, and each
 * call loads the font from assets again.
 */
package com.app.amacode.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Applies the app's custom fonts from assets to text views.
 */
public class FontManager {

    public static void applyFutureFont(Context context, View view) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), GlobalVariables.FUTURE_TIME));
    }

    public static void applyMotionFont(Context context, View view) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), GlobalVariables.MOTION_CONTROL_BOLD));
    }
}
