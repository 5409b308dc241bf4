/*
 * Builds a title-providing summary object for a Field2 from its type, covering number, money,
 * duration, date and category fields. The field's values are cleared before the summary is built,
 * and any other type yields null.
 */
package com.jalsalio.mvvm.item.factories;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.mvvm.item.field.category.ReadOnlyCategoryField;
import com.jalsalio.mvvm.item.field.date.DateFieldSummary;
import com.jalsalio.mvvm.item.field.duration.DurationSummary;
import com.jalsalio.mvvm.item.field.money.MultiMoneyField;
import com.jalsalio.mvvm.item.field.number.NumberFieldSummary;
import com.jalsalio.sdk.domain.field.DateFieldData;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.FieldData;
import com.jalsalio.sdk.domain.field.MoneyFieldData;
import com.jalsalio.sdk.domain.field.NumberSdkField;
import com.jalsalio.sdk.domain.field.PodioField;

public class FieldControllerFactory {

    public static FieldTitled createController(Field2 field) {
        FieldTitled viewModel = null;
        // Clears the passed field's values before wrapping it, so the caller's Field2 is changed
        // in place and the summary is built over the emptied field.
        field.clearValues();
        switch (field.getType()) {
            // Each cast assumes the concrete Field2 for that type is the matching sdk field class;
            // a mismatch throws ClassCastException.
            case number:
                viewModel = new NumberFieldSummary((NumberSdkField) field);
                break;
            case money:
                viewModel = new MultiMoneyField((MoneyFieldData) field);
                break;
            case duration:
                viewModel = new DurationSummary((PodioField) field);
                break;
            case date:
                viewModel = new DateFieldSummary((DateFieldData) field);
                break;
            case category:
                viewModel = new ReadOnlyCategoryField((FieldData) field);
                break;
        }
        // Null for any type without a case above, so callers must check the result before using
        // it.
        return viewModel;
    }
}
