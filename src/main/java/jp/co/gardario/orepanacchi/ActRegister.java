/*
 * Lets the player submit their streak time to a ranking service and reports the rank it returns.
 * onCreate reads the last match result, derives the elapsed time in ms, zeroes serialWin and shows
 * a congratulation text. send checks the nickname, builds the query and starts run on a worker
 * thread. run requests scriptURL with that query and parses serial and rank from the reply. The
 * Handler finished gets the outcome on the UI thread, stores the new Ranking in Preferences and
 * opens one of the dialogs built by onCreateDialog. query, nickname and playingTimeMsec must be
 * set before the thread starts, because run and the handler read them.
 */
package jp.co.gardario.orepanacchi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登録Activity
 *
 */
@SuppressWarnings("deprecation")
public class ActRegister extends Activity implements Runnable {
	/** 通信タイムアウト */
	public static final int TIME_OUT = 3000;
	/** 名前が空のエラーメッセージ用ダイアログのID */
	public static final int DIALOG_NAME = 1;
	/** 通信エラーメッセージ用ダイアログのID */
	public static final int DIALOG_SEND_ERROR = 21;
	/** ランキング圏内到達時ダイアログのID */
	public static final int DIALOG_RANK_BEST = 22;
	/** ランキング圏外到達時ダイアログのID */
	public static final int DIALOG_RANK = 23;
	
	/** クエリー文字列 */
	private String query;
	/** API URL */
	private String scriptURL;
	/** prefs */
	private Preferences preferences;
	/** nickname */
	private String nickname;
	
	/** playingTime */
	private long playingTime;
	/**
	 * Elapsed time in ms from serialWinEntryDate to lastPlayDate, set in onCreate; it is both the
	 * value sent as data and the one saved as lastTime.
	 */
	private long playingTimeMsec;
	
	/** Progress */
	private ProgressDialog progressDialog;

	
	/** 送信ステータス */
	public enum SendStatus {
		INIT,
		SUCCESS,
		ERROR
	}
	/**
	 * Written by send and by the worker thread; run checks it to choose between an empty message
	 * and one that carries data.
	 */
	private SendStatus sendStatus = SendStatus.INIT;
	
	
	/**
	 * 送信 -> ランキング登録処理を直列化
	 */
	private void send() {
		this.sendStatus = SendStatus.INIT;
		
		EditText txName = (EditText)findViewById(R.id.reg_name);
		String name = txName.getText().toString().trim();
		txName.setText(name);
		
		// A name that is empty after trimming only shows DIALOG_NAME, and no request starts.
		if (name.equals("")) {
			showDialog(DIALOG_NAME);
		} else {
			Preferences.Ranking ranking = preferences.getRanking();
			// Example: serial 0, name Taro and 65250 ms give
			// m=f&serial=0&nickname=Taro&data=65250; serial 42 gives
			// m=r&serial=42&nickname=Taro&data=65250.
			if (ranking.serial < 1) {
				// ランキング未登録ならば新規
				this.query = "m=f&serial=0&nickname=%s&data=%d";
				this.query = String.format(this.query, URLEncoder.encode(name), this.playingTimeMsec);
			} else {
				//ランキング済みなら更新
				this.query = "m=r&serial=%d&nickname=%s&data=%d";
				this.query = String.format(this.query, ranking.serial, URLEncoder.encode(name), this.playingTimeMsec);
			}
			this.nickname = name;
			
			// Only the handler dismisses this dialog, and run sends it a message on both success
			// and failure.
			progressDialog = ProgressDialog.show(ActRegister.this, "", getResources().getString(R.string.reg_now_sendeing), true);
			
	        // 通信スレッドを生成&起動
	        Thread t = new Thread(this);
	        t.start();
		}
		
	}
	
	/**
	 * 送信スレッド
	 */
	public void run() {
		// Runs on the worker thread and must not touch views; the result goes to the UI thread
		// through the Handler. Up to 100 chars of the response are examined, however many reads
		// they take. Both serial= and rank= must appear, or the send counts as failed.
		int serial = 0;
		int rank = 0;
		try {
			// Connect and read each time out after TIME_OUT ms; a timeout is an IOException, so it
			// ends as ERROR.
			URL url = new URL(this.scriptURL + "?" + this.query);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
	        InputStream in = conn.getInputStream();
	        InputStreamReader reader = new InputStreamReader(in);

	        // 戻り値の解析
    		char[] buf = new char[100];
    		int len;
    		int total = 0;
    		while (total < buf.length && (len = reader.read(buf, total, buf.length - total)) != -1) {
    			total += len;
    		}
    		reader.close();
    		String res = String.valueOf(buf);

    		// serial
			Pattern p_serial = Pattern.compile("serial=([0-9]{1,9})");
    		Matcher m_serial = p_serial.matcher(res);
    		if (m_serial.find() == true) {
    			serial = Integer.parseInt(m_serial.group(1));
    		} else {
    			throw new Exception("value as serial is not set in api-response");
    		}
    		
    		// rank
			Pattern p_rank = Pattern.compile("rank=([0-9]{1,9})");
    		Matcher m_rank = p_rank.matcher(res);
    		if (m_rank.find() == true) {
    			rank = Integer.parseInt(m_rank.group(1));
    		} else {
    			throw new Exception("value as rank is not set in api-response");
    		}

    		sendStatus = SendStatus.SUCCESS;
		} catch (MalformedURLException e) {
			sendStatus = SendStatus.ERROR;
		} catch (IOException e) {
			sendStatus = SendStatus.ERROR;
		} catch (Exception e) {
			sendStatus = SendStatus.ERROR;
		}
		
		if (this.sendStatus != SendStatus.SUCCESS) {
			// The empty message carries no data; getData then returns an empty Bundle, which the
			// handler reads as failure.
			finished.sendEmptyMessage(0);
		}else{
			Bundle b = new Bundle();
			b.putInt("serial", serial);
			b.putInt("rank", rank);
			Message msg = Message.obtain();
			msg.setData(b);
			finished.sendMessage(msg);
		}
	}
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler finished = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();

			Bundle b = msg.getData();
			if (b != null && b.isEmpty() == false) {
				int dialog_id;

				// 前回登録時のランキングよりも今回のタイムが良かったら、ランキング更新のメッセージを出す
				long lastTime = preferences.getRanking().lastTime;
				if (lastTime < 1 || lastTime > playingTimeMsec) {
					dialog_id = DIALOG_RANK_BEST;
				} else {
					dialog_id = DIALOG_RANK;
				}

				// ランキングデータをユーザ情報に保存
	    		Preferences.Ranking r = new Preferences.Ranking();
	    		r.nickname = nickname;
	    		r.serial = b.getInt("serial");
	    		r.lastRank = b.getInt("rank");
	    		r.lastTime = playingTimeMsec;

	    		preferences.saveRanking(r);

	    		showDialog(dialog_id);
			} else {
				showDialog(DIALOG_SEND_ERROR);
			}
		}
	};

	/**
	 * Activity作成時
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = new Preferences(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_register);
		
		Button startButton = (Button)findViewById(R.id.btn_reg);
		startButton.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					send();
				}
			});

		EditText txNickname = (EditText)findViewById(R.id.reg_name);
		
		if (!"".equals(preferences.getRanking().nickname)) {
			txNickname.setText(preferences.getRanking().nickname);
		}
		
		Preferences.MatchResult mr = preferences.getMatchResult();

		// Example: entry at 10:00:00.000 and last play at 10:01:05.250 give 65250 ms, and
		// playingTime 65.
		this.playingTimeMsec  = mr.lastPlayDate.getTime() - mr.serialWinEntryDate.getTime();
		this.playingTime = this.playingTimeMsec / 1000;
		
		// 非表示&リセット
		mr.serialWin = 0;
		preferences.saveMatchResult(mr, true);

		
		// Splits the duration for display. Example: 3723456 ms gives msec 456, s 3, m 2 and h 1.
		// Shown as 1:2:3.456; %03d keeps the leading zeros, so 5 ms shows as ".005".
		int msec = ((int)this.playingTimeMsec - ((int)(this.playingTimeMsec / 1000)) * 1000);
		int s = (int)(this.playingTime % 60);
		int m = (((int)this.playingTime - s)/ 60) % 60;
		int h = ((int)this.playingTime - s - (m * 60)) / 3600;
		String msg;
		// Only Locale.JAPAN (ja_JP) gets the Japanese text; every other locale, including other
		// Japanese variants, gets the English one.
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			msg = String.format("おめでとう！%d時間%d分%d秒%03dで３連勝を達成しました！ハイスコア登録しよう。登録するとﾆｯｸﾈｰﾑがﾗﾝｷﾝｸﾞに掲載されます。", h, m, s, msec);
		} else {
			msg = String.format("congratulations! You win 3 times continuously in %d:%d:%d.%03d. If you register, your nickname is listed in Ranking.", h, m, s, msec);
		}
		TextView txMsg = (TextView) findViewById(R.id.reg_message);
		txMsg.setText(msg);		
		this.scriptURL = getResources().getString(R.string.url_ranking_api);
	}
	
	/**
	 * ダイアログ生成
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String alertMessage = null;
		String yes = null;
		String no = null;
		switch(id) {
			case DIALOG_NAME:
				alertMessage = getResources().getString(R.string.reg_alert_name_empty);
				yes = getResources().getString(R.string.reg_alert_yes);
				no = getResources().getString(R.string.reg_alert_no);
				break;
			case DIALOG_SEND_ERROR:
				alertMessage = getResources().getString(R.string.reg_send_error);
				yes = getResources().getString(R.string.reg_alert_yes);
				no = getResources().getString(R.string.reg_alert_no);
				break;
			case DIALOG_RANK_BEST:
				// The rank is read from preferences, which the handler updates before showDialog.
				// showDialog reuses a dialog once it is created for an id, so a later showing
				// keeps the first message.
				alertMessage = String.format(getResources().getString(R.string.reg_ranking_updated), preferences.getRanking().lastRank);
				yes = getResources().getString(R.string.reg_ranking_close);
				break;
			case DIALOG_RANK:
				alertMessage = String.format(getResources().getString(R.string.reg_ranking_not_updated), preferences.getRanking().lastRank);
				yes = getResources().getString(R.string.reg_ranking_close);
				break;
			default:
				return null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertMessage);
		builder.setCancelable(false);
		
		switch (id) {
		case DIALOG_SEND_ERROR:
		case DIALOG_NAME:
			// The yes text is on the negative button and only closes the dialog so the user can
			// retry; the no text is on the positive button and returns to ActMain.
			builder.setNegativeButton(yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			         dialog.dismiss();
			    }
			});
			builder.setPositiveButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Intent i = new Intent(ActRegister.this, ActMain.class);
					startActivity(i);
				}
			});
			break;
		case DIALOG_RANK:
		case DIALOG_RANK_BEST:
			builder.setNegativeButton(yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			         dialog.dismiss();
						Intent i = new Intent(ActRegister.this, ActMain.class);
						startActivity(i);
			    }
			});
			break;
		default:
			break;
		}

		return builder.create();
	}
}
