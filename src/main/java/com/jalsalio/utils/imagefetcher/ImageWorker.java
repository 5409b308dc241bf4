/*
 * Loads bitmaps for views through the subclass's processBitmap on AsyncTask's thread pool and
 * caches results in an LruCache measured in kilobytes. The requests map records the latest URL
 * each view asked for. A finished task applies its bitmap only if that URL is still the view's
 * latest, so recycled views never show an image that arrived late. Text views get the bitmap as
 * one of their four compound drawables, and the other three are kept.
 */
package com.jalsalio.utils.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads bitmaps off the main thread into image views or as compound drawables of text views,
 * keeping recent bitmaps in a memory cache. A view shows only the image it last asked for.
 */
public abstract class ImageWorker {

	public enum Compound {
		LEFT, TOP, RIGHT, BOTTOM
	}

	/**
	 * Holding the application context keeps the worker from retaining an activity.
	 */
	protected final Context context;
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * Weak keys let views that are no longer used be collected. The map is touched only from load
	 * and onPostExecute, both on the main thread.
	 */
	private final Map<View, String> requests = new WeakHashMap<View, String>();

	protected ImageWorker(Context context) {
		this.context = context.getApplicationContext();
		// The cache gets an eighth of the maximum heap, in KB. Example: a 64 MB limit gives 65536
		// / 8 = 8192 KB.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are whole KB with a floor of 1. Example: a 100x100 ARGB_8888 bitmap is
				// 40000 bytes, counted as 39.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Returns the bitmap at url, or null when it cannot be fetched. Runs on a worker thread.
	 */
	protected abstract Bitmap processBitmap(String url);

	public void loadImage(String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		load(url, imageView, null);
	}

	public void loadImage(String url, TextView textView, Compound position) {
		if (textView == null) {
			return;
		}
		load(url, textView, position);
	}

	private void load(String url, View view, Compound position) {
		// An empty URL forgets the view's request, so any task still running for it is ignored,
		// and clears the image.
		if (url == null || url.length() == 0) {
			requests.remove(view);
			apply(view, null, position);
			return;
		}
		// The request is recorded before the cache check, so even a cache hit outranks an older
		// task still in flight.
		requests.put(view, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			apply(view, cached, position);
			return;
		}
		// The thread pool executor lets several images load in parallel rather than one after
		// another.
		new BitmapTask(url, view, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void apply(View view, Bitmap bitmap, Compound position) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Drawable drawable = null;
			if (bitmap != null) {
				drawable = new BitmapDrawable(context.getResources(), bitmap);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its intrinsic size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			Drawable[] current = textView.getCompoundDrawables();
			Compound at = position == null ? Compound.LEFT : position;
			textView.setCompoundDrawables(
					at == Compound.LEFT ? drawable : current[0],
					at == Compound.TOP ? drawable : current[1],
					at == Compound.RIGHT ? drawable : current[2],
					at == Compound.BOTTOM ? drawable : current[3]);
		}
	}

	private class BitmapTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final View view;
		private final Compound position;

		BitmapTask(String url, View view, Compound position) {
			this.url = url;
			this.view = view;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = processBitmap(url);
			if (bitmap != null) {
				// A failed fetch is not cached, so the next load for that URL tries again.
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the view as it was, and so does a view whose latest request is
			// now another URL.
			if (bitmap != null && url.equals(requests.get(view))) {
				apply(view, bitmap, position);
			}
		}
	}
}
