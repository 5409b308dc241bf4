package com.jalsalio.sdk.provider;

/**
 * The task list groupings under the name the task list filter of the widget uses.
 */
public final class I {

	/**
	 * Not instantiable; only holds the enum.
	 */
	public static final class a_2 {

		/**
		 * Same values as TaskProvider.GetTaskFilter.Grouping; it implements
		 * TaskQuery.Builder.Grouping, so it can be passed to TaskQuery.Builder.grouping.
		 */
		public enum b implements TaskQuery.Builder.Grouping {
			DUE_DATE("due_date"), CREATED_BY("created_by"), RESPONSIBLE("responsible"), APP("app"), SPACE("space"), ORG("org");

			private final String value;

			b(String value) {
				this.value = value;
			}

			@Override
			public String getValue() {
				return value;
			}
		}

		private a_2() {
		}
	}

	private I() {
	}

}
