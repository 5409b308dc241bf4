package com.jalsalio.sdk.domain.field;

import java.util.List;

/**
 * A duration field; its value is a number of seconds and its configuration names the units shown.
 */
public class PodioField extends Field2<PodioField.DurationFieldValue, PodioField.FieldConfiguration> {

	public enum FieldSettingsType {
		days, hours, minutes, seconds
	}

	public static class DurationFieldValue extends Field2.FieldValue {

		/**
		 * Whole seconds; for example, 1 h 30 min is 5400.
		 */
		private int value;

		public DurationFieldValue(int seconds) {
			this.value = seconds;
		}

		public int getDuration() {
			return value;
		}
	}

	public static class FieldConfiguration extends Field2.FieldSettings {

		private Settings settings;

		public boolean hasSettingsFieldType(FieldSettingsType type) {
			// False when the settings or the unit list are missing.
			return settings != null && settings.fields != null && settings.fields.contains(type);
		}

		private static class Settings {
			private List<FieldSettingsType> fields;
		}
	}

}
