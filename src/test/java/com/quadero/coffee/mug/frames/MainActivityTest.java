/*
 * Tests MainActivity under Robolectric. The nested Photos provider answers any query with one row
 * that holds a chosen path, and it is registered under the authority "photos". The first test
 * checks the pick intent, sends back a content Uri on that authority and follows the hand-off into
 * FrameActivity. The second cancels the pick.
 */
package com.quadero.coffee.mug.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Answers the DATA column of any image Uri with one file path, as the media provider does. */
    public static class Photos extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String sortOrder) {
            // One DATA column, matching MainActivity's projection; the Uri, projection and
            // selection are all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The same type for every Uri.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored; insert, delete and update are never called by these tests.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedPhotoOpensTheFrameScreen() throws Exception {
        Photos.path = FrameActivityTest.writePhoto();
        Robolectric.setupContentProvider(Photos.class, "photos");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // MainActivity starts its pick in onCreate, so it is already queued once setup returns.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // The "images/7" part is ignored, since the provider answers every query the same way.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos/images/7")));

        // The path MainActivity stored must be the one the provider returned.
        assertEquals(Photos.path, MainActivity.selectedImagePath);
        Intent frames = shadow.getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), frames.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Builds FrameActivity from the intent MainActivity started, to check that the stored path
        // opens a photo.
        Robolectric.buildActivity(FrameActivity.class, frames).setup();
        assertNotNull(FrameActivity.resizeimage);
    }

    @Test
    public void aCancelledPickStartsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        // Takes the queued pick intent off the list, so the later check sees only what the cancel
        // started; the null data is never read on this path.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertNull(shadow.getNextStartedActivity());
        assertTrue(main.isFinishing());
    }
}
