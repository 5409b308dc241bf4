package com.jalsalio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalsalio.R;

import java.util.ArrayList;

/**
 * A transparent surface drawn above the window that animates falling snowflakes on its own thread.
 */
public class Draw2DView extends SurfaceView implements
		SurfaceHolder.Callback {
	private DrawingThread drawingThread;

	public Draw2DView(Context context) {
		super(context);

		// adding the callback (this) to the surface holder to intercept events
		SurfaceHolder surfaceHolder = getHolder();

		// Z-order on top plus a transparent format lets the content under the view show through
		// the cleared canvas.
		setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		surfaceHolder.addCallback(this);

		// create the thread
		drawingThread = new DrawingThread(surfaceHolder, context);

		setFocusable(false);
	}

	public Draw2DView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// adding the callback (this) to the surface holder to intercept events
		SurfaceHolder surfaceHolder = getHolder();

		setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		surfaceHolder.addCallback(this);

		// create the thread
		drawingThread = new DrawingThread(surfaceHolder, context);

		setFocusable(false);
	}

	public Draw2DView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// adding the callback (this) to the surface holder to intercept events
		SurfaceHolder surfaceHolder = getHolder();

		setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		surfaceHolder.addCallback(this);

		// create the thread
		drawingThread = new DrawingThread(surfaceHolder, context);

		setFocusable(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// A Thread can be started only once, so after a destroyed surface has stopped the old
		// thread a fresh one is built; starting a thread that is not new throws
		// IllegalThreadStateException.
		if (drawingThread.getState() == Thread.State.TERMINATED) {
			drawingThread = new DrawingThread(getHolder(), getContext());
			drawingThread.setRunning(true);
			drawingThread.start();
		} else {
			drawingThread.setRunning(true);
			drawingThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("Test", "destroy surf");
		boolean retry = true;
		// The flag stops the loop; joining makes sure no frame touches the surface after this
		// callback returns, and interrupts are ignored so the join is retried until it succeeds.
		drawingThread.setRunning(false);
		while (retry) {
			try {
				drawingThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	class DrawingThread extends Thread {

		// We need a SurfaceHolder in order to use the Canvas from it
		private SurfaceHolder mSurfaceHolder;
		private Bitmap mSnowflake;
		private ArrayList<Sprite> mSnowflakes;
		private Resources res;
		private boolean mRun = false;
		private Paint clearPaint;

		// Constructor
		public DrawingThread(SurfaceHolder surfaceHolder, Context context) {
			this.mSurfaceHolder = surfaceHolder;
			res = context.getResources();
			mSnowflakes = new ArrayList<Sprite>();
			mSnowflake = BitmapFactory.decodeResource(res, R.drawable.snowflake);
			clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.CLEAR));
		}

		@Override
		public void run() {
			// Adding 0.5 before the cast rounds the pixel dimension to the nearest int.
			int snowFlakeMargin = (int) (res
					.getDimension(R.dimen.snowflake_margin) + 0.5f);
			// Medium and high density screens use a different margin
			if(res.getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_MEDIUM||res.getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_HIGH){
				snowFlakeMargin =  (int) (res
						.getDimension(R.dimen.snowflake_old_phone_margin) + 0.5f);
			}
			// Sizes are read once when the thread starts, so a later resize keeps the old layout
			// of flakes.
			int playgroundWidth = Draw2DView.this.getMeasuredWidth();
			int playgroundHeight = Draw2DView.this
					.getMeasuredHeight();

			int extraSpace = 2; // A constant that favor more height than width
								// for the snow playground

			// We have to know beforehand the height playground height compared
			// to the width. If this is really important
			// it might be worth implementing onGlobalLayoutListener.

			int maxFlakeHeight = (int) ((playgroundHeight * extraSpace) + 0.5f);
			// With a measured height of 400, maxFlakeHeight is 800, minFlakeYPos is -200 and
			// maxFlakeYPos is 600, so flakes span from above the top to well below the bottom.
			int minFlakeYPos = (int) (-maxFlakeHeight / 4 + 0.5f); // Show a 4th
																	// of the
																	// playground
																	// before
																	// flakes
																	// appear.
			int maxFlakeYPos = maxFlakeHeight + minFlakeYPos;

			int snowflakeWidth = mSnowflake.getWidth() + snowFlakeMargin * 2;
			int snowflakeHeight = mSnowflake.getHeight() + snowFlakeMargin * 2;

			// How many flakes will we have.
			int widthAmount = playgroundWidth / snowflakeWidth;
			// A bitmap of 30 pixels with margin 5 gives a cell of 40, so a width of 400 holds 10
			// columns and a height of 800 holds 20 flakes per column.
			int heightAmount = maxFlakeHeight / snowflakeHeight;

			int tempX = snowflakeWidth / 2 + snowFlakeMargin / 2;
			int tempY;

			// Fill our ArrayList with flakes all over the playground. Start by
			// looping in width and create random height
			for (int i = 0; i < widthAmount; i++) {
				// Each column starts at a random height so columns do not fall in step.
				tempY = (int) (Math.random() * maxFlakeHeight + minFlakeYPos);
				for (int j = 0; j < heightAmount; j++) {

					// create a Sprite with the given parameters.
					mSnowflakes.add(new Sprite(mSnowflake, tempX, tempY, maxFlakeHeight));

					tempY += snowflakeHeight;
					// Wrapping keeps every flake in a column inside the band from minFlakeYPos to
					// maxFlakeYPos.
					if (tempY > maxFlakeYPos) {
						tempY = tempY - maxFlakeHeight;
					}
				}
				tempX += snowflakeWidth;
			}

			Canvas c;
			while (mRun) {
				c = null;
				try {
					// lockCanvas may return null; the resulting exception is caught and the loop
					// retries on the next pass.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						// The CLEAR transfer mode wipes the previous frame to full transparency
						// instead of painting a colour.
						c.drawPaint(clearPaint);
						int i = 0;
						for (Sprite thisSprite : mSnowflakes) {
							thisSprite.update();
							thisSprite.draw(c);
							i++;
						}
						c.restore();
					}
				} catch (Exception e) {
					System.out.println(e.getStackTrace());
				} finally {
					if (c != null) {
						// Posting only a non-null canvas keeps lock and unlock paired even when
						// drawing throws.
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}

			}
		}

		// Used to stop the thread
		public void setRunning(boolean run) {
			mRun = run;
		}

		public boolean isRunning() {
			return mRun;
		}

		/**
		 * This locks the list, but the render loop locks the surface holder, so the two do not
		 * exclude each other.
		 */
		public void clearSprites() {
			synchronized (mSnowflakes) {
				mSnowflakes.clear();
			}

		}
	}

}
