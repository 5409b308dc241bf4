/*
 * Declares a final class with no members.
 */
package com.jalsalio.mvvm.item.field.relationship;

public final class RelationshipUtils {

}
