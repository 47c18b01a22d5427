/*
 * Moves a figure's y from posY plus 0.05 to posY over its timeline while its vertical scale grows
 * from 0 to 1 with a slight overshoot. x and the horizontal scale stay at their base values.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;

public class MotionRise extends CMotion {

	public MotionRise( Bitmap bitmap, int duration_ms ) {
		super( bitmap );
		setDuration( duration_ms );
	}

	@Override
	public float getX() {
		return posX;
	}

	@Override
	public float getY() {
		return posY + (1-getTimelinePos()) * 0.05f;
	}

	@Override
	public float getScaleX() { 
		return scaleX;
	}

	@Override
	public float getScaleY() { 
		// The exponent 1.0 leaves the position unchanged. Dividing by sin(0.6π) makes the scale
		// exactly 1 at position 1, with a peak near 1.05 at position 0.83, where r is 0.5. scaleY
		// is not used.
		double r = Math.pow(getTimelinePos(), 1.0) * 0.6;
		double d = Math.sin( Math.PI * r) / Math.sin( Math.PI * 0.6);
		return (float) d;
	}
}
