/*
 * flipTransition() builds two Flip animations and installs them as the ViewAnimator's out and in
 * animations, then calls showNext(). The outgoing child rotates from face-on to edge-on, and the
 * incoming one rotates from the other edge back to face-on after it. Flip rotates its view on the
 * Y axis through a Camera. The angle is interpolated from da to a and pivots on the centre
 * measured in initialize().
 */
package com.garsalio.communication_tablet.showcase.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Animazione di flip tra i figli di un ViewAnimator.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * Total flip time in ms; each half lasts 250 ms.
	 */
	private static final int DURATA = 500;

	/**
	 * Shows the animator's next child (wrapping to the first) with a flip: the current child turns
	 * away through the first half, the next one turns in through the second.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		// LEFT_RIGHT: il bordo sinistro passa davanti, verso destra
		float verso = -90;

		// 0 to -90 degrees leaves the outgoing child edge-on, and so invisible, at the end of its
		// half.
		Animation esce = new Flip(0, verso);
		esce.setDuration(DURATA / 2);
		esce.setInterpolator(new AccelerateInterpolator());

		// 90 to 0 degrees. The 250 ms start offset makes it begin only as the outgoing half ends.
		Animation entra = new Flip(-verso, 0);
		entra.setDuration(DURATA / 2);
		entra.setStartOffset(DURATA / 2);
		// Accelerating out and decelerating in makes the turn fastest around the edge-on moment.
		entra.setInterpolator(new DecelerateInterpolator());

		viewAnimator.setOutAnimation(esce);
		viewAnimator.setInAnimation(entra);
		viewAnimator.showNext();
	}

	/**
	 * Rotazione sull'asse Y attorno al centro della view.
	 */
	private static class Flip extends Animation {
		private final float da, a;
		private float centroX, centroY;
		private Camera camera;

		Flip(float da, float a) {
			this.da = da;
			this.a = a;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The pivot comes from the animated view's own size and is set before any frame is
			// drawn.
			centroX = width / 2f;
			centroY = height / 2f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float t, Transformation trasf) {
			Matrix matrix = trasf.getMatrix();
			camera.save();
			// The angle at time t: Flip(90, 0) at t = 0.5 gives 45 degrees.
			camera.rotateY(da + (a - da) * t);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the origin to the centre before the rotation and back after it makes the view
			// turn around its centre, not its top-left corner.
			matrix.preTranslate(-centroX, -centroY);
			matrix.postTranslate(centroX, centroY);
		}
	}
}
