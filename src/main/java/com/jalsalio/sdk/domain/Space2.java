package com.jalsalio.sdk.domain;

/**
 * A workspace of an organization; see {@link Space}.
 */
public class Space2 extends Space {

	/**
	 * Implementing Type adds no methods; it only puts the alias constants in scope.
	 */
	public enum SpaceType implements Space.Type {
		regular, emp_network, demo
	}

}
