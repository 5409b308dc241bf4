/*
 * Maps response status strings to constants. Unmatched or null input gives UNKNOWN.
 */
package com.jalsalio.pojos.appfields;

public enum RSVP {
	YES("accepted"), NO("declined"), TENTATIVE("tentative"), INVITED("invited"), UNKNOWN(null);

	/**
	 * Matching is exact and case-sensitive: "Accepted" gives UNKNOWN. UNKNOWN's null status never
	 * equals a non-null input.
	 */
	public static RSVP getRSVP(String status) {
		if (status != null) {
			for (RSVP rsvp : values()) {
				if (status.equals(rsvp.status)) {
					return rsvp;
				}
			}
		}
		return UNKNOWN;
	}

	private final String status;

	RSVP(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
