/*
 * Holds one AppView, set at construction and never replaced, and hands it back unchanged.
 */
package app.wrapper;

import com.jalsalio.sdk.domain.AppView;

public class DomainWrapper {

	private final AppView domain;

	public DomainWrapper(AppView domain) {
		this.domain = domain;
	}
	
	public AppView getDomain() {
		return domain;
	}
}
