/*
 * Builds the header line for one app's group of related items. The app name and item count are
 * formatted once in the constructor, and that text is returned as the title; the header has no
 * icon and no listener, and it uses its own layout.
 */
package app.relateditems;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemsAdapter.RowClickListener;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Space2;

public class SectionHeaderRow extends RelatedItemsRow {

	private CharSequence text;
	
	public SectionHeaderRow(AppInfo app, int relatedItemsCount) {
		super(RowType.RELATED_ITEMS_SECTION);
		this.text = buildText(app, relatedItemsCount);
	}
	
	private CharSequence buildText(AppInfo app, int relatedItemsCount) {
		Space2 space = app.getSpace();
		// Without a space no suffix is added. With a space named Sales, the text "Tasks (3)"
		// becomes "Tasks (3) - Sales", and the suffix is drawn in grey.
		String spaceName = space != null ? " - " + space.getName() : null;
		CharSequence text = app.getName() + " (" + relatedItemsCount + ")"; 
		
		if (spaceName != null) {
			Spannable span = new SpannableString(spaceName);
			span.setSpan(new ForegroundColorSpan(PodioApplication.getAppContext().getResources().getColor(R.color.color_grey500)), 0, spaceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	  
			// TextUtils.concat keeps the color span, which plain string concatenation would drop.
			text = TextUtils.concat(text, span);
		}

		return text;
	}
	
	@Override
	public Integer getIconRes() {
		return null;
	}

	@Override
	public RowClickListener getListener() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.app_field_item_related_items_row_app_group;
	}

	@Override
	public CharSequence getTitle() {
		return text;
	}
	
}
