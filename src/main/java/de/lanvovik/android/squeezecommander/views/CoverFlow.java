package de.lanvovik.android.squeezecommander.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A quick Gallery subclass that supports the 3D-coverflow effect.
 */
public class CoverFlow extends Gallery {
	private Camera camera = new Camera();
	private int centerX;
	private int maxAngle = 60;
	private int depthOffset = -120;

	public CoverFlow(Context ctx) {
		super(ctx);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Children must be ImageViews with explicit layout width and height, because the pivot in
		// applyTransformation uses those values.
		ImageView img = (ImageView) child;

	    int childCenter = child.getLeft() + child.getWidth() / 2;
	    int childWidth = child.getWidth();

	    t.clear();
	    t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == centerX) {
			applyTransformation(img, t, 0);
		} else {
			// The angle grows with distance from the center, one child width per maxAngle. A 100
			// px child whose center is 50 px left of centerX gets +30°, and anything beyond one
			// width is clamped to ±60.
			int angle = (int) (((float) (centerX - childCenter) / childWidth) * maxAngle);
			if (Math.abs(angle) > maxAngle) {
				if (angle < 0) {
					angle = -maxAngle;
				} else {
					angle = maxAngle;
				}
			}
			
			applyTransformation(img, t, angle);
		}

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Horizontal center of the content area, used to decide how far each child is rotated.
		centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Computes the transformation matrix of a child for the given angle.
	 * 
	 * @param img
	 *            This ImageView.
	 * @param t
	 *            This transformation object, for which the transform matrix
	 *            will be calculated.
	 * @param degrees
	 *            The current angle (between +maxAngle and -maxAngle) of this
	 *            view.
	 */
	private void applyTransformation(ImageView img, Transformation t, int degrees) {
		camera.save();
		Matrix m = t.getMatrix();
		int imageHeight = img.getLayoutParams().height;
		int imageWidth = img.getLayoutParams().width;
		int rotation = Math.abs(degrees);

		// Use the Z axis for making the center item bigger
		camera.translate(0.0f, 0.0f, 100.0f);

		// As the angle of the view gets less, zoom in
		if (rotation < maxAngle) {
			// At 0° the net depth is 100 − 120 = −20, so the centered item is drawn largest. At
			// 40° it is 100 − 120 + 60 = 40, and at maxAngle it stays at 100.
			float zoomAmount = (float) (depthOffset + (rotation * 1.5));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}

		// Rotate about the Y axis
		camera.rotateY(degrees);

		camera.getMatrix(m);
		// Pre- and post-translating by half the image size makes the camera rotation pivot on the
		// image center rather than its top-left corner.
		m.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		m.postTranslate(imageWidth / 2, imageHeight / 2);
		camera.restore();
	}
}
