/*
 * Records one drag. setStart begins a gesture, setEnd moves its end point as the finger moves, and
 * getAngle turns the difference into a CAngle. set marks a gesture in progress and finished marks
 * one completed; clear resets both flags.
 */
package jp.co.gardario.orepanacchi;

/**
 * ドラッグ・フリックの始点と終点を受け取るクラス。
 */
public class CGestureReceiver {
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private boolean set = false;
	private boolean finished = false;

	/** 始点を設定する。終点も同じ位置から始まり、前のフリックの完了は取り消される。 */
	public void setStart(float x, float y) {
		startX = x;
		startY = y;
		// Until setEnd is called both distances are 0, and getAngle gives RIGHT.
		endX = x;
		endY = y;
		set = true;
		finished = false;
	}

	public void setEnd(float x, float y) {
		endX = x;
		endY = y;
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}

	public float getEndX() {
		return endX;
	}

	public float getEndY() {
		return endY;
	}

	/** 横の移動量(終点 - 始点)。 */
	public float getDistanceH() {
		return endX - startX;
	}

	/** 縦の移動量(終点 - 始点)。 */
	public float getDistanceV() {
		return endY - startY;
	}

	public boolean isSet() {
		return set;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void clear() {
		// The coordinates keep their old values; only the flags are reset.
		set = false;
		finished = false;
	}

	public CAngle getAngle() {
		return new CAngle(getDistanceH(), getDistanceV());
	}
}
