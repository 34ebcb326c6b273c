/*
 * Asks the gallery for one photo as soon as the activity starts, turns the returned content Uri
 * into a file path through the media provider, stores it in a static field and starts
 * FrameActivity. It finishes after any result, picked or cancelled.
 */
package com.quadero.coffee.mug.frames;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class MainActivity extends Activity {

    private static final int SELECT_PICTURE = 1;

    // The file path of the picked photo, read by FrameActivity.
    public static String selectedImagePath;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PICTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            // Must run before the next line, because FrameActivity reads this static field instead
            // of an intent extra.
            selectedImagePath = getPath(data.getData());
            startActivity(new Intent(this, FrameActivity.class));
        }
        // A cancelled pick starts nothing.
        finish();
    }

    /**
     * Queries the DATA column for the picked Uri and reads it from the first row as a file path;
     * the cursor is closed before returning.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
}
