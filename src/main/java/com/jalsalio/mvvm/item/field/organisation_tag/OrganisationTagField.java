/*
 * View model for an organisation tag field. It keeps the field's tag values and the search
 * presenter's selection in step: addTag and removeTag change both and set the changed flag. It
 * listens to the presenter's query and publishes events that drive the add button. onAddClicked
 * reports the typed text, or an empty string when that tag already exists, then hides the button.
 */
package com.jalsalio.mvvm.item.field.organisation_tag;

import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchPresenter;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.TagSdkField;
import com.jalsalio.sdk.domain.reference.Reference2;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactListItem;
import app.contacts.OrgTagItem;

public class OrganisationTagField
	extends FieldViewModel<Event2>
	implements ReferenceSearchPresenter.QueryListener
{

	private ReferenceSearchPresenter	referenceSearch;
	private TagSdkField					sdkField;
	private boolean						changed;
	/**
	 * Last visibility published, so onQueryChanged reports only changes between empty and
	 * non-empty queries.
	 */
	private boolean						addButtonVisible;


	public OrganisationTagField(TagSdkField sdkField) {
		super(sdkField);
		this.sdkField = sdkField;

		Reference2.ItemFieldQuery reference = new Reference2.ItemFieldQuery(3, sdkField.getFieldId());
		referenceSearch = new ReferenceSearchPresenter(reference, false, ReferenceSearchPresenter.SearchMode.NONE, -1L, null);
		// Each existing tag starts out selected in the presenter, the same state addTag and
		// removeTag maintain later.
		referenceSearch.selectAll(buildReferenceItems());

		referenceSearch.setListener(this);
	}

	private List<ContactListItem> buildReferenceItems() {
		List<ContactListItem> refs = new ArrayList<ContactListItem>();
		for (String tag : getTagNames()) {
			refs.add(new OrgTagItem(tag));
		}

		return refs;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	public void addTag(String orgTag) {
		TagSdkField.TagValue value = new TagSdkField.TagValue(orgTag);
		sdkField.addValue(value);
		ContactListItem item = new OrgTagItem(orgTag);
		referenceSearch.select(item);
		changed = true;
	}

	public List<String> getTagNames() {
		List<TagSdkField.TagValue> tags = sdkField.getValues();
		List<String> tagStrings = new ArrayList<String>();
		for (TagSdkField.TagValue t : tags) {
			tagStrings.add(t.getValue());
		}
		return tagStrings;
	}

	public ReferenceSearchPresenter getReferenceSearch() {
		return referenceSearch;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_ORGANISATION_TAG;
	}

	public void onAddClicked() {
		String orgTag = referenceSearch.getQuery();
		// Checked with a freshly built TagValue, so the result depends on how TagValue compares.
		boolean containTag = sdkField.getValues().contains(new TagSdkField.TagValue(orgTag));
		// An empty query sends no click event, but a visible button is still hidden below.
		if (!orgTag.isEmpty()) {
			publish(new AddButtonClickedEvent(containTag ? "" : orgTag));
		}
		if (addButtonVisible) {
			addButtonVisible = false;
			publish(new AddButtonStateChangedEvent(false));
		}
	}

	@Override
	public void onQueryChanged(String query) {
		// E.g. typing "a" then "ab" publishes visible once; deleting back to "" publishes hidden
		// once.
		if (query.isEmpty() && addButtonVisible) {
			addButtonVisible = false;
			publish(new AddButtonStateChangedEvent(false));
			return;
		}

		if (!query.isEmpty() && !addButtonVisible) {
			addButtonVisible = true;
			publish(new AddButtonStateChangedEvent(true));
			return;
		}
	}

	/**
	 * Carries the add button visibility to the edit view.
	 */
	public static class AddButtonStateChangedEvent extends Event2 {

		private boolean visible;


		public AddButtonStateChangedEvent(boolean visible) {
			super(Event2.EventType.ADD_BUTTON_STATE_CHANGE);
			this.visible = visible;
		}

		public boolean isVisible() {
			return visible;
		}
	}

	/**
	 * Carries the text to add, which is empty when the tag is already present.
	 */
	public static class AddButtonClickedEvent extends Event2 {

		private String text;


		public AddButtonClickedEvent(String text) {
			super(Event2.EventType.ADD_BUTTON_CLICKED);
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	public void removeTag(String orgTag) {
		// Removal uses new instances, so matching depends on value equality in the field and the
		// presenter.
		sdkField.removeValue(new TagSdkField.TagValue(orgTag));
		referenceSearch.deselect(new OrgTagItem(orgTag));
		changed = true;
	}

	public void publishAddButtonState() {
		// Resends the current state without changing it, for a listener attached later.
		publish(new AddButtonStateChangedEvent(addButtonVisible));
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return sdkField.getConfiguration();
	}
}
