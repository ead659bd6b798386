/*
 * Flips the watermark in two half-turns of HALF_DURATION, 500 ms each. First the container turns
 * from start to end degrees with acceleration; then the image is swapped, and a second animation
 * turns it back to 0 with deceleration. Both halves keep their final state, so the view stays
 * edge-on between them. Rotate3dAnimation does the turning, using a Camera rotation about the Y
 * axis centred on the container.
 */
package com.youku.player.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.youku.player.R;

/**
 * Turns the watermark over around its vertical axis: the first half turns the image watermark
 * away, then the text watermark turns in.
 */
public class WatermarkAnimManager {

	private static final long HALF_DURATION = 500;

	private ViewGroup mContainer;
	private ImageView mImageView;

	public WatermarkAnimManager(ViewGroup container, ImageView imageView) {
		mContainer = container;
		mImageView = imageView;
	}

	/**
	 * Turns the container from start to end degrees, then swaps in the text watermark and turns it
	 * back to 0. position is the index of the face turned in; the player has one, 0.
	 */
	public void applyRotation(int position, float start, final float end) {
		// The pivot is fixed from the container's size at call time; a container that has not been
		// laid out yet has size 0 and turns about its corner.
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(HALF_DURATION);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Posted, so that the swap and the second half start after the first animation's
				// end callback has returned. For example, start 0 and end 90 turn the view
				// edge-on, the text watermark goes in, and 90 to 0 turns it face-on again.
				mContainer.post(new Runnable() {
					public void run() {
						mImageView.setImageResource(R.drawable.watermark_txt);
						Rotate3dAnimation back = new Rotate3dAnimation(end, 0, centerX, centerY);
						back.setDuration(HALF_DURATION);
						back.setFillAfter(true);
						back.setInterpolator(new DecelerateInterpolator());
						mContainer.startAnimation(back);
					}
				});
			}
		});
		mContainer.startAnimation(rotation);
	}

	private static class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private Camera mCamera;

		Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is created here, so applyTransformation depends on initialize having run
			// first, as the animation framework does before drawing.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
			Matrix matrix = t.getMatrix();
			mCamera.save();
			mCamera.rotateY(degrees);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			// The two translations move the pivot to the origin before the camera rotation and
			// back after it, so the turn is about the centre rather than the top-left corner.
			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}
