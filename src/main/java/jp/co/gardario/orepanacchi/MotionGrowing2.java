/*
 * Scales a figure by a quadratic of its timeline position that overshoots and then settles. The
 * value is clamped between 1 and maxScale before it is multiplied by the base scale.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;

// 成長
public class MotionGrowing2 extends CMotion {
	private float maxScale = 2f;
	
	public MotionGrowing2(Bitmap bitmap, int duration_ms, float max_scale) {
		super(bitmap);
		setDuration(duration_ms);
		maxScale = max_scale;
	}
	
	// f(s) == y = -5.43 * s * s + 5.63 * s + 0.8;
	private float getScale() { 
		float t = getTimelinePos();
		// At position 0 this gives 0.8, raised to 1; at 0.5 it gives about 2.26, cut to a maxScale
		// of 2.0. At 1 it gives 1.0, so the figure ends at its base size.
		float s = -5.43f * t * t + 5.63f * t + 0.8f;

		if (s < 1)
			s = 1;
		
		if( s > maxScale)
			s = maxScale;

		return s;
	}
	
	@Override
	public float getScaleX() { 
		return getScale() * scaleX;
	}
	
	@Override
	public float getScaleY() { 
		return getScale() * scaleY;
	}
}
