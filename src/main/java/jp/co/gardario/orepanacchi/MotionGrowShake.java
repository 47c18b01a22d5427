/*
 * Adds a shake to MotionGrowing's grow-in by returning a canvas rotation that alternates between
 * -5 and 0 while the motion runs, and 0 otherwise.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;

public class MotionGrowShake extends MotionGrowing {

	private long lastShake = 0;
	private long shakeInterval = 550;
	private float currentShake = SHAKE_DEGREE;
	private static final float SHAKE_DEGREE = -5;

	public MotionGrowShake(Bitmap bitmap, int duration_ms) {
		super(bitmap, duration_ms);
	}

	// しんどう
	@Override
	public float getCanvasRotation() {
		float r = 0;
		
		if (isRunning()) {
			long now = System.currentTimeMillis();
			// State changes only when this getter is called. The first running call flips -5 to 0
			// because lastShake starts at 0, and each later call more than 550 ms after the last
			// flip flips it again.
			if (now - lastShake > shakeInterval) {
				if (currentShake != 0) 
					currentShake = 0;
				else 
					currentShake = SHAKE_DEGREE;
				lastShake = now;
			}
			r = currentShake;
		}
		
		return r;
	}
}
