/*
 * Saves a post with a picture and two text ids as a Posts row on the Parse server. Choosing a
 * picture takes two activity results in a row. The gallery pick returns a content Uri, which is
 * handed to CropActivity, and the Uri the crop returns is read into the picture bytes and shown.
 * Saving is refused until those bytes exist. It then uploads them as a ParseFile with the other
 * fields, holds a blocking dialog until the background save ends, and on success posts
 * RefreshPosts on EventBus and closes.
 */
package com.app.amacode;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.amacode.events.RefreshPosts;
import com.app.amacode.models.Posts;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Adds a post: a picture cropped square through CropActivity, the Instagram and Snapchat ids and
 * the device's country. The post is saved unapproved, without a package.
 */
public class AddPostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which of the two steps has returned; they only need
     * to differ from each other.
     */
    private static final int PICK_IMAGE = 1;
    private static final int CROP_IMAGE = 2;

    private ImageView postImage;
    private EditText instagramId, snapchatId;
    private ProgressDialog progressDialog;
    /**
     * Raw bytes of the last cropped file, or null until a crop has been read; savePost checks for
     * null.
     */
    private byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        postImage = findViewById(R.id.post_image);
        instagramId = findViewById(R.id.instagram_id);
        snapchatId = findViewById(R.id.snapchat_id);
        Button chooseBtn = findViewById(R.id.choose_btn);
        Button saveBtn = findViewById(R.id.save_btn);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up for the whole background save; only the save
        // callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.posts_saving));

        chooseBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_btn:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.save_btn:
                savePost();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a result with no Uri, leaves the current picture and
        // preview unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == PICK_IMAGE) {
            Intent crop = new Intent(this, CropActivity.class);
            // Passes the picked Uri on as the crop screen's intent data, which is where the crop
            // code reads its input.
            crop.setData(data.getData());
            startActivityForResult(crop, CROP_IMAGE);
        } else if (requestCode == CROP_IMAGE) {
            try {
                // Keeps the file bytes rather than the decoded bitmap, so the same bytes feed the
                // preview here and are uploaded unchanged in savePost.
                picture = readBytes(data.getData());
                postImage.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void savePost() {
        if (picture == null) {
            Toast.makeText(this, R.string.posts_choose_picture_first, Toast.LENGTH_SHORT).show();
            return;
        }

        ParseObject post = ParseObject.create(Posts.class);
        // The file is named post.jpg whatever its content, and it goes to the server as part of
        // saving this object.
        post.put("userPicture", new ParseFile("post.jpg", picture));
        post.put("instagramId", instagramId.getText().toString().trim());
        post.put("snapchatId", snapchatId.getText().toString().trim());
        // userId is the device id from Utilities, so each post is tied to the device even with no
        // one logged in; the user pointer is added only when there is a current user.
        post.put("userId", Utilities.generateDeviceId(this));
        if (ParseUser.getCurrentUser() != null)
            post.put("user", ParseUser.getCurrentUser());
        // Country code and display name come from the device's default locale, so they follow the
        // language settings, not where the device is.
        post.put("country_code", Locale.getDefault().getCountry());
        post.put("country_name", Locale.getDefault().getDisplayCountry());
        post.put("postApproved", false);
        post.put("packageNo", 0);

        progressDialog.show();
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Dismissed before either branch, so a failed save leaves the form open with the
                // same data for another try.
                progressDialog.dismiss();
                if (e == null) {
                    Toast.makeText(AddPostActivity.this, R.string.posts_post_saved, Toast.LENGTH_SHORT).show();
                    // Tells any screen listing posts to reload before this one finishes.
                    EventBus.getDefault().post(new RefreshPosts());
                    finish();
                } else {
                    Toast.makeText(AddPostActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies the whole stream into memory in 8 KB chunks; a 20 000-byte file takes reads of 8192,
     * 8192 and 3616 bytes before read returns -1.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
