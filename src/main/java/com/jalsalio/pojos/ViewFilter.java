/*
 * Describes one view entry: a title, commands keyed by level, the icons for those levels, an
 * entity type and ids. The maps are copied in and out, so callers cannot change them from outside.
 */
package com.jalsalio.pojos;

import android.database.Cursor;
import android.view.View;

import com.jalsalio.view.command.Command;
import com.jalsalio.view.command.CommandLevel;

import java.util.HashMap;
import java.util.Map;

public class ViewFilter {

	/**
	 * Each type carries a fixed view type: 0, 1 or 2 in declaration order.
	 */
	public enum EntityType {
		STANDARD_ENTITY(0), GROUP_ENTITY(1), EMPTY_GROUP_ENTITY(2);

		private final int viewType;

		EntityType(int viewType) {
			this.viewType = viewType;
		}

		public int getViewType() {
			return viewType;
		}
	}

	/**
	 * Resolves the icon through DrawerEntityContainer.getIconId.
	 */
	public static int getIconResource(String iconName, int type, Cursor cursor) {
		return DrawerEntityContainer.getIconId(iconName, type, cursor);
	}

	private String title;

	private Map<CommandLevel, Command> commands = new HashMap<CommandLevel, Command>();

	private Map<CommandLevel, Integer> icons = new HashMap<CommandLevel, Integer>();

	private EntityType entityType = EntityType.STANDARD_ENTITY;

	/**
	 * Defaults to View.NO_ID and has no setter in this class.
	 */
	private int count = View.NO_ID;

	private int viewId = View.NO_ID;

	public ViewFilter() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * A null iconId leaves the icon map alone, so an icon stored earlier for that level stays.
	 */
	public void addCommand(CommandLevel level, Command command, Integer iconId) {
		commands.put(level, command);
		if (iconId != null) {
			icons.put(level, iconId);
		}
	}

	/**
	 * Returns a copy, so changes to it do not reach this filter.
	 */
	public Map<CommandLevel, Command> getCommands() {
		return new HashMap<CommandLevel, Command>(commands);
	}

	/**
	 * Keeps a copy of the given map. A null map throws NullPointerException.
	 */
	public void setCommands(Map<CommandLevel, Command> commands) {
		this.commands = new HashMap<CommandLevel, Command>(commands);
	}

	public void setIcon(CommandLevel level, int iconId) {
		icons.put(level, iconId);
	}

	/**
	 * Returns a copy of the icon map filled by addCommand and setIcon, not counts.
	 */
	public Map<CommandLevel, Integer> getCommandCounts() {
		return new HashMap<CommandLevel, Integer>(icons);
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public int getCount() {
		return count;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
}
