/*
 * A final class with no members, holding no state or behaviour.
 */
package com.jalsalio.mvvm.item.field.related_items;

public final class RelatedItemsUtils {
}
