/*
 * Draws an animated indeterminate progress bar: a filled background with a row of stroke segments
 * along its bottom edge that shift each frame. start schedules frameTask through the drawable
 * callback about every 16 ms. Each run notifies the optional InvalidateListener and schedules the
 * next frame until stop unschedules it. draw sizes the bar from the canvas clip, picks the
 * background color by server region, and drawSegments advances the shared phase once per draw.
 */
package com.jalsalio.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;

import app.config.AppConfig;

public class IndeterminateProgressDrawable extends AnimationDrawable {

    private static final long FRAME_DELAY_MS = 16;
    private static final int SEGMENT_COUNT = 6;
    private static final float STROKE_RATIO = 0.06f;
    private static final float PHASE_STEP = 0.01f;
    /**
     * Phase wraps at this one-sixth span, so with steps of 0.01 the pattern repeats about every 17
     * draws.
     */
    private static final float SEGMENT_SPAN = 1f / SEGMENT_COUNT;
    private static final float MAX_PHASE = 1f;
    private static final int ITEM_COUNT = 20; // upper bound of the gap between segments

    private static final int STROKE_COLOR = Color.rgb(5, 117, 138);
    private static final int BACKGROUND_COLOR = Color.rgb(255, 255, 255);
    /**
     * Static, so each construction overwrites the single value shared by all instances.
     */
    private static int secondaryColor;
    private final int barHeight;
    private final float strokeWidth;
    private final Paint paint;
    private final Interpolator interpolator;
    private final Rect bounds = new Rect();
    private float phase;
    private boolean running;
    private InvalidateListener invalidateListener;

    public interface InvalidateListener {
        void invalidateDrawable(Drawable who);
    }

    public IndeterminateProgressDrawable(int barHeight) {
        secondaryColor = PodioApplication.getAppContext().getResources().getColor(R.color.color_secondary);
        this.barHeight = barHeight;
        // With a 50 px bar, the stroke is 3 px wide.
        strokeWidth = STROKE_RATIO * barHeight;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(false);
        paint.setAntiAlias(false);
        paint.setColor(STROKE_COLOR);

        interpolator = new AccelerateInterpolator();
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleFrame();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            unscheduleSelf(frameTask);
        }
    }

    private void scheduleFrame() {
        scheduleSelf(frameTask, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
        invalidateSelf();
    }

    private final Runnable frameTask = new Runnable() {

        @Override
        public void run() {
            if (invalidateListener != null) {
                invalidateListener.invalidateDrawable(IndeterminateProgressDrawable.this);
            }
            // Rescheduling from inside the task keeps the loop going until stop's unscheduleSelf
            // removes it.
            scheduleFrame();
        }
    };

    private void drawSegments(Canvas canvas) {
        final int width = bounds.width();

        float startX = 0f;
        float endX;
        // Inset center of stroke along bottom of bounds
        float y = bounds.bottom - strokeWidth / 2;

        // Translate segments horizontally via phase and draw each segment
        final float offset = width + 26;
        phase += PHASE_STEP;
        if (phase >= SEGMENT_SPAN) {
            phase -= SEGMENT_SPAN;
        }
        // Loops over seven segments, counts 0 through 6, each covering a one-sixth window of the 0
        // to 1 range shifted by phase and clamped at both ends.
        for (int count = 0; count <= SEGMENT_COUNT; count++) {
            float phaseX = count * SEGMENT_SPAN + phase;
            float segmentStartX = Math.max(0f, phaseX - SEGMENT_SPAN);
            float segmentEndX = Math.min(phaseX, MAX_PHASE);
            // Segment length is the interpolated window difference times offset, truncated to
            // whole pixels, and the accelerating curve makes later windows longer. For phase 0.05
            // and offset 400, count 6 spans 0.8833 to 1, giving (1 - 0.7803) × 400 = 87 px.
            float segmentWidth = (int) (Math.abs(interpolator.getInterpolation(segmentStartX)
                    - interpolator.getInterpolation(segmentEndX)) * offset);
            float gap = 0f;
            if (segmentStartX + segmentWidth < offset) {
                // When the gap applies it is capped at 20 px. A segment of 87 px then draws 67 px,
                // while one of 20 px or less draws nothing but still advances startX.
                gap = Math.min(segmentWidth, ITEM_COUNT);
            }
            // Reduce segment end (= start of next segment) by the gap
            segmentEndX = startX + (segmentWidth > gap ? segmentWidth - gap : 0);
            if (segmentEndX > startX) {
                canvas.drawLine(Math.min(width, startX), y, Math.min(width, segmentEndX), y, paint);
                canvas.save();
            }

            // Next segment start = segment end + gap
            startX = segmentEndX + gap;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final Rect clip = canvas.getClipBounds();
        // The bar spans the clip's full width but is only barHeight tall, measured from the clip's
        // top edge.
        bounds.set(clip.left, clip.top, clip.right, clip.top + barHeight);

        // Erase background
        if (AppConfig.getRegion() == AppConfig.ServerRegion.STAGING) {
            canvas.drawColor(secondaryColor);
        } else {
            canvas.drawColor(BACKGROUND_COLOR);
        }

        drawSegments(canvas);
    }

}
