/*
 * Models a category field. Configuration exposes the option list, the display style and the
 * multi-select flag from the nested settings object. Each CategoryFieldData value wraps one chosen
 * FieldOption. Values and options compare by option id alone, so a value built from only an id, as
 * in new CategoryFieldData(7), matches option 7 read with its text and color.
 */
package com.jalsalio.sdk.domain.field;

import java.util.ArrayList;
import java.util.List;

/**
 * A category field's data: its configured options and the options chosen as values.
 */
public class FieldData extends Field2<FieldData.CategoryFieldData, FieldData.Configuration> {

	public enum FieldDisplay {
		inline, list, dropdown
	}

	/**
	 * One option of a category field; options are equal when their ids are.
	 */
	public static class FieldOption {

		private Integer id;
		private Field2.OptionStatus status;
		private String text, color;

		public FieldOption(int id) {
			this.id = id;
		}

		public int getId() {
			// A missing id reads as -1, so two options that both lack an id count as equal and
			// hash alike.
			return id != null ? id : -1;
		}

		public Field2.OptionStatus getStatus() {
			return status;
		}

		public String getText() {
			return text;
		}

		public String getColor() {
			return color;
		}

		@Override
		public boolean equals(Object o) {
			// Text, color and status are ignored, so option 3 with one label equals option 3 with
			// any other label.
			return o instanceof FieldOption && getId() == ((FieldOption) o).getId();
		}

		@Override
		public int hashCode() {
			return getId();
		}
	}

	/**
	 * A chosen option, as a value of the field.
	 */
	public static class CategoryFieldData extends Field2.FieldValue {

		private FieldOption value;

		public CategoryFieldData(FieldOption option) {
			this.value = option;
		}

		public CategoryFieldData(int optionId) {
			this.value = new FieldOption(optionId);
		}

		public FieldOption getData() {
			return value;
		}

		public String getText() {
			return value != null ? value.getText() : null;
		}

		public String getColor() {
			return value != null ? value.getColor() : null;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CategoryFieldData)) return false;
			CategoryFieldData other = (CategoryFieldData) o;
			// Delegates to FieldOption.equals, so two values match when their options share an id;
			// two null options also match.
			return value == null ? other.value == null : value.equals(other.value);
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

	public static class Configuration extends Field2.FieldSettings {

		private Settings settings;

		public List<FieldOption> getOptions() {
			// When nothing was configured, each call returns a new empty list, so adding to that
			// result changes nothing stored.
			return settings != null && settings.options != null ? settings.options : new ArrayList<FieldOption>();
		}

		public FieldDisplay getDisplay() {
			return settings != null ? settings.display : null;
		}

		public boolean isMultiSelect() {
			return settings != null && settings.multiple != null && settings.multiple;
		}

		private static class Settings {
			private List<FieldOption> options;
			private FieldDisplay display;
			private Boolean multiple;
		}
	}

}
