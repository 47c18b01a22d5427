/*
 * Scales a figure along a parabola of its timeline position. The result is multiplied by the base
 * scale and clamped between 0.001 and 1.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;

// 成長
public class MotionGrowing extends CMotion {
	// f(s) == y = -4.0 * s * (s - 1.0);
	private float getScale() { 
		// Halving the position moves the parabola's peak to position 1. At position 0.5, t is 0.25
		// and the scale is 0.75; at 1, t is 0.5 and the scale is 1; at 0 the scale is 0, which the
		// getters raise to 0.001.
		float t = getTimelinePos() / 2;
		float s = -4.0f * t * (t - 1.0f);
		
		return s;
	}
	
	@Override
	public float getScaleX() { 
		float s = getScale() * scaleX;
		if (s > 1)
			s = 1;
		else if (s < 0.001f) 
			s = 0.001f;
		
		return s;
	}

	@Override
	public float getScaleY() { 
		float s = getScale() * scaleY;
		if (s > 1)
			s = 1;
		else if (s < 0.001f) 
			s = 0.001f;
		
		return s;
	}

	public MotionGrowing(Bitmap bitmap, int duration_ms) {
		super(bitmap);
		setDuration(duration_ms);
	}
	
}
