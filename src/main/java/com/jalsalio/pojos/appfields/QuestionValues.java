package com.jalsalio.pojos.appfields;

import android.content.Context;
import androidx.collection.SparseArrayCompat;

import com.jalsalio.pojos.appfields.pojo.Category;

import java.util.List;

/**
 * Passes every argument straight to CatQuestValues; it adds no state or behaviour.
 */
public class QuestionValues extends CatQuestValues {

    public QuestionValues(Context ctx, int resId, boolean required, String title, String description,
                          boolean multiple, SparseArrayCompat<Category> categories,
                          List<Category> categoriesOrder, int id) {
        super(ctx, resId, required, title, description, multiple, categories, categoriesOrder, id);
    }
}
