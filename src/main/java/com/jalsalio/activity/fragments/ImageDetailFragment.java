/*
 * Shows one image full size. onCreate turns the argument into a size-specific authenticated URL,
 * and each resume loads it into the view through the app's image loader. The pending Picasso
 * request is cancelled and the drawable cleared on destroy.
 */
package com.jalsalio.activity.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.utils.ImageLoader;
import com.squareup.picasso.Picasso;

public class ImageDetailFragment extends Fragment {

	private String imageUrl;
	private ImageView imageView;
	private ImageLoader imageLoader;

	private static final String EXTRA_IMAGE_DATA = "extra_image_data";

	public static ImageDetailFragment newInstance(String imageUrl) {
		// Create a new instance of ImageDetailFragment, providing "imageUrl" as
		// an argument.
		final ImageDetailFragment fragment = new ImageDetailFragment();
		final Bundle args = new Bundle();

		args.putString(EXTRA_IMAGE_DATA, imageUrl);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here and first used in onResume, which runs after onActivityCreated.
		imageLoader = PodioApplication.getDataStore();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageUrl = getArguments() != null ? getArguments().getString(
				EXTRA_IMAGE_DATA) : null;
		// Appends "/extra_large", plus "_x2" at xhigh density or above, then passes the result to
		// getAuthenticatedUrl; with no argument the URL stays null.
		if (imageUrl != null) {
			DisplayMetrics metrics = getActivity().getResources()
					.getDisplayMetrics();
			imageUrl = imageUrl + "/extra_large";
			if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
				imageUrl = imageUrl + "_x2";
			}

			imageUrl = PodioApplication.getService().getAuthenticatedUrl(
					imageUrl);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fra_image_detail, container,
				false);
		imageView = (ImageView) v.findViewById(R.id.image_view);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (imageView != null) {
			// Cancels any load still aimed at this view and drops the drawable.
			Picasso.get().cancelRequest(
					imageView);
			imageView.setImageDrawable(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the image is requested again after each pause.
		imageLoader.loadImage(imageUrl, imageView);
	}

}
