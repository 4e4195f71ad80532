package com.app.amacode.interfaces;

import android.support.v7.widget.CardView;

/**
 * This interface should be implemented by Card Adapters
 */
public interface CardAdapter {
    /**
     * Interface fields are static and final, so every adapter shares this value.
     */
    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
