/*
 * Keeps two matrices: savedMatrix is a snapshot taken whenever a gesture phase starts, and every
 * move rebuilds matrix from that snapshot plus the whole change since the start, rather than
 * adding small steps. onTouchEvent records the start state on a finger going down or up, and
 * applies the change on moves. It then invalidates, so onDraw paints the bitmap through the new
 * matrix.
 */
package com.quadero.coffee.mug.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the photo through a matrix and lets the user place it: one finger drags it, two fingers
 * pinch to scale it and turn to rotate it around the point between them.
 */
public class SandboxView extends View {

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    // Where the gesture started: the finger for a drag, the point between two fingers for a pinch.
    private float startX, startY, startDistance, startAngle;
    /**
     * True from a second finger going down until one lifts; it picks pinch or drag on each move.
     */
    private boolean pinching;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null bitmap, from an image that couldn't be opened, draws nothing.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The span between the first two fingers gives the pinch's size and turn.
        float dx = 0, dy = 0;
        // With one finger dx and dy stay 0; they are only read on a second finger down and on
        // pinching moves.
        if (event.getPointerCount() > 1) {
            dx = event.getX(1) - event.getX(0);
            dy = event.getY(1) - event.getY(0);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(matrix);
                // This midpoint is the pivot for the whole pinch, so sliding both fingers together
                // neither pans nor moves the pivot.
                startX = (event.getX(0) + event.getX(1)) / 2;
                startY = (event.getY(0) + event.getY(1)) / 2;
                startDistance = (float) Math.hypot(dx, dy);
                // The angle of the line between the fingers, in degrees from -180 to 180.
                startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                pinching = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the photo drags it on from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                savedMatrix.set(matrix);
                startX = event.getX(remaining);
                startY = event.getY(remaining);
                pinching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting from the snapshot each time keeps the change absolute rather than
                // compounding across events.
                matrix.set(savedMatrix);
                if (pinching) {
                    // Fingers 30 apart at the start and 60 apart now give a scale of 2.
                    float scale = (float) Math.hypot(dx, dy) / startDistance;
                    matrix.postScale(scale, scale, startX, startY);
                    // Turns by the change in angle: a line at 0 degrees at the start and 90 now
                    // rotates the photo 90 degrees around the pivot.
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle,
                            startX, startY);
                } else {
                    // A drag that started at 10,10 and is now at 110,110 moves the photo by
                    // 100,100.
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the view keeps getting the moves and ups that
        // follow the first down.
        return true;
    }
}
