/*
 * A contact-list entry that stands for a creation action rather than a person: it carries a string
 * resource for its label, an extra string and a type telling which of the two creations is meant,
 * and it draws no icon.
 */
package app.contacts;

import android.widget.ImageView;

import com.jalsalio.application.PodioApplication;

public class CreateOptionItem implements ContactListItem {

	public static enum CreateOptionType { CREATE_SPACE_CONTACT, CREATE_ITEM }
	
	private int titleRes;
	
	private String extra;
	
	private CreateOptionType optionType;
	
	public CreateOptionItem(int titleRes, String extra, CreateOptionType optionType) {
		this.titleRes = titleRes;
		this.extra = extra;
		this.optionType = optionType;
	}
	
	@Override
	public int getTypeCode() {
		return 5;
	}

	@Override
	public ItemType getType() {
		return ItemType.not_supported;
	}

	@Override
	public void bindImage(ImageView iconView) { }
	
	public CreateOptionType getOptionType() {
		return optionType;
	}

	public String getExtra() {
		return extra;
	}
	
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		// The text is looked up through the application context on each call rather than stored.
		return PodioApplication.getAppContext().getString(titleRes);
	}
	
}
