/*
 * Contract for building a FieldBlockView from a context and an integer field type id.
 */
package com.jalsalio.mvvm.item.factories;

import android.content.Context;

import com.jalsalio.mvvm.item.field.FieldBlockView;

public interface FieldViewFactory {

    FieldBlockView createFieldView(Context context, int fieldType);
}
