/*
 * Wires six buttons to the app's screens, and shows the tutorial on top when the
 * TUTORIAL_DISPLAYED preference is not yet set. Deals, posts and friends need a logged-in Parse
 * user and go through loginOr, which sends anyone without one to LoginSignUpActivity instead. Easy
 * Code and VIP Code open without a login. The login button falls into the default case.
 */
package com.app.amacode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.app.amacode.utilities.GlobalVariables;
import com.app.amacode.utilities.SharedPrefers;
import com.parse.ParseUser;

/**
 * Home screen: opens each area of the app, and the tutorial on first run.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.deals_btn).setOnClickListener(this);
        findViewById(R.id.easy_code_btn).setOnClickListener(this);
        findViewById(R.id.vip_code_btn).setOnClickListener(this);
        findViewById(R.id.posts_btn).setOnClickListener(this);
        findViewById(R.id.friends_btn).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);

        // The default of false means a fresh install sees the tutorial; this code never sets the
        // flag, so the check repeats on each create until true is stored.
        if (!SharedPrefers.getBoolean(this, GlobalVariables.TUTORIAL_DISPLAYED, false)) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.deals_btn:
                intent = loginOr(DealsActivity.class);
                break;
            case R.id.easy_code_btn:
                intent = new Intent(this, EasyCodesActivity.class);
                break;
            case R.id.vip_code_btn:
                intent = new Intent(this, VIPCodeActivity.class);
                break;
            case R.id.posts_btn:
                intent = loginOr(UploadPostsActivity.class);
                break;
            case R.id.friends_btn:
                intent = loginOr(FriendsActivity.class);
                break;
            default:
                intent = new Intent(this, LoginSignUpActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Checked at tap time, so after logging in and coming back, the next tap goes straight to the
     * screen without restarting the home screen.
     */
    private Intent loginOr(Class<?> screen) {
        if (ParseUser.getCurrentUser() == null)
            return new Intent(this, LoginSignUpActivity.class);
        return new Intent(this, screen);
    }
}
