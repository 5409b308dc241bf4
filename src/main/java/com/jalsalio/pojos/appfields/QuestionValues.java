/*
 * Question field values that add nothing of their own. Every constructor argument is passed
 * unchanged to CatQuestValues: the context and resource id, the category map and its display
 * order, the id and the list flag.
 */
package com.jalsalio.pojos.appfields;

import android.content.Context;
import androidx.collection.SparseArrayCompat;

import com.jalsalio.pojos.AppFieldCategory;

import java.util.List;

public class QuestionValues extends CatQuestValues {

    public QuestionValues(Context ctx, int resId, boolean required, String title, String description,
                          boolean multiple, SparseArrayCompat<AppFieldCategory> categories,
                          List<AppFieldCategory> categoriesOrder, int id, boolean displayList) {
        super(ctx, resId, required, title, description, multiple, categories, categoriesOrder, id, displayList);
    }
}
