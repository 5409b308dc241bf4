package com.jalsalio.view.command;

/**
 * A command interface, used for instance by the options of the side drawer.
 */
public interface Command {
	/**
	 * Invoked when the user picks a side drawer option.
	 */
	public void execute();
}
