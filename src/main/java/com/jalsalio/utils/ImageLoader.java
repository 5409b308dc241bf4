package com.jalsalio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalsalio.application.PodioApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Loads remote images into views and targets through Picasso, which caches them in memory and on
 * disk.
 */
public class ImageLoader {

	private static Picasso picasso;

	private Picasso picasso() {
		if (picasso == null) {
			picasso = new Picasso.Builder(PodioApplication.getAppContext()).build();
		}
		return picasso;
	}

	/**
	 * A null or empty url cancels any pending load and clears the view.
	 */
	public void loadImage(String url, ImageView view) {
		loadImage(url, view, null);
	}

	/**
	 * The preview, when given, is shown until the image has loaded.
	 */
	public void loadImage(String url, ImageView view, Bitmap preview) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			picasso().cancelRequest(view);
			if (preview != null) {
				view.setImageBitmap(preview);
			} else {
				view.setImageDrawable(null);
			}
			return;
		}
		RequestCreator request = picasso().load(url);
		if (preview != null) {
			Context context = view.getContext();
			request = request.placeholder(new BitmapDrawable(context.getResources(), preview));
		}
		request.into(view);
	}

	public void loadImage(String url, Target target) {
		if (TextUtils.isEmpty(url)) {
			target.onBitmapFailed(new IllegalArgumentException("No image url"), null);
			return;
		}
		picasso().load(url).into(target);
	}

	public void displayImage(String url, ImageView view) {
		loadImage(url, view);
	}

	public void load(String url, ImageView view) {
		loadImage(url, view);
	}
}
