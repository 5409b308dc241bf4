package com.jalsalio.sdk.domain.field;

/**
 * The "embed" field type; see {@link LinkField}.
 */
public class EmbedField extends LinkField {
}
