/*
 * Declares an empty final class that has no members, state or behaviour.
 */
package com.jalsalio.mvvm.item.voting;

public final class VotingHelper {

}
