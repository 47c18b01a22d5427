package jp.co.gardario.orepanacchi;

import java.util.Random;

/**
 * 
 * 試合中にやりとりされる各種の設定値、試合結果などを格納するクラス。
 *
 */
public class ParamResult {

	/**
	 * コンストラクタ。
	 */
	public ParamResult() {
	}

	/** 試合中に実際に使用する自分の顔画像。0～1の乱数で初期化される。reset()を呼び出すと再度乱数で初期化される。 */
	private int myFaceIndex = -1;
	
	/**
	 * ユーザ勝利時に使用する自分の顔画像のインデックスを取得します。
	 * @return 顔画像のインデックス
	 */
	public int getMyFaceUserWin() {
		int[] list = {FigGrResult.FIG_RESULT_USER_WIN1, FigGrResult.FIG_RESULT_USER_WIN2};
		
		// The same index picks from both lists, so they must keep the same length. Index 1 gives
		// USER_WIN2 on a win and USER_LOSE2 on a loss.
		if(myFaceIndex < 0) {
			Random r = new Random();
			myFaceIndex = r.nextInt(list.length);
		}
		return list[myFaceIndex];
	}

	/**
	 * ユーザ敗北時に使用する自分の顔画像のインデックスを取得します。
	 * @return 顔画像のインデックス
	 */
	public int getMyFaceUserLose() {
		int[] list = {FigGrResult.FIG_RESULT_USER_LOSE1, FigGrResult.FIG_RESULT_USER_LOSE2};
		
		if(myFaceIndex < 0) {
			Random r = new Random();
			myFaceIndex = r.nextInt(list.length);
		}
		return list[myFaceIndex];
	}
	
	/**
	 * 試合中にやりとりされる設定をリセットします。次回取得時に乱数で初期化されます。
	 */
	public void reset() {
		myFaceIndex = -1;
	}
}
