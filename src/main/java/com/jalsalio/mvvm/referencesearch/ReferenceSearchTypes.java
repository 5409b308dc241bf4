/*
 * Final class that declares no members, so it holds no state.
 */
package com.jalsalio.mvvm.referencesearch;

public final class ReferenceSearchTypes {
}
