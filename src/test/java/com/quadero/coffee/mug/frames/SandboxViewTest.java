/*
 * Sends hand-built MotionEvents to SandboxView and checks pixels of what it draws onto a 200x200
 * bitmap. The 50x50 red square starts in the top-left corner. A transparent pixel (0) or a red one
 * then shows where the matrix placed it.
 */
package com.quadero.coffee.mug.frames;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SandboxViewTest {

    private SandboxView photoView(Bitmap photo) {
        SandboxView view = new SandboxView(RuntimeEnvironment.getApplication(), photo);
        // Gives the view a 200x200 size, so it draws without being attached to a window.
        view.layout(0, 0, 200, 200);
        return view;
    }

    private static Bitmap redSquare() {
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        return photo;
    }

    private static Bitmap drawn(SandboxView view) {
        Bitmap drawing = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // draw calls onDraw, which paints the photo through the view's current matrix.
        view.draw(new Canvas(drawing));
        return drawing;
    }

    /** Sends one event with a finger at each x, y pair of points. */
    private static void touch(SandboxView view, int action, float... points) {
        // Points come as x, y pairs; finger i gets pointer id i in the order given.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, without touch dispatch. The extra arguments are meta state
        // 0, button state 0, precision 1 on both axes, then device, edge flags, source and flags
        // all 0.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsThePhoto() {
        SandboxView view = photoView(redSquare());
        assertEquals(Color.RED, drawn(view).getPixel(10, 10));

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag of 100,100 moves the square from 0..50 to 100..150, so 10,10 becomes empty and
        // 120,120 red.
        touch(view, MotionEvent.ACTION_MOVE, 110, 110);

        Bitmap drawing = drawn(view);
        assertEquals(0, drawing.getPixel(10, 10));
        assertEquals(Color.RED, drawing.getPixel(120, 120));
    }

    @Test
    public void twoFingersPinchToScaleThePhoto() {
        SandboxView view = photoView(redSquare());
        // Before the pinch, 70,70 lies outside the 50x50 square.
        assertEquals(0, drawn(view).getPixel(70, 70));

        touch(view, MotionEvent.ACTION_DOWN, 10, 25);
        // Puts pointer index 1 into the action bits, so getActionMasked sees ACTION_POINTER_DOWN.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Fingers 30 apart with their midpoint at 25,25.
        touch(view, secondDown, 10, 25, 40, 25);
        // Now 60 apart with the same midpoint, so the scale is 2 and there is no turn.
        touch(view, MotionEvent.ACTION_MOVE, -5, 25, 55, 25);

        // Twice the span doubles the photo around the point between the fingers: -25 to 75.
        Bitmap drawing = drawn(view);
        assertEquals(Color.RED, drawing.getPixel(70, 70));
        assertEquals(0, drawing.getPixel(80, 80));
    }

    @Test
    public void aMissingPhotoDrawsNothing() {
        SandboxView view = photoView(null);

        // Touches on a view with no bitmap must still be handled without drawing anything.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 110, 110);

        assertEquals(0, drawn(view).getPixel(120, 120));
    }
}
