package com.jalsalio.sdk.domain;

/**
 * An account the user has linked at an outside provider, such as a meeting service.
 */
public class LinkedAccountTypes {

	/**
	 * What a linked account is used for ("capability" in the API).
	 */
	public enum LinkedAccountType {
		meetings
	}

	public enum ProviderType {
		appear_in, citrix
	}

	private Long linked_account_id;
	/**
	 * Gson reads a provider name not listed here as null.
	 */
	private ProviderType provider;

	public long getLinkedAccountId() {
		// -1 when the API sent no id.
		return linked_account_id != null ? linked_account_id : -1L;
	}

	public ProviderType getProvider() {
		return provider;
	}

}
