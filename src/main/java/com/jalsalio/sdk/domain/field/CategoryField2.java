package com.jalsalio.sdk.domain.field;

/**
 * The "category" field type; see {@link FieldData}.
 */
public class CategoryField2 extends CategoryField {
}
