/*
 * Holds the start-up answer as public fields; the nested image info and update offer are inner
 * classes, so each of their instances belongs to an Initial.
 */
package com.youku.lib.data;

/**
 * Start-up configuration: multiscreen helper switch, start-up image and update offer.
 */
public class Initial {

	public int helper_switch;

	public StartImageInfo init_img_info;

	public Update update;

	public class StartImageInfo {

		public String image;

		/** Seconds the start-up image stays. */
		public int stay_time;
	}

	/** The update offer in the start-up answer; the same fields as {@link UpdateInfo}. */
	public class Update extends UpdateInfo {
	}
}
