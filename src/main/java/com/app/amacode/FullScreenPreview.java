/*
 * Takes the file from a static field rather than an intent extra, loads its bytes in the
 * background and decodes them into the image view. It falls back to the placeholder drawable when
 * the field is null or the download fails.
 */
package com.app.amacode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

/**
 * Shows the picture of {@link #imageFile}, which the caller sets before starting it, filling the screen.
 */
public class FullScreenPreview extends AppCompatActivity {

    /**
     * Static, so it outlives this screen and keeps the last file set until a caller replaces it.
     */
    public static ParseFile imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_preview);
        final ImageView fullImage = findViewById(R.id.full_image);

        if (imageFile != null) {
            imageFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        fullImage.setImageBitmap(bmp);
                    } else {
                        fullImage.setImageResource(R.drawable.placeholder);
                    }
                }
            });
        } else {
            fullImage.setImageResource(R.drawable.placeholder);
        }
    }
}
