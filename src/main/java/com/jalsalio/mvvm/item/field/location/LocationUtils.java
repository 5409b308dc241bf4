/*
 * Final class with no members, so it offers nothing to call.
 */
package com.jalsalio.mvvm.item.field.location;

public final class LocationUtils {

}
