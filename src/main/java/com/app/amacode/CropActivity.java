/*
 * Shows a CropFragment in a layout without a title bar, reusing the one the framework fragment
 * manager already holds under its class-name tag or creating a new one.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the CropFragment in a layout without a title.
 */
public class CropActivity extends AppCompatActivity {
    public static final String TAG = CropFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywithnotitle);
        // The lookup matters after recreation, when the manager restores the earlier fragment
        // under this tag.
        CropFragment fragment = (CropFragment) getFragmentManager().findFragmentByTag(CropFragment.class.getName());
        if (null == fragment) {
            fragment = CropFragment.newInstance();
        }
        getFragmentManager().beginTransaction().replace(R.id.container, fragment, CropFragment.class.getName()).commit();
    }
}
