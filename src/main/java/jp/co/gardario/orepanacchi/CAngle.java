/*
 * Turns a drag vector into one of four directions, so flicks that point roughly the same way
 * compare equal. equals and hashCode use only that direction.
 */
package jp.co.gardario.orepanacchi;

/**
 * フリックの向き。上下左右の4方向に丸める。画面のy軸は下向き。
 */
public class CAngle {
	private static final int RIGHT = 0;
	private static final int UP = 1;
	private static final int LEFT = 2;
	private static final int DOWN = 3;

	private final int direction;

	/**
	 * 移動量から向きを決める。横の移動が縦以上なら左右、そうでなければ上下。
	 * @param dx 横の移動量
	 * @param dy 縦の移動量(下向きが正)
	 */
	public CAngle(float dx, float dy) {
		// Ties go sideways: (3, -3) becomes RIGHT, and (0, 0) also becomes RIGHT.
		if (Math.abs(dx) >= Math.abs(dy)) {
			direction = dx >= 0 ? RIGHT : LEFT;
		} else {
			// This branch runs only when |dy| > |dx|, so dy is never zero here.
			direction = dy < 0 ? UP : DOWN;
		}
	}

	public static CAngle up() {
		return new CAngle(0, -1);
	}

	public static CAngle right() {
		return new CAngle(1, 0);
	}

	public static CAngle down() {
		return new CAngle(0, 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CAngle && ((CAngle) o).direction == direction;
	}

	@Override
	public int hashCode() {
		return direction;
	}
}
