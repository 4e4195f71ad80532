/*
 * Decodes the picture whose Uri is in the hosting activity's intent, shows it, and on the crop
 * button cuts out its centred square and hands that back as a file Uri. onCreateView loads the
 * bitmap into a field that crop reads later. If no bitmap could be decoded it finishes the
 * activity before the button gets a listener, so crop only runs with a bitmap present. The result
 * is set on the activity for whoever started it for a result, such as the CROP_IMAGE step of
 * AddPostActivity.
 */
package com.app.amacode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture given as CropActivity's intent data; Crop cuts its largest centred square,
 * writes it to the cache dir and returns that file's Uri to the caller.
 */
public class CropFragment extends Fragment {

    private Bitmap bitmap;

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crop, container, false);
        ImageView cropImage = rootView.findViewById(R.id.crop_image);

        try {
            InputStream in = getActivity().getContentResolver().openInputStream(getActivity().getIntent().getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Covers both a read error and data that does not decode as an image; the screen then
        // closes with no result set.
        if (bitmap == null) {
            getActivity().finish();
            return rootView;
        }
        cropImage.setImageBitmap(bitmap);

        rootView.findViewById(R.id.crop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        return rootView;
    }

    private void crop() {
        // For a 1200x800 picture, side is 800 and the square starts at x 200, y 0; for 800x1200 it
        // starts at x 0, y 200.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // The timestamp gives each crop its own cache file rather than overwriting the previous
        // one.
        File file = new File(getActivity().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; a failed write shows a toast and sets no result.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        getActivity().finish();
    }
}
