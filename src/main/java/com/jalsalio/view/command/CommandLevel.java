package com.jalsalio.view.command;

/**
 * The place of a command on a side drawer row: the row itself, then its secondary and tertiary icons.
 */
public enum CommandLevel {
	/**
	 * Declared in row order, so ordinal() runs primary, secondary, tertiary.
	 */
	PRIMARY_COMMAND, SECONDARY_COMMAND, TERTIARY_COMMAND
}
