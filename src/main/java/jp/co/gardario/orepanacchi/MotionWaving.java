/*
 * Bobs a figure's y around posY by up to 0.006 along one sine cycle per timeline, for example
 * +0.006 at position 0.25.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;

public class MotionWaving extends CMotion {


	public MotionWaving( Bitmap bitmap, int duration_ms ) {
		super( bitmap );
		setDuration( duration_ms );
	}

	@Override
	public float getY() {
		float y = (float) ( Math.sin(getTimelinePos() * 2 * Math.PI) * 0.006 );
		return posY + y;
	}
}
