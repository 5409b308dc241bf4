/*
 * Renders an item's header from a HeaderFieldModel: the title with the app icon, the created line
 * with the creator's avatar, and, for shared items, the share message with the sharer's avatar.
 * For shared items, setup also attaches a layout listener. The listener runs once after the
 * message is laid out and checks whether the message was cut. Only if it was cut does a click on
 * the message box toggle between 5 lines and no limit. refreshViews clears every text, image,
 * listener and limit so the view can be bound to another model.
 */
package com.jalsalio.mvvm.item.field.header;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.utils.AvatarHelper;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.widget.AvatarViews;

/**
 * View containing information about the item (title, app owning the item). It
 * also contains information on how an item has been shared (share message and name
 * of the user who shared the item)
 * 
 */
public class HeaderFieldView extends FieldBlockView {
	private HeaderFieldModel model;
	private TextView grantMessageText;
	private TextView appTitleText;
	private TextView postedAtText;
	private TextView createdByText;

	/**
	 * Used by bindSharing and by the avatar click handler, which reads the entity set by the
	 * latest bind.
	 */
	private AvatarHelper sharingHelper = new AvatarHelper();

	private AvatarViews grantAvatar;
	private AvatarViews postedAvatar;
	private View grantMessageLayout;
	/**
	 * Built once in initViews and reused. It removes itself after its first call, so each setup of
	 * a shared header runs the check once.
	 */
	private OnLayoutChangeListener layoutListener;
	
	public HeaderFieldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public HeaderFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderFieldView(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		final View v = View.inflate(getContext(),
				R.layout.list_item_item_field_header,
				this);
		grantMessageLayout = (View) v
				.findViewById(R.id.grant_message_layout);
		grantAvatar = new AvatarViews((CardView) v
				.findViewById(R.id.grant_avatar_circle),
				(ImageView) v.findViewById(R.id.grant_avatar));
		grantMessageText = (TextView) v
				.findViewById(R.id.grant_message);
		createdByText = (TextView) v
				.findViewById(R.id.grant_created_by);

		appTitleText = (TextView) v.findViewById(R.id.app_title);
		postedAtText = (TextView) v
				.findViewById(R.id.when_app_posted_text);
		postedAvatar = new AvatarViews((CardView) v
				.findViewById(R.id.when_app_posted_text_avatar_circle),
				(ImageView) v.findViewById(R.id.when_app_posted_text_avatar));
		layoutListener = createLayoutListener();
	}



	@Override
	protected boolean hasLabelIcon() {
		return false;
	}

	@Override
	protected void setup(FieldViewModel fieldViewModel) {
		model = (HeaderFieldModel) fieldViewModel;
		if (model.isShared()) {
			grantMessageLayout.setVisibility(VISIBLE);
			createdByText.setText(model.getAttribution());
			grantMessageText.setText(model.getSharedMessage());
			// The model starts expanded, so this first draw uses 5 lines; the layout listener then
			// tests whether that limit cut the text.
			grantMessageText.setMaxLines(model.getMaxLines());
			grantMessageText.addOnLayoutChangeListener(layoutListener);
			// The sharer's avatar is loaded into the grant image view. For non-shared items this
			// whole block is skipped, and the grant section stays as it was.
			PodioApplication.getDataStore().loadImage(model.getAvatarUrl(),
					grantAvatar.avatar);

		}
		appTitleText.setText(model.getTitle());
		postedAtText.setText(model.getSubtitle());
		String iconId = model.getIconId2();
		if (iconId != null) {
			int resourceId = AppUtils.getIconResId(iconId);
			appTitleText.setCompoundDrawablesWithIntrinsicBounds(0,
					0,
					resourceId,
					0);
		}
		bindSharing();

	}

	/**
	 * Creates a one-shot {@link OnLayoutChangeListener} that makes the grant
	 * message expandable on click when it is ellipsized.
	 */

	private OnLayoutChangeListener createLayoutListener() {
		return new OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// If the message is ellipsized, it stays expanded, gets the gradient background
				// and becomes clickable. If not, the whole message fits in 5 lines, so the model
				// is set to collapsed, with the plain background and no click handler.
				if (isEllipsized(grantMessageText)) {
					model.setExpanded(true);
					grantMessageLayout
							.setBackgroundResource(model.getBackgroundRes());
					grantMessageLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleGrantMessage();

						}
					});

				} else {
					model.setExpanded(false);
					grantMessageLayout
							.setBackgroundResource(model.getBackgroundRes());
				}
				// Removing itself here stops later layout passes, such as those after a toggle,
				// from resetting the state or adding the click listener again.
				grantMessageText.removeOnLayoutChangeListener(layoutListener);
			}

		};
	}

	private boolean isEllipsized(TextView textView) {
		Layout textLayout = textView.getLayout();
		int lines = textView.getLineCount();
		// Only the last shown line is checked; an ellipsis count above 0 there means text was cut.
		int ellipsizeCount = textLayout.getEllipsisCount(lines - 1);
		return (ellipsizeCount > 0);
	}

	/*
	 * Bind the creator's avatar. If the avatar is supported, an
	 * OnClickListener opening it will be registered
	 */
	private void bindSharing() {
		sharingHelper.setEntity(model.getCreatedBy());
		sharingHelper.bindAvatar(postedAvatar);
		if (sharingHelper.isAvatarSupported()) {
			postedAvatar.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getContext().startActivity(sharingHelper.createIntent());
				}
			});

		}
	}


	@Override
	public void refreshViews() {
		// Returns every view to its empty default and drops the click listeners, so a recycled
		// view shows nothing from its previous model until setup runs.
		grantMessageLayout.setVisibility(GONE);
		grantMessageLayout
				.setBackgroundResource(R.color.color_yellow100);
		grantMessageLayout.setOnClickListener(null);
		grantAvatar.avatar.setImageDrawable(null);
		grantMessageText.setText("");
		grantMessageText.setMaxLines(Integer.MAX_VALUE);
		createdByText.setText("");
		appTitleText.setText("");
		appTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		postedAtText.setText("");
		postedAvatar.avatar.setImageDrawable(null);
		postedAvatar.avatar.setOnClickListener(null);

	}

	private void setGrantMessageTextState(boolean isExpanded) {
		model.setExpanded(isExpanded);
		grantMessageLayout.setBackgroundResource(model.getBackgroundRes());
		grantMessageText.setMaxLines(model.getMaxLines());

	}

	private void toggleGrantMessage() {
		// From the initial expanded state, a click sets expanded to false, which removes the line
		// limit and shows the plain background; a second click restores 5 lines and the gradient.
		if (model.isExpanded()) {
			setGrantMessageTextState(false);
		} else {
			setGrantMessageTextState(true);
		}

	}

}
