/*
 * Times a per-mode wait. start restarts the clock only when the id changes, so calling it every
 * frame with the same id keeps counting.
 */
package jp.co.gardario.orepanacchi;

/**
 * モードごとの待ち時間を計るタイマー。毎フレーム呼ばれるstartは、IDが変わったときだけ計り直す。
 */
public class CTimeKeeper {
	/**
	 * MIN_VALUE lets the first start with any other id begin timing. Before any start, timeout is
	 * 0, so timeoutOccurred is true.
	 */
	private int id = Integer.MIN_VALUE;
	private long startTime = 0;
	private long timeout = 0;

	public void start(int id, long ms) {
		if (this.id != id) {
			this.id = id;
			this.startTime = System.currentTimeMillis();
			this.timeout = ms;
		}
	}

	public boolean timeoutOccurred() {
		return System.currentTimeMillis() - startTime >= timeout;
	}
}
