/*
 * The constructor builds all six animations once, and the getters hand out the same instances, so
 * each show or hide reuses them. Every animation lasts DURATION, 300 ms. After clear every getter
 * returns null, so clear must be the last call.
 */
package com.youku.player;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations of the player's overlays: the title bar slides in from the top, the
 * related list (and the bottom bar) from the bottom, the loading view fades.
 */
public class PlayerAnimationManager {

	private static final long DURATION = 300;

	private Animation animShowTitleBar;
	private Animation animHideTitleBar;
	private Animation animShowLoading;
	private Animation animHideLoading;
	private Animation animShowRelated;
	private Animation animHideRelated;

	public PlayerAnimationManager() {
		animShowTitleBar = slide(-1.0f, 0.0f);
		animHideTitleBar = slide(0.0f, -1.0f);
		animShowRelated = slide(1.0f, 0.0f);
		animHideRelated = slide(0.0f, 1.0f);
		animShowLoading = fade(0.0f, 1.0f);
		animHideLoading = fade(1.0f, 0.0f);
	}

	/**
	 * Offsets are fractions of the view's own height, on the Y axis only: -1.0 puts the view one
	 * full height above its laid-out place, 1.0 one height below it, and 0.0 at its place.
	 */
	private Animation slide(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		return anim;
	}

	private Animation fade(float from, float to) {
		Animation anim = new AlphaAnimation(from, to);
		anim.setDuration(DURATION);
		return anim;
	}

	public Animation getAnimShowTitleBar() {
		return animShowTitleBar;
	}

	public Animation getAnimHideTitleBar() {
		return animHideTitleBar;
	}

	public Animation getAnimShowLoading() {
		return animShowLoading;
	}

	public Animation getAnimHideLoading() {
		return animHideLoading;
	}

	public Animation getAnimShowRelated() {
		return animShowRelated;
	}

	public Animation getAnimHideRelated() {
		return animHideRelated;
	}

	/**
	 * Drops all six animations; no getter result is usable after this.
	 */
	public void clear() {
		animShowTitleBar = null;
		animHideTitleBar = null;
		animShowLoading = null;
		animHideLoading = null;
		animShowRelated = null;
		animHideRelated = null;
	}
}
