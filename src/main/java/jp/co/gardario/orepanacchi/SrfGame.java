/*
 * Game view that owns a SrfGameThread and relays between it, touch input and stored results. When
 * the surface is created it opens Preferences, seeds the thread with the saved consecutive win
 * count and starts it. When the surface is destroyed it stops the thread and waits for it to end.
 * Touches reach the thread as start, drag and cancel positions. The thread reports game events
 * back through a Handler built on this view, and handleMessage turns them into Preferences reads
 * and writes, a score dialog, an ad request or the register screen.
 */
package jp.co.gardario.orepanacchi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Date;

/**
 * 
 * ゲームの描画、主な処理を担当するクラス。
 *
 */
public class SrfGame extends SurfaceView implements 
		SurfaceHolder.Callback
		, Handler.Callback
{
	/** 試合開始。 */
	public static final int HANDLER_MSG_START = 1;

	/** ユーザ勝利。 */
	public static final int HANDLER_MSG_WIN = 11;
	/** ユーザ敗北。 */
	public static final int HANDLER_MSG_LOSE = 12;
	/** ユーザ連続勝利時のスコア集計。 */
	public static final int HANDLER_MSG_SERIALWIN = 21;
	/** ユーザ連続勝利回数のクリア。 */
	public static final int HANDLER_MSG_SERIALWIN_CLEAR = 22;

	/** スコア表示。 */
	public static final int HANDLER_MSG_SCORE = 41;
	/** ランキング登録画面の表示。 */
	public static final int HANDLER_MSG_COMPLETEWIN = 42;

	/** 新しい広告に表示切り替えする。 */
	public static final int HANDLER_MSG_NEWAD = 51;

	
	/** ユーザ設定の読み書きを行うインスタンス。 */
	private Preferences preferences;
	
	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param attrs レイアウトの属性
	 */
	public SrfGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
	}
	
	/** サーフェスのコンテンツを扱うスレッド。 */
	private SrfGameThread thread;
	/** タッチ判定のためのx座標 */
	float touchStartX;
	/** タッチ判定のためのy座標 */
	float touchStartY;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true for the handled actions keeps the rest of the gesture coming to this
		// view.
		boolean ret = true;
		int action = event.getAction();

		if(action == MotionEvent.ACTION_DOWN) {
			thread.setTouchPosition(event.getX(), event.getY());
		} else if(
				action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_OUTSIDE
				|| action == MotionEvent.ACTION_UP
				){
			thread.setDragCancelPosition(event.getX(), event.getY());
		} else if(action == MotionEvent.ACTION_MOVE) {
			// A move is forwarded only when it carries batched history samples; a move with none
			// is consumed but ignored.
			if(event.getHistorySize()>0) {
				thread.setDraggingPosition(event.getX(), event.getY());
			}
		} else {
			ret = super.onTouchEvent(event);
		}
		
		return ret;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	
	public void surfaceCreated(SurfaceHolder holder) {
		preferences = new Preferences(getContext());
		Preferences.MatchResult mr = preferences.getMatchResult();
		// When no stored result exists yet, as on first launch, the thread starts from a serial
		// win count of 0.
		if (mr == null) {
			mr = new Preferences.MatchResult();
		}
		
		// The Handler is bound to the looper of the thread running this callback, so handleMessage
		// runs there rather than on the game thread.
		thread = new SrfGameThread(this, holder, new Handler(this));
		thread.setWinCounter(mr.serialWin);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setRunning(false);
		// Spins until the thread has finished, so it is not left running after the surface is
		// gone.
		while(thread.isAlive() == true) {
			Thread.yield();
		}
		thread = null;
	}

	public boolean handleMessage(Message message) {
		// The cast runs for every message, so the context must be an ActGame even for messages
		// that never use act.
		ActGame act = (ActGame)getContext();
		
		switch (message.what) {
		case HANDLER_MSG_START:
			updateStartTime();
			break;
		case HANDLER_MSG_WIN:
			saveResultWin();
			break;
		case HANDLER_MSG_LOSE:
			saveResultLose();
			break;
		case HANDLER_MSG_SERIALWIN:
			saveSerialWin();
			break;
		case HANDLER_MSG_SERIALWIN_CLEAR:
			clearSerialWin();
			break;
		case HANDLER_MSG_SCORE:
			showScore();
			break;
		case HANDLER_MSG_NEWAD:
			act.requestNewAd();
			break;
		case HANDLER_MSG_COMPLETEWIN:
			Intent i = new Intent(getContext(),ActRegister.class);
			getContext().startActivity(i);
			break;			
		}
		// Returning false lets Handler also run its own handleMessage after this one.
		return false;
	}

	/**
	 * 最終プレイ日時を更新する。
	 */
	public void updateStartTime() {
		Preferences.MatchResult mr = preferences.getMatchResult();
		if (mr == null) {
			mr = new Preferences.MatchResult();
		}
		mr.lastPlayDate = new Date();
		
		// A streak at or above MAX_WIN starts over from 0 at the next match start.
		if(mr.serialWin >= SrfGameThread.MAX_WIN) {
			// コンプリートしたらリセットする。
			mr.serialWin = 0;
		}
		if(preferences.serialWinEntryDateResetEnqued()) {
			// 予約されていれば連続勝利エントリー日時を更新する。
			mr.serialWinEntryDate = new Date();
		}
		// Saved before the queue is cleared, so the new entry date is written before the flag goes
		// back to "0".
		preferences.saveMatchResult(mr);
		preferences.dequeSerialWinEntryDateReset();
	}
	
	/**
	 * ユーザの勝利をユーザ設定ＤＢに保存する
	 */
	public void saveResultWin() {
		Preferences.MatchResult mr = preferences.getMatchResult();
		mr.win++;
		mr.lastPlayDate = new Date();
		preferences.saveMatchResult(mr);
	}

	/**
	 * ユーザの敗北をユーザ設定ＤＢに保存する
	 */
	public void saveResultLose() {
		Preferences.MatchResult mr = preferences.getMatchResult();
		mr.lose++;
		mr.serialWin = 0;
		mr.lastPlayDate = new Date();
		// The true flag queues an entry date reset, which updateStartTime applies at the next
		// match start, so a new streak is dated from the match after a loss.
		preferences.saveMatchResult(mr, true);
	}
	
	/**
	 * ユーザの連続勝利回数を加算してユーザ設定ＤＢに保存する
	 */
	public void saveSerialWin() {
		Preferences.MatchResult mr = preferences.getMatchResult();
		mr.serialWin++;
		mr.lastPlayDate = new Date();
		preferences.saveMatchResult(mr);
	}
	
	/**
	 * ユーザの連続勝利回数をクリアしてユーザ設定ＤＢに保存する
	 */
	public void clearSerialWin() {
		Preferences.MatchResult mr = preferences.getMatchResult();
		mr.serialWin = 0;
		preferences.saveMatchResult(mr);
	}
	
	/**
	 * 勝負結果を表示する。
	 */
	public void showScore() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		String title= getContext().getResources().getString(R.string.score_dialog_title);
		Preferences.MatchResult mr = preferences.getMatchResult();
		// For 3 wins and 2 losses this gives 3, the win suffix, a space, 2 and the lose suffix.
		String message = String.format(
				"%d%s %d%s" 
				,mr.win
				,getContext().getString(R.string.score_win_suffix)
				,mr.lose
				,getContext().getString(R.string.score_lose_suffix)
				);

		// Not cancelable, so OK is the only way to close it and restore focus.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// フォーカスを戻す。
				setFocusable(true);
			}
		});
		builder.setTitle(title);
		builder.setMessage(message);
		AlertDialog dlg = builder.create();

		// ダイアログ表示中はフォーカスを外す。
		this.setFocusable(false);
		dlg.show();
	}

}
