/*
 * Lets an activity pick an image and copy it into a private file. openAlbum starts a GET_CONTENT
 * picker, and the activity hands the picker's result to isSuccess, which keeps the chosen Uri.
 * getPhotoPath then copies that Uri's bytes into the cache directory. The Uri lives in the
 * instance, so the same object must see isSuccess before getPhotoPath.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtils {
    /**
     * Request code shared by openAlbum and the check in isSuccess, so that only this picker's
     * result is accepted.
     */
    private static final int REQUEST_ALBUM = 0x50;
    private final Activity activity;
    private Uri uri;

    private PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new object on every call; instances share nothing.
     */
    public static PhotoUtils getInstance(Activity activity) {
        return new PhotoUtils(activity);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        // Another request, a cancelled pick or a result without data returns false and leaves any
        // earlier Uri in place.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return false;
        uri = data.getData();
        return true;
    }

    // Copies the picked image into the cache dir and returns the copy's path.
    public String getPhotoPath() {
        // The name comes from the current time in milliseconds, so two copies made in the same
        // millisecond share a name and the later one overwrites the earlier.
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } catch (IOException e) {
            // The path is returned even after a failed copy, so the file may be partial, empty or
            // absent.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
