/*
 * Wraps the update check's status and offer.
 */
package com.youku.lib.data;

/**
 * Answer of the update check; update is null when the app is up to date.
 */
public class UpdateInfos {

	public String status;

	public UpdateInfo update;
}
