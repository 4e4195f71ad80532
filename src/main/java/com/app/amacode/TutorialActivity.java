/*
 * Hosts a TutorialFragment in a layout without a toolbar, reusing the fragment the manager already
 * holds under its class-name tag, as after recreation, before putting it into the container.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_no_toolbar);

        TutorialFragment fragment = (TutorialFragment) getSupportFragmentManager().findFragmentByTag(TutorialFragment.class.getName());
        if (fragment == null) {
            fragment = TutorialFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TutorialFragment.class.getName()).commit();
    }

}
