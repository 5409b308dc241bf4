/*
 * An empty final class with no fields, constants or methods declared.
 */
package com.jalsalio.activity.adapters;

public final class ConversationAdapterTypes {
}
