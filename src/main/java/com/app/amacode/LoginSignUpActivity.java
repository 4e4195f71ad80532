/*
 * Checks the e-mail and password fields once for both buttons, then either logs in or creates a
 * new user through Parse's background calls. Both paths end the same way on success: the current
 * installation gets a user pointer and is saved, and the screen finishes. Any failure is shown as
 * a short toast, and the screen stays open. Sign up also stores the trimmed full name on the user.
 */
package com.app.amacode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Logs in or signs up a Parse user whose username is the e-mail address, and ties this device's
 * installation to that user, so that the user's pushes reach the device of the last log in.
 */
public class LoginSignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText emailET;
    private EditText passwordET;
    private EditText fullNameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sign_up);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        emailET = findViewById(R.id.email_et);
        passwordET = findViewById(R.id.password_et);
        fullNameET = findViewById(R.id.full_name_et);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.signup_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = emailET.getText().toString().trim();
        // The e-mail is trimmed but the password is not, so spaces count as part of the password.
        String password = passwordET.getText().toString();
        // The checks run in order, so only the first empty field is marked with an error.
        if (email.length() == 0) {
            emailET.setError("This field must be filled!");
            return;
        }
        if (password.length() == 0) {
            passwordET.setError("This field must be filled!");
            return;
        }

        switch (v.getId()) {
            case R.id.login_btn:
                ParseUser.logInInBackground(email, password, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (e == null) {
                            saveInstallationUser();
                            finish();
                        } else {
                            Toast.makeText(LoginSignUpActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.signup_btn:
                ParseUser user = new ParseUser();
                // Username and email both hold the address, which is why log in above can pass the
                // e-mail as the username.
                user.setUsername(email);
                user.setEmail(email);
                user.setPassword(password);
                // fullName may be empty; only the e-mail and password are required.
                user.put("fullName", fullNameET.getText().toString().trim());
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            saveInstallationUser();
                            finish();
                        } else {
                            Toast.makeText(LoginSignUpActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void saveInstallationUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Runs only after a successful log in or sign up, when getCurrentUser returns the user
        // just signed in.
        installation.put("user", ParseUser.getCurrentUser());
        installation.saveInBackground();
    }
}
