/*
 * Holds a fixed-size array of figures that subclasses fill in prepare. The prepared flag makes
 * repeat prepare calls no-ops, and destroy clears every slot and the flag so the next prepare
 * loads again.
 */
package jp.co.gardario.orepanacchi;

import android.content.res.AssetManager;

/**
 * 画面ごとの図をまとめるクラス。prepareで素材を読み込み、destroyで手放す。
 */
public abstract class CFigureGroup {
	protected final CFigure[] figures;
	protected boolean prepared = false;

	public CFigureGroup(int size) {
		figures = new CFigure[size];
	}

	public abstract void prepare(AssetManager asset);

	public CFigure get(int i) {
		return figures[i];
	}

	public CMotion getMotion(int i) {
		// Throws ClassCastException if the slot holds a plain CFigure. A null slot returns null.
		return (CMotion) figures[i];
	}

	/** 動きを止め、次のstart()で最初から動き出すようにする。 */
	public void reset() {
		for (CFigure fig : figures) {
			// instanceof is false for null, so reset also works after destroy has emptied the
			// slots.
			if (fig instanceof CMotion) {
				((CMotion) fig).reset();
			}
		}
	}

	/** 図を手放す。次のprepareで読み込み直す。 */
	public void destroy() {
		for (int i = 0; i < figures.length; i++) {
			figures[i] = null;
		}
		prepared = false;
	}
}
