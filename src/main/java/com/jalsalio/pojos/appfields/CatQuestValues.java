/*
 * Tracks a category field: categories keyed by id carry a picked flag, categoriesOrder sets the
 * order in which they are sent, and views maps each category id to its TextView. addView binds
 * views as they are created and preselects the first one in a required field, while
 * unpickAllCategories clears both the flags and the selection. The required check scans the sparse
 * array, and the JSON walks the ordered list, emitting {"value": id} for each picked category.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import androidx.collection.SparseArrayCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.pojos.AppFieldCategory;
import com.jalsalio.utils.PNovodaLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatQuestValues extends DefaultValues {
	public boolean displayList;
	public boolean multiple;
	transient public SparseArrayCompat<AppFieldCategory> categories;
	public List<AppFieldCategory> categoriesOrder;
	transient public SparseArrayCompat<TextView> views;
	transient public LinearLayout block;
	/**
	 * Id of the category that addView preselected; it stays 0 until a required field gets its
	 * first view.
	 */
	private int indexFirst;

	public CatQuestValues(Context context, int fieldId, boolean required,
			String label, String description, boolean multiple, SparseArrayCompat<AppFieldCategory> categories,
			List<AppFieldCategory> categoriesOrder, int delta, boolean displayList) {
		super(context, fieldId, required, label, description, delta);
		this.displayList = displayList;
		this.multiple = multiple;
		this.categories = categories;
		this.categoriesOrder = categoriesOrder;
		this.views = new SparseArrayCompat<TextView>();
	}
	
	@Override
	public void clearViews() {
		if (views != null)
			views.clear();
	}

	@Override
	public void saveFromViews() {
	}

	@Override
	public boolean handelsRequired() {
		boolean valid = true;
		if (required) {
			// A required field needs at least one picked category
			valid = false;
			int count = categories.size();
			for (int i = 0; i < count; i++) {
				AppFieldCategory category = categories.valueAt(i);
				if (category.picked) {
					valid = true;
					break;
				}
			}
		}
		return valid;
	}

	@Override
	public JSONArray getJSONArrayObject() {
		JSONArray values = new JSONArray();
		for (AppFieldCategory category : categoriesOrder) {
			try {
				if(category.picked) {
					JSONObject jso = new JSONObject();
					jso.put("value", category.id);
					values.put(jso);
				}
			} catch (JSONException e) {
				PNovodaLog.e("Failed to created json " + e);
			}
		}
		return values;
	}
	
	public void addView(AppFieldCategory category, TextView v) {
		// Only the first view added to a required field is preselected. For example, adding ids 5
		// and then 7 picks 5, marks the field edited and leaves 7 unselected; in an optional field
		// every view starts unselected.
		if (views.size() > 0 || !required) {
			v.setSelected(false);
		} else {
			indexFirst = category.id;
			category.picked = true;
			v.setSelected(true);
			edited = true;
		}
		
		views.put(category.id, v);
	}
	
	public TextView getFirstView() {
		// Looks the view up by the preselected id; SparseArrayCompat.get returns null when no view
		// is stored under that key.
		return views.get(indexFirst);
	}
	
	public void unpickAllCategories() {
		int count = categories.size();
		for (int i = 0; i < count; i++) {
			AppFieldCategory category = categories.valueAt(i);
			category.picked = false;
		}
		
		int count2 = views.size();
		for (int i = 0; i < count2; i++) {
			TextView view = views.valueAt(i);
			view.setSelected(false);
		}
	}
}
