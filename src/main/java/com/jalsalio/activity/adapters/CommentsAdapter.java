/*
 * Binds comment rows from a cursor in two steps. newView inflates the comment layout, hides the
 * sections this adapter never fills, and caches the remaining views in a holder. bindView then
 * fills those views from the cursor's columns each time a row is shown or reused. The image loader
 * and the API service come from the application object when the adapter is built. Avatars are
 * fetched through the loader using URLs built by the service.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.DateHelper;
import com.jalsalio.utils.ImageLoader;
import com.jalsalio.utils.ViewUtils;

/**
 * Comment rows read from the stored comments: author, avatar, time and text. The row's like,
 * file, embed and question views stay hidden.
 */
public class CommentsAdapter extends CursorAdapter {

	private static class CommentViewHolder {
		View divider;
		ImageView avatar;
		TextView createdBy;
		TextView createdOn;
		TextView comment;
	}

	private final LayoutInflater inflater;
	/**
	 * The loader fetches images into the avatar views, and the service builds their URLs from
	 * avatar ids.
	 */
	private final ImageLoader imageLoader;
	private final ApiIntents service;

	public CommentsAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = PodioApplication.getDataStore();
		this.service = PodioApplication.getService();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CommentViewHolder holder = (CommentViewHolder) view.getTag();

		// The first row hides its divider so no line appears above the first comment. The divider
		// is set on every bind because rows are reused at other positions.
		holder.divider.setVisibility(cursor.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
		holder.createdBy.setText(cursor.getString(cursor.getColumnIndex("created_by_name")));
		// The stored "created_on" string is shown as a time relative to now.
		holder.createdOn.setText(DateHelper.formatRelativeDate(cursor.getString(cursor
				.getColumnIndex("created_on"))));

		String richValue = cursor.getString(cursor.getColumnIndex("rich_value"));
		// The rich text is used when it is not blank. Otherwise the plain "value" column is shown.
		if (!AppUtils.isBlankValue(richValue)) {
			ViewUtils.setRichText(holder.comment, richValue);
		} else {
			ViewUtils.setPlainText(holder.comment, cursor.getString(cursor.getColumnIndex("value")));
		}

		String avatarId = cursor.getString(cursor.getColumnIndex("created_by_avatar"));
		// Resetting to the default first keeps a reused row from showing the previous author's
		// avatar. The default also remains when there is no avatar id.
		holder.avatar.setImageResource(R.drawable.default_profile);
		if (!AppUtils.isBlankValue(avatarId)) {
			// The medium-size image URL is built from the avatar id.
			imageLoader.loadImage(service.getMediumImageUrl(avatarId), holder.avatar);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_item_comment, parent, false);
		CommentViewHolder holder = new CommentViewHolder();
		holder.divider = view.findViewById(R.id.comment_divider);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.createdBy = (TextView) view.findViewById(R.id.created_by);
		holder.createdOn = (TextView) view.findViewById(R.id.created_on);
		holder.comment = (TextView) view.findViewById(R.id.comment);

		// These sections are hidden once, at inflation. bindView never shows them, so reused rows
		// keep them hidden.
		view.findViewById(R.id.embed_file_container).setVisibility(View.GONE);
		view.findViewById(R.id.files_view).setVisibility(View.GONE);
		view.findViewById(R.id.embed_view).setVisibility(View.GONE);
		view.findViewById(R.id.like_layout).setVisibility(View.GONE);
		view.findViewById(R.id.question_view).setVisibility(View.GONE);

		view.setTag(holder);
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so rows take no clicks and show no selection highlight.
		return false;
	}
}
