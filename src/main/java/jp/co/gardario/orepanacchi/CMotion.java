/*
 * Adds a clock to CFigure. start stamps the wall time once, isRunning and getTimelinePos measure
 * elapsed time from that stamp, and reset clears it so the next start begins again.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;

/**
 * 時間とともに動く図。タイムラインは0から1まで進み、ループ指定なら繰り返す。
 */
public class CMotion extends CFigure {
	private long duration = 1000;
	/**
	 * A negative value means not started; start only stamps a new time while it is negative.
	 */
	private long startTime = -1;
	private boolean loop = false;

	public CMotion(Bitmap bitmap) {
		super(bitmap);
	}

	public void setDuration(int ms) {
		duration = ms;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/** まだ動き出していなければ動き出す。毎フレーム呼ばれる。 */
	public CMotion start() {
		if (startTime < 0) {
			startTime = System.currentTimeMillis();
		}
		return this;
	}

	/** 次のstart()で最初から動き出すように戻す。 */
	public void reset() {
		startTime = -1;
	}

	public boolean isRunning() {
		// A looping motion runs until reset. Otherwise it runs until duration milliseconds have
		// passed.
		return startTime >= 0 && (loop || System.currentTimeMillis() - startTime < duration);
	}

	/** 0から1までのタイムライン上の位置。動き出す前は0、終われば1。 */
	public float getTimelinePos() {
		if (startTime < 0) {
			return 0;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		if (loop) {
			// With a duration of 1000 and 2500 ms elapsed, this gives 500, so the position is 0.5.
			// A duration of 0 throws ArithmeticException here.
			elapsed %= duration;
		} else if (elapsed > duration) {
			elapsed = duration;
		}
		return (float) elapsed / duration;
	}
}
