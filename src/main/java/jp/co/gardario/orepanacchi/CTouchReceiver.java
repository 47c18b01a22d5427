/*
 * Holds the latest touch point. isSet is true only after both setX and setY since the last clear,
 * and clear keeps the old coordinates.
 */
package jp.co.gardario.orepanacchi;

/**
 * タッチされた座標を受け取るクラス。X,Yの両方が設定されるとisSetになる。
 */
public class CTouchReceiver {
	private float x;
	private float y;
	private boolean xSet = false;
	private boolean ySet = false;

	public void setX(float x) {
		this.x = x;
		xSet = true;
	}

	public void setY(float y) {
		this.y = y;
		ySet = true;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isSet() {
		return xSet && ySet;
	}

	public void clear() {
		xSet = false;
		ySet = false;
	}
}
