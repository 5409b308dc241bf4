/*
 * Holds the editable state of a relationship field: the linked items as ReferenceItem objects and
 * the AppField whose values they mirror. The constructor turns each stored value into a
 * ReferenceItem. It then builds a ReferenceSearchPresenter from the apps the field may link to,
 * with the current items pre-selected. addItem and removeItem keep the list and the field values
 * in step and mark the model changed, and views read it through getItems, getPicker and
 * canAddItems.
 */
package com.jalsalio.mvvm.item.field.relationship;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.relationship.app_picker.AppPickerItem;
import com.jalsalio.mvvm.referencesearch.ReferenceSearchPresenter;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.Right;
import com.jalsalio.sdk.domain.field.AppField;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.reference.Reference2;

import java.util.ArrayList;
import java.util.List;

public class ReferenceFieldModel extends FieldViewModel {
	
	private ReferenceSearchPresenter picker;
	private AppField configuration; 
	private List<ReferenceItem> items;

	/**
	 * Set by any add or remove and never cleared in this class, so adding then removing the same
	 * item still reports a change.
	 */
	private boolean changed;

	public ReferenceFieldModel(AppField field) {
		super(field);
		this.configuration = field;
		// loadItems must run first, because createPicker passes the items list to selectAll and
		// would pass null otherwise.
		loadItems(configuration);
		createPicker(configuration);
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_RELATIONSHIP;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return configuration.getConfiguration();
	}

	public void addItem(ReferenceItem item) {
		changed = true;
		items.add(item);
		configuration.addValue(new AppField.Value(item.getPodioItem()));
	}

	public void removeItem(ReferenceItem item) {
		changed = true;
		// The list matches by ReferenceItem.equals, which compares only the item id, so a
		// different instance with the same id is removed too.
		items.remove(item);
		configuration.removeValue(new AppField.Value(item.getPodioItem()));
	}

	public ReferenceSearchPresenter getPicker() {
		return picker;
	}
	
	public List<ReferenceItem> getItems() {
		// Returns a copy, so callers cannot change the model's list except through addItem and
		// removeItem.
		return new ArrayList<ReferenceItem>(items);
	}

	public boolean canAddItems() {
		// Example: a single-value field holding one item returns false, and after that item is
		// removed it returns true.
		return configuration.getConfiguration().isMultiple() || items.isEmpty();
	}

	private void createPicker(AppField field) {
		List<AppPickerItem> appPickerItems = new ArrayList<AppPickerItem>();

		for (AppField.ViewApp viewApp : field.getConfiguration().getViewApps()) {
			AppInfo app = viewApp.getApp();
			// Only apps where the user has the add_item right are offered; if none qualify, the
			// search mode below becomes NONE.
			if (app.hasAllRights(Right.add_item)) {
				appPickerItems.add(new AppPickerItem(app));
			}
		}
		Reference2.ItemFieldQuery query =
				new Reference2.ItemFieldQuery(3, field.getFieldId());
		picker = new ReferenceSearchPresenter(
				query,
				false,
				appPickerItems.isEmpty() ? ReferenceSearchPresenter.SearchMode.NONE : ReferenceSearchPresenter.SearchMode.RELATIONSHIP,
				-1L,
				appPickerItems
		);
		picker.selectAll((ArrayList) items);

	}

	private void loadItems(AppField field) {
		items = new ArrayList<ReferenceItem>();

		int valuesCount = field.valuesCount();
		for (int i = 0 ; i < valuesCount ; i += 1) {
			Item2 podioItem = field.getValue(i).getItem();
			ReferenceItem item = new ReferenceItem(podioItem.getApplication(), podioItem);
			items.add(item);
		}
	}
}
