package com.jalsalio.sdk.domain;

/**
 * The answer to a like: how many like the object now.
 */
public class LikeResult {

	private Integer like_count;

	public int getLikeCount() {
		// 0 when the API sent no count.
		return like_count != null ? like_count : 0;
	}

}
