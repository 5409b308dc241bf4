/*
 * Declares an empty final class that has no members of its own.
 */
package com.jalsalio.service.presence;

public final class PresenceCodes {

}
