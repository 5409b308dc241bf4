/*
 * Receives avatar upload failure, success or clearing; success and clearing both carry a link and
 * an integer id.
 */
package com.jalsalio.activity.interfacas;

/**
 * Avatar upload interface
 * 
 */
public interface OnAvatarUploadListener {

	void onAvatarUploadFailure();

	void onAvatarUploadSuccess(String avatar_link, int gsonid);

	void onAvatarCleared(String avatar_link, int gsonid);
}
