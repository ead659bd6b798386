/*
 * Builds the player screen in code: a black FrameLayout that holds a VideoSurfaceView, with
 * overlays added above it later. onCreate creates the MediaPlayerDelegate and gives it the
 * surface, so subclasses can use mediaPlayerDelegate and surfaceView only after calling
 * super.onCreate. addPlugin then stacks an overlay on top and registers it with the delegate
 * before calling its onPluginAdded.
 */
package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.lib.data.Settings;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;

/**
 * A full-screen player: the video surface with an overlay on top of it, and the
 * MediaPlayerDelegate that plays into the surface and reports to the overlay.
 */
public class YoukuBasePlayerActivity extends FragmentActivity {

	protected MediaPlayerDelegate mediaPlayerDelegate;
	protected SurfaceView surfaceView;
	private FrameLayout playerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playerContainer = new FrameLayout(this);
		playerContainer.setBackgroundColor(Color.BLACK);
		mediaPlayerDelegate = new MediaPlayerDelegate();
		surfaceView = new VideoSurfaceView(this, mediaPlayerDelegate);
		playerContainer.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mediaPlayerDelegate.setSurfaceView(surfaceView);
		setContentView(playerContainer);
	}

	public MediaPlayerDelegate getMediaPlayerDelegate() {
		return mediaPlayerDelegate;
	}

	/** Lays the overlay over the video; it receives the player's events from now on. */
	protected void addPlugin(PluginOverlay plugin) {
		// Added after the surface, so it draws on top of the video.
		playerContainer.addView(plugin);
		mediaPlayerDelegate.setPluginOverlay(plugin);
		plugin.onPluginAdded();
	}

	@Override
	protected void onDestroy() {
		mediaPlayerDelegate.release();
		super.onDestroy();
	}

	/**
	 * Fills the screen with the video, or, with the original aspect ratio set, the largest
	 * centred area of the video's proportions.
	 */
	private static class VideoSurfaceView extends SurfaceView {
		private MediaPlayerDelegate delegate;

		VideoSurfaceView(Context context, MediaPlayerDelegate delegate) {
			super(context);
			this.delegate = delegate;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// getDefaultSize with a minimum of 0 takes the size that an exact or at-most spec
			// offers, so the surface fills its parent unless the branch below shrinks one side.
			int width = getDefaultSize(0, widthMeasureSpec);
			int height = getDefaultSize(0, heightMeasureSpec);
			int videoWidth = delegate.getVideoWidth();
			int videoHeight = delegate.getVideoHeight();
			if (videoWidth > 0 && videoHeight > 0
					&& Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue().equals(Profile_TVPlayer.getAspectRatio())) {
				// Cross-multiplying compares the two aspect ratios without division. A video wider
				// than the view keeps the full width and gets a smaller height; otherwise it keeps
				// the full height. For example, a 1920×1080 view with a 640×480 video gives
				// 640·1080 < 1920·480, so the width becomes 1080·640/480 = 1440, a 1440×1080 area
				// centred by the layout's gravity.
				if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				} else {
					width = height * videoWidth / videoHeight;
				}
			}
			setMeasuredDimension(width, height);
		}
	}
}
