/*
 * Declares an empty final class with no members or behavior.
 */
package com.jalsalio.mvvm.item.field.organisation_tag;

public final class OrganisationTagUtil {
}
