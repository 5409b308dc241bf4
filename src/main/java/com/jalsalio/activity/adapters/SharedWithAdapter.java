/*
 * Lists the users an object is shared with, one row per grant, showing the user's avatar, name and
 * a check mark when the grant is selected. getView reuses rows through a ViewHolder and reads all
 * its state from the grant list passed in.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.GrantOnObjectDTO;
import com.jalsalio.gson.dto.UserDTO;
import com.jalsalio.service.API;
import com.jalsalio.utils.imagefetcher.ImageFetcher;

import java.util.List;

public class SharedWithAdapter extends BaseAdapter {

	private static class ViewHolder {
		public ImageView mAvatar;
		public ImageView mCheck;
		public TextView mName;
	}

	private final Context mContext;
	private List<GrantOnObjectDTO> mGrantsOnObject;
	/**
	 * Taken from the application once, when the adapter is created.
	 */
	private ImageFetcher mImageFetcher = PodioApplication.getImageFetcher();

	public SharedWithAdapter(final Context context,
			final List<GrantOnObjectDTO> grantsOnObject) {
		mContext = context;
		mGrantsOnObject = grantsOnObject;
	}

	@Override
	public int getCount() {
		return mGrantsOnObject.size();
	}

	@Override
	public GrantOnObjectDTO getItem(final int position) {
		return mGrantsOnObject.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		final GrantOnObjectDTO grantOnObject = getItem(position);
		final UserDTO user = grantOnObject.getUser();

		ViewHolder holder;

		if (v == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.list_item_shared_width, null);

			holder.mAvatar = (ImageView) v.findViewById(R.id.avatar);
			holder.mName = (TextView) v.findViewById(R.id.name);
			holder.mCheck = (ImageView) v.findViewById(R.id.check);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// A positive icon id becomes a signed image URL with size argument 1 and is loaded; zero
		// or less shows the default profile image.
		if (user.getIconId() > 0) {
			final String url = API.Links.getSignedImageUrl(user.getIconId() + "",
					1);
			mImageFetcher.loadImage(url, holder.mAvatar);
		} else {
			holder.mAvatar.setImageResource(R.drawable.default_profile);
		}

		holder.mName.setText(user.getName(null));

		// Selection is read from the grant on every bind, so changing the selection and refreshing
		// updates the check. INVISIBLE keeps the check's space so names stay aligned.
		if (grantOnObject.getSelected()) {
			holder.mCheck.setVisibility(View.VISIBLE);
		} else {
			holder.mCheck.setVisibility(View.INVISIBLE);
		}

		return v;
	}
}
