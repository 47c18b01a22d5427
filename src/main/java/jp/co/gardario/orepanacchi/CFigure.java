/*
 * Draws a bitmap scaled from an 854x480 design to the canvas size. Each axis is anchored to an
 * edge or to the centre by the snap bits, then offset by the fractional position and a pixel
 * shift. drawOn reads the overridable getters on every call and passes them to draw, which stores
 * the final rectangle in lastDstRect and then draws with a rotation about its centre. simpleDrawOn
 * skips scaling, snap and margin.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * キャンバスに描く1枚の図。
 * snapは寄せる辺のフラグ(1 上, 2 左, 4 下, 8 右, 16 中央)で、辺のない軸は中央に寄せる。
 * marginは854x480を基準にした、寄せた辺から内側へのピクセル数(中央寄せではずらす量)。
 * posX, posYはキャンバスに対する割合のずれ。
 */
public class CFigure {
	/**
	 * On a 1708x960 canvas both ratios are 2, so a 100-pixel bitmap is drawn 200 pixels wide and a
	 * margin of 40 becomes 80.
	 */
	private static final float BASE_WIDTH = 854;
	private static final float BASE_HEIGHT = 480;

	/**
	 * The centre flag 16 has no constant here: it sets none of these bits, so place centres both
	 * axes.
	 */
	private static final int SNAP_TOP = 1;
	private static final int SNAP_LEFT = 2;
	private static final int SNAP_BOTTOM = 4;
	private static final int SNAP_RIGHT = 8;

	private final Bitmap bitmap;
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when drawBitmap stretches it into a rectangle of a
	 * different size.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Fractions of the canvas size: a posX of 0.1 on an 854-wide canvas moves the figure 85.4
	 * pixels right.
	 */
	protected float posX = 0;
	protected float posY = 0;
	protected float scaleX = 1;
	protected float scaleY = 1;
	private int snap = 0;
	private float marginX = 0;
	private float marginY = 0;
	private float shiftX = 0;
	private float shiftY = 0;
	private boolean useCenter = false;

	/** 最後に描いた矩形。タッチ判定に使う。 */
	public final RectF lastDstRect = new RectF();

	public CFigure(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSnap(int snap) {
		this.snap = snap;
	}

	public void setMargin(float marginX, float marginY) {
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/** 中心を軸にする指定。simpleDrawOnはキャンバスの中央に置く。 */
	public void setUseCenter(boolean useCenter) {
		this.useCenter = useCenter;
	}

	public float getX() {
		return posX;
	}

	public float getY() {
		return posY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getCanvasRotation() {
		return 0;
	}

	public float getShiftX() {
		return shiftX;
	}

	public float getShiftY() {
		return shiftY;
	}

	public void setShift(float shiftX, float shiftY) {
		this.shiftX = shiftX;
		this.shiftY = shiftY;
	}

	public CFigure drawOn(Canvas c) {
		return drawOn(c, 0, 0);
	}

	/** 動きを反映して描く。ずらした量は覚えておく。 */
	public CFigure drawOn(Canvas c, float shiftX, float shiftY) {
		setShift(shiftX, shiftY);
		// The position offset is in plain canvas pixels and is added after placement, without the
		// design ratio.
		draw(c, getX() * c.getWidth() + shiftX, getY() * c.getHeight() + shiftY,
				getScaleX(), getScaleY(), getCanvasRotation());
		return this;
	}

	/** 動きを反映せずに、画像をそのままの大きさで描く。中心を軸にするならキャンバスの中央、でなければ左上に置く。 */
	public CFigure simpleDrawOn(Canvas c) {
		// The int difference is halved as a float, so a half pixel is kept: (855 - 100) / 2f =
		// 377.5.
		float left = useCenter ? (c.getWidth() - bitmap.getWidth()) / 2f : 0;
		float top = useCenter ? (c.getHeight() - bitmap.getHeight()) / 2f : 0;
		lastDstRect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
		c.drawBitmap(bitmap, null, lastDstRect, paint);
		return this;
	}

	private void draw(Canvas c, float offsetX, float offsetY, float sx, float sy, float rotation) {
		// The ratios are computed per axis, so on a canvas that is not 854:480 the bitmap
		// stretches unevenly.
		float rx = c.getWidth() / BASE_WIDTH;
		float ry = c.getHeight() / BASE_HEIGHT;
		float w = bitmap.getWidth() * rx;
		float h = bitmap.getHeight() * ry;
		float sw = w * sx;
		float sh = h * sy;
		// If both the left and right bits are set, left wins, because place checks the near edge
		// first.
		float left = place(snap & SNAP_LEFT, snap & SNAP_RIGHT, c.getWidth(), marginX * rx, sw);
		float top = place(snap & SNAP_TOP, snap & SNAP_BOTTOM, c.getHeight(), marginY * ry, sh);
		lastDstRect.set(left + offsetX, top + offsetY, left + offsetX + sw, top + offsetY + sh);

		// save and restore keep the rotation from affecting later draws on the same canvas.
		c.save();
		c.rotate(rotation, lastDstRect.centerX(), lastDstRect.centerY());
		c.drawBitmap(bitmap, null, lastDstRect, paint);
		c.restore();
	}

	/** 一つの軸での始まりの位置。寄せる辺がなければ中央からmarginだけずらす。 */
	private static float place(int nearEdge, int farEdge, float canvasSize, float margin, float size) {
		// On a 480-high canvas with size 100: near edge, margin 40 gives 40; far edge, margin 120
		// gives 260; centred, margin -60 gives 130.
		if (nearEdge != 0) {
			return margin;
		} else if (farEdge != 0) {
			return canvasSize - margin - size;
		}
		return (canvasSize - size) / 2 + margin;
	}
}
