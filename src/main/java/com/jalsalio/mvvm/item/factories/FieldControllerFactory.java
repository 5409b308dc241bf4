package com.jalsalio.mvvm.item.factories;

import com.jalsalio.mvvm.item.field.FieldTitled;
import com.jalsalio.mvvm.item.field.category.ReadOnlyCategoryField;
import com.jalsalio.mvvm.item.field.date.DateFieldSummary;
import com.jalsalio.mvvm.item.field.duration.DurationSummary;
import com.jalsalio.mvvm.item.field.money.MultiMoneyField;
import com.jalsalio.mvvm.item.field.number.NumberFieldSummary;
import com.jalsalio.sdk.domain.field.Field2;

import fielddata.CategoryFieldData;
import fielddata.DateFieldSource;
import fielddata.FieldItem;
import fielddata.MoneyFieldSource;
import fielddata.NumberFieldData;

/**
 * Builds a titled summary controller for a small set of field types, returning null for every
 * other type.
 */
public class FieldControllerFactory {

    /**
     * Clears the field's values before wrapping it, so the passed field is changed and any values
     * it held are dropped.
     */
    public static FieldTitled createController(Field2 field) {
        FieldTitled viewModel = null;
        field.clearValues();
        switch (field.getType()) {
            // Each cast assumes the concrete Field2 for that type also implements the matching
            // fielddata interface; a mismatch throws ClassCastException.
            case number:
                viewModel = new NumberFieldSummary((NumberFieldData) field);
                break;
            case money:
                viewModel = new MultiMoneyField((MoneyFieldSource) field);
                break;
            case duration:
                viewModel = new DurationSummary((FieldItem) field);
                break;
            case date:
                viewModel = new DateFieldSummary((DateFieldSource) field);
                break;
            case category:
                viewModel = new ReadOnlyCategoryField((CategoryFieldData) field);
                break;
        }
        return viewModel;
    }
}
