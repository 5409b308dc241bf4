package com.jalsalio.pojos;

import android.database.Cursor;

import com.jalsalio.R;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.view.command.Command;
import com.jalsalio.view.command.DrawerCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom entity POJO class meant to be used with LeftDrawerFragments. EntityType is also a part of this class to help distinguish if
 * the type of entity class is an expandable custom entity or just a plan click-able entity.
 *
 * Usage: create an instance of this object and use the setters to fill out the details and set the textual title via the setTitle()-method.
 * Use the setCommand() to add commands; an icon id is only stored if a non-null argument is passed in.
 * 
 */
public class DrawerEntityContainer {

	/** Help system to handle the different row entity types in the left drawer */
	public enum EntityType {
		/**
		 * The type ids 0, 1 and 2 are the list row view types, and getEntityTypeIdList returns
		 * them in declaration order.
		 */
		STANDARD_ENTITY(0), GROUP_ENTITY(1), EMPTY_GROUP_ENTITY(2);

		public static List<Integer> getEntityTypeIdList() {

			List<Integer> returnList = new ArrayList<Integer>();
			List<EntityType> allTypes = new ArrayList<DrawerEntityContainer.EntityType>(Arrays.asList(EntityType.values()));

			for (EntityType t : allTypes) {
				returnList.add(t.getTypeId());
			}
			return returnList;
		}

		private int typeId;

		EntityType(int typeId) {
			this.typeId = typeId;
		}

		public int getTypeId() {
			return typeId;
		}
	}

	/**
	 * Method to keep the the smart-code behavior for the left drawer for matching image with command-type
	 * 
	 * @param iconIdName
	 *            the string-name for the app icon id, ignored if type is not 7
	 * @param type
	 *            the type of entity for the drawer, 7 for apps and 8 for spaces
	 * @param aSpaceCursor
	 *            the space cursor used to know if a space is a regular space, ignored if type is not 8
	 * @return the drawable resource id of the icon
	 */
	public static int getIconId(String iconIdName, int type, Cursor aSpaceCursor) {
		// Type 7 resolves an app icon by its name; type 8 picks a workspace or dashboard icon from
		// the cursor. Any other type throws.
		int iconResId = -1;

		if (type == 7) {
			iconResId = AppUtils.findAppIconResourceIdByName(iconIdName);
		} else if (type == 8) {
			// A space icon cannot be chosen without a cursor row, so a null cursor is rejected up
			// front.
			if (aSpaceCursor == null) {
				throw new NullPointerException("Cursor was not valid, but was needed for the given type");
			}

			// The cursor must already be positioned on the wanted row and have an is_regular_space
			// column; only the value 1 counts as regular.
			boolean isRegular = aSpaceCursor.getInt(aSpaceCursor.getColumnIndex("is_regular_space")) == 1 ? true : false;

			iconResId = isRegular ? R.drawable.workspaceicon : R.drawable.em_dashboard;
		} else {
			throw new NullPointerException("Type not supported");
		}
		return iconResId;
	}
	/** Container text field */
	private String title ;

	/** Container for commands */
	private HashMap<DrawerCommand.CommandKey, Command> drawerCommands = new HashMap<DrawerCommand.CommandKey, Command>();

	/** Container for icon id values */
	private HashMap<DrawerCommand.CommandKey, Integer> drawerIconIds = new HashMap<DrawerCommand.CommandKey, Integer>();

	/** Field for entity type, defaults to a standard entity type */
	private EntityType entityType = EntityType.STANDARD_ENTITY;

	/**
	 * Empty default constructor
	 */
	public DrawerEntityContainer() {
	}
	
	/**
	 * Method to get a copy of the underlying map of commands
	 * 
	 * @return map of commands stored
	 */
	public Map<DrawerCommand.CommandKey, Command> getDrawerCommands() {
		// Returns a copy, so a caller changing the map does not affect this container.
		return new HashMap<DrawerCommand.CommandKey, Command>(drawerCommands);
	}

	/**
	 * Method to get the type of entity to be used for the list row in the left drawer
	 * 
	 * @return the type of entity, see EntityType
	 */
	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * Method to get a copy of the underlying hash map of icon id's
	 * 
	 * @return hash map for key with icon id
	 */
	public Map<DrawerCommand.CommandKey, Integer> getIconIds() {
		// Also a copy; use setIcon or setCommand to change the icons.
		return new HashMap<DrawerCommand.CommandKey, Integer>(drawerIconIds);
	}

	/**
	 * Method to get the title
	 *
	 * @return the text title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Method to set a command for this entity container
	 * 
	 * Will overwrite any former configuration for command and, if given, it's icon id.
	 * 
	 * @param key command key
	 * @param drawerCommand {@link Command} to be associated with given key
	 * @param iconId the icon id to be used for given command entry, pass null to leave it unset
	 */
	public void setCommand(DrawerCommand.CommandKey key, Command drawerCommand, Integer iconId) {
		// Replaces any earlier command for the key. A null iconId keeps any icon already stored
		// for the key rather than clearing it.
		drawerCommands.put(key, drawerCommand);

		if (iconId != null) {
			drawerIconIds.put(key, iconId);
		}
	}

	/**
	 * Method to set a map of commands
	 *
	 * @param drawerCommands a map with keys and corresponding Command instances to be
	 * associated with given key
	 */
	public void setCommands(Map<DrawerCommand.CommandKey, Command> drawerCommands) {
		// Copies the given map, so later changes to the argument are not seen. The icon map is
		// left untouched.
		this.drawerCommands = new HashMap<DrawerCommand.CommandKey, Command>(drawerCommands);
	}

	/**
	 * Method to set the type of entity for the left drawer list entities
	 * 
	 * If no type is selected, data will be set to be of default type {@link EntityType#STANDARD_ENTITY}
	 * 
	 * @param type the given entity type
	 */
	public void setEntityType(EntityType type) {
		// Stores the type as given; null is not swapped for STANDARD_ENTITY here.
		this.entityType = type;
	}

	/**
	 * Method to set an icon to specific command
	 * 
	 * @param key command key in {@link DrawerCommand}.CommandKey,
	 * @param iconId the id of the icon
	 */
	public void setIcon(DrawerCommand.CommandKey key, int iconId) {
		drawerIconIds.put(key, iconId);
	}

	/**
	 * Method to set the title
	 *
	 * @param param the text to be used as header title for this entity container
	 */
	public void setTitle(String param) {
		title = param;
	}

}
