/*
 * Robolectric tests for FrameActivity: each one puts a photo path in MainActivity's static field,
 * opens the screen, then drives its buttons and frame gallery. They check the photo view, the
 * chosen frame, the saved PNG and the share intent. writePhoto builds a landscape JPEG flagged
 * with EXIF orientation 6, so the expected 400x500 size shows both the turn and the fit.
 */
package com.quadero.coffee.mug.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    /**
     * Pure blue, looked for later in the middle of the saved PNG.
     */
    static final int PHOTO_COLOR = Color.rgb(0, 0, 255);

    /** Writes a blue 1000x800 JPEG whose EXIF orientation is 6 (turn 90 degrees). */
    static String writePhoto() throws Exception {
        // The same name each call, so every test overwrites one file in the app's cache folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is added to the file after the JPEG is written.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return file.getPath();
    }

    private FrameActivity open(String path) {
        // Set before the activity is built, since it reads the path during setup.
        MainActivity.selectedImagePath = path;
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        // Runs any work posted to the main thread before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The top-left pixel of frame resource pics_frame[position], used as a fingerprint to tell
     * which frame is shown.
     */
    private int frameColor(FrameActivity activity, int position) {
        return BitmapFactory.decodeResource(activity.getResources(), activity.pics_frame[position])
                .getPixel(0, 0);
    }

    @Test
    public void opensThePickedPhotoTurnedAndFitted() throws Exception {
        FrameActivity activity = open(writePhoto());

        // 1000x800 turned is 800x1000, and half of that is 400x500.
        assertEquals(400, FrameActivity.resizeimage.getWidth());
        assertEquals(500, FrameActivity.resizeimage.getHeight());
        FrameLayout photo = activity.findViewById(R.id.Framelayout2);
        assertTrue(photo.getChildAt(0) instanceof SandboxView);
    }

    @Test
    public void anUnreadablePhotoStillOpensTheScreen() {
        // A path in a folder that does not exist; the screen is expected to stay open with no
        // resized image.
        FrameActivity activity = open(new File("/no-such-folder/photo.jpg").getPath());

        assertNull(FrameActivity.resizeimage);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void choosingAFrameLaysItOverThePhoto() throws Exception {
        FrameActivity activity = open(writePhoto());
        Gallery gallery = activity.findViewById(R.id.ga);

        activity.findViewById(R.id.button_framgal).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The gallery is expected to offer 20 frames once the frame button shows it.
        assertEquals(20, gallery.getAdapter().getCount());

        // No item view is passed; position 3 with id 3 picks the fourth frame.
        gallery.performItemClick(null, 3, 3);
        BitmapDrawable chosen = (BitmapDrawable) activity.findViewById(R.id.Frame1).getBackground();
        // Frame1's background must carry the same top-left pixel as frame resource 3.
        assertEquals(frameColor(activity, 3), chosen.getBitmap().getPixel(0, 0));
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void saveWritesTheFramedPhotoAsAPng() throws Exception {
        FrameActivity activity = open(writePhoto());
        activity.findViewById(R.id.button_framgal).performClick();
        ((Gallery) activity.findViewById(R.id.ga)).performItemClick(null, 0, 0);

        activity.findViewById(R.id.button_save).performClick();

        // The PNG is expected in a folder named after app_name at the top of external storage.
        File folder = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        // Exactly one file, because the test saves once.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The saved image is expected to match the screen size.
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
        // Two pixels in from the left edge at mid height should show frame 0, not the photo.
        assertEquals(frameColor(activity, 0), png.getPixel(2, height / 2));
        int inside = png.getPixel(width / 2, height / 2);
        // JPEG is lossy even at quality 100, so the photo's blue is checked within a margin
        // instead of exactly.
        assertTrue(Color.blue(inside) > 240 && Color.red(inside) < 16 && Color.green(inside) < 16);
        // The toast text must match the app's own spelling.
        assertEquals("Image Save Sucessfull", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesAFileAndOffersIt() throws Exception {
        FrameActivity activity = open(writePhoto());

        activity.findViewById(R.id.button_share).performClick();

        // Share should start a chooser that wraps an ACTION_SEND for a PNG.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream path must name a file that exists, so share has to save before offering it.
        assertTrue(new File(stream.getPath()).isFile());
    }

    @Test
    public void saveAndShareOfferNothingWhenTheFileCannotBeWritten() throws Exception {
        FrameActivity activity = open(writePhoto());
        // a plain file where the app folder belongs, so no PNG can be created in it
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name)).createNewFile());

        activity.findViewById(R.id.button_save).performClick();
        activity.findViewById(R.id.button_share).performClick();

        // A failed write should neither show the save toast nor start a chooser.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        FrameActivity activity = open(writePhoto());

        // Back is expected to finish the activity.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
