/*
 * Reuses CatQuestValues unchanged and passes every constructor argument straight through, so
 * picking, preselection and JSON output behave exactly as in that class.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import androidx.collection.SparseArrayCompat;

import com.jalsalio.pojos.AppFieldCategory;

import java.util.List;

public class CategoryValues extends CatQuestValues {
	public CategoryValues(Context context, int fieldId, boolean required, String label, String description,
			boolean multiple, SparseArrayCompat<AppFieldCategory> categories, List<AppFieldCategory> categoriesOrder,
			int delta, boolean displayList) {
		
		super(context, fieldId, required, label, description, multiple, categories, categoriesOrder, delta, displayList);
	}
}
