/*
 * Holds an item's repeat rule as read from the API, plus a nested Builder that collects the same
 * fields for a request body. Both keep the days and repeat-on values in one shared Config type;
 * the getters reach it through a null check, and the builder creates it only on first use.
 */
package com.jalsalio.sdk.domain;

import java.util.List;

/**
 * How an item repeats: the frequency name ("weekly", "monthly", "yearly"...), every how many
 * periods, on which days, and until when.
 */
public class Recurrence {

	private Long recurrence_id;
	private String name, until;
	private Integer step;
	private Config config;

	private static class Config {
		private List<String> days;
		private String repeat_on;
	}

	/**
	 * The request body that sets an item's recurrence.
	 */
	public static class Builder {

		private final String name;
		private Integer step;
		private String until;
		private Config config;

		public Builder(String name) {
			this.name = name;
		}

		public Builder setStep(int step) {
			this.step = step;
			return this;
		}

		public Builder setUntil(String until) {
			this.until = until;
			return this;
		}

		public Builder setDays(List<String> days) {
			config().days = days;
			return this;
		}

		public Builder setRepeatOn(String repeatOn) {
			config().repeat_on = repeatOn;
			return this;
		}

		/**
		 * Creates the Config on the first setDays or setRepeatOn call, and both setters then share
		 * it; a builder given only a name, step or until keeps config null.
		 */
		private Config config() {
			if (config == null) {
				config = new Config();
			}
			return config;
		}
	}

	public long getId() {
		return recurrence_id != null ? recurrence_id : -1L;
	}

	public String getName() {
		return name;
	}

	/**
	 * A missing step reads as 1, that is, every period.
	 */
	public int getStep() {
		return step != null ? step : 1;
	}

	public String getUntil() {
		return until;
	}

	/**
	 * Returns null both when config is absent and when it holds no days.
	 */
	public List<String> getDays() {
		return config != null ? config.days : null;
	}

	public String getRepeatOn() {
		return config != null ? config.repeat_on : null;
	}

}
