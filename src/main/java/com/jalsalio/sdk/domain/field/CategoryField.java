package com.jalsalio.sdk.domain.field;

/**
 * A category field; see {@link FieldData}.
 */
public class CategoryField extends FieldData {
}
