/*
 * Draws an animated refresh band: a background color fills the canvas, and seven line sections run
 * along the bottom of a strip of the given height. Section lengths come from an accelerating
 * curve, and up to 20 pixels at the end of each section are left as a gap. Every draw call
 * advances the shared phase offset, so the pattern moves only as fast as the drawable is redrawn.
 * start posts a runnable that asks the callback to invalidate this drawable and then reposts
 * itself 16 ms later; stop removes it.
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

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;

public class RefreshAnimationDrawable extends AnimationDrawable {

    private static final int COUNT_SECTIONS = 6;
    private final static long FRAME_DURATION = 16;
    /**
     * Phase length of one section; currentOffset wraps within [0, OFFSET_MAX), so at 0.01 per draw
     * it wraps about every 17 draws.
     */
    private static final float OFFSET_MAX = 1.0f / 6.0f;
    private static final float OFFSET_PER_FRAME = 0.01f;
    private static final float WIDTH_FACTOR_STROKE = 0.06f;
    private static final int WIDTH_SEPARATOR = 20;
    private static final float SPEED = 1.0f;

    /**
     * Static and reread from the pink color resource by every constructor call, so all instances
     * share the value read last.
     */
    private static int colorBackgroundStaging;
    private static final int COLOR_SECTOR = Color.rgb(65, 113, 143);
    private static final int COLOR_BACKGROUND = Color.rgb(80, 146, 186);

    private RefreshAnimationCallback refreshCallback;
    private final Paint paint;
    private final Rect bounds;
    private final Interpolator interpolator;
    private final Runnable updateRunnable;
    private final int height;
    private final float strokeWidth;
    private float currentOffset;
    private boolean running;

    public RefreshAnimationDrawable(int height) {
        colorBackgroundStaging = PodioApplication.getContext().getResources().getColor(R.color.podio_pink);
        bounds = new Rect();
        this.height = height;
        // Stroke thickness scales with the band height, so a height of 50 gives a 3 pixel line.
        strokeWidth = this.height * WIDTH_FACTOR_STROKE;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(false);
        paint.setAntiAlias(false);
        paint.setColor(COLOR_SECTOR);

        interpolator = new AccelerateInterpolator();
        // Each run asks the callback to redraw and then reposts itself through schedule, so frames
        // continue until stop removes this runnable.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (refreshCallback != null) {
                    refreshCallback.invalidateDrawable(RefreshAnimationDrawable.this);
                }
                schedule();
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect clipBounds = canvas.getClipBounds();
        // The band spans the clip's width but only height pixels down from its top, not the
        // drawable's own bounds.
        bounds.set(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.top + this.height);

        if (AppBuildConfig.getHostConfiguration() == AppBuildConfig.HOST_CONFIGURATION.STAGING) {
        	canvas.drawColor(colorBackgroundStaging);        	
        } else {
        	canvas.drawColor(COLOR_BACKGROUND);
        }
        
        drawLines(canvas);
    }

    private void drawLines(Canvas canvas) {
        final int width = bounds.width() + WIDTH_SEPARATOR
                + COUNT_SECTIONS;
        // Raises the line by half the stroke so it lies fully inside the band.
        final float y = bounds.bottom - strokeWidth / 2;

        float lastStop = 0;

        // The phase advances per draw call, not per elapsed time.
        currentOffset += SPEED * OFFSET_PER_FRAME;
        if (currentOffset >= OFFSET_MAX) {
            currentOffset -= OFFSET_MAX;
        }

        // Seven passes, i from 0 to 6, so a section entering at the left is drawn while another is
        // still leaving at the right.
        for (int i = 0; i <= COUNT_SECTIONS; i++) {
            float currentStart = i * OFFSET_MAX + currentOffset;
            float startFloat = Math.max(0, currentStart - OFFSET_MAX);
            float stopFloat = Math.min(currentStart, 1);

            // The accelerating curve makes early sections narrow and late ones wide: with offset
            // 0, i=1 maps 0..1/6 to a factor difference of about 0.028, and i=6 maps 5/6..1 to
            // about 0.306.
            final float startFactor = interpolator.getInterpolation(startFloat);
            final float stopFactor = interpolator.getInterpolation(stopFloat);

            // Example: for a bounds width of 300, width is 326, so i=1 gives 9 pixels and i=6
            // gives 99.
            final float width2 = width * Math.abs(startFactor - stopFactor);
            final int intWidth2 = (int) width2;

            float backStop = 0;
            // With 9 pixels the whole section becomes gap, so currentStartX equals lastStop and
            // nothing is drawn.
            if (intWidth2 + startFloat < width) {
                backStop = Math.min(intWidth2, WIDTH_SEPARATOR);
            }

            final float currentStartX = lastStop
                    + (intWidth2 > backStop ? intWidth2 - backStop : 0);

            if (currentStartX > lastStop) {
                // Clamped because width is 26 pixels wider than the band.
                final float startX = Math.min(bounds.width(), lastStop);
                final float stopX = Math.min(bounds.width(), currentStartX);
                canvas.drawLine(startX, y, stopX, y, paint);
                canvas.save();
            }

            // The next section starts after this one's full width, gap included.
            lastStop = currentStartX + backStop;
        }
    }

    private void schedule() {
        // Posts the next frame 16 ms ahead, then requests an immediate redraw.
        this.scheduleSelf(updateRunnable, SystemClock.uptimeMillis() + FRAME_DURATION);
        invalidateSelf();
    }

    public void setAnimationCallback(RefreshAnimationCallback refreshAnimationCallback) {
        this.refreshCallback = refreshAnimationCallback;
    }

    @Override
    public void start() {
        // Prevents a second runnable chain from being posted while one is already running.
        if (!isRunning()) {
            running = true;
            schedule();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            running = false;
            unscheduleSelf(updateRunnable);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public interface RefreshAnimationCallback {
        void invalidateDrawable(Drawable drawable);
    }

}
