/*
 * Downloads ad weight XML from the URL in the adweight_url string resource and turns it into a
 * list of AdweightSetting. run() reads the whole response and hands it to parseXml, and together
 * they fill the public settings and adweightXml fields. Both fields end up null when the fetch or
 * parse fails or when no adweights element is found. As a Runnable it can run on a worker thread
 * while the caller reads the fields afterwards.
 */
package jp.co.gardario.orepanacchi;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * サーバーから広告比率設定を読み込むクラス。
 *
 */
public class SettingLoader implements Runnable {
	
	/** サーバーと接続するHTTPのタイムアウト時間(ms)  */
	public static final int HTTP_TIME_OUT = 30000;  
	/** 呼び出し元のコンテキスト。 */
	private final Context context;
	
	/** 取得済み広告比率設定のリスト。失敗していればnullになる。 */
	public ArrayList<AdweightSetting> settings;
	/** 取得済み広告比率設定のリスト生成元データxml。 */
	public String adweightXml;
	
	/**
	 * コンストラクタ。
	 * @param context 
	 */
	public SettingLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * 文字列を整数に変換するヘルパー。失敗時は指定のデフォルト値がそのまま返される。
	 * @param strValue 読み込む文字列
	 * @param intDefault 返す失敗時のデフォルト値
	 * @return 読み込んだ値
	 */
	private int parseInt(String strValue,int intDefault) {
		// Integer.valueOf throws NumberFormatException for null as well as bad text, so a missing
		// attribute also yields the default; for example, no end attribute gives 24.
		int intValue = intDefault;
		try {
			intValue = Integer.valueOf(strValue);
		} catch (NumberFormatException e) {
		}
		return intValue;
	}
	

	/**
	 * XMLから広告比率設定のリストを作成する。
	 * @param xmlString xmlテキスト
	 * @return 広告比率設定のリスト
	 */
	public ArrayList<AdweightSetting> parseXml(String xmlString) {
		ArrayList<AdweightSetting> listSetting = new ArrayList<AdweightSetting>();
		// Cleared first so the field holds the text only when this parse yields at least one
		// setting.
		adweightXml = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();
			AdweightSetting setting = null;
			xpp.setInput(new StringReader(xmlString));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// "adweights"の開始タグ。
				if(eventType == XmlPullParser.START_TAG){
					if("adweights".equals(xpp.getName())) {
						setting = new AdweightSetting();
						setting.weekday 	= parseInt(xpp.getAttributeValue(null, "weekday"),0);
						setting.startHour 	= parseInt(xpp.getAttributeValue(null, "start"),0);
						setting.endHour 	= parseInt(xpp.getAttributeValue(null, "end"),24);
						// isja counts as true only when it parses to exactly 1; any other value or
						// a missing attribute gives false.
						setting.isJa 		= 1==parseInt(xpp.getAttributeValue(null, "isja"),0);
					}
				}
				
				// "ad"の開始タグ。
				if(eventType == XmlPullParser.START_TAG){
					if("ad".equals(xpp.getName())) {
						// An ad tag seen before any adweights element has no setting to fill and
						// is skipped.
						if (setting == null) {
							eventType = xpp.next();
							continue;
						}
						String type = xpp.getAttributeValue(null, "type");
						// A later ad of the same type overrides an earlier one, unknown types are
						// ignored, and a missing weight defaults to 1.
						int    weight = parseInt(xpp.getAttributeValue(null, "weight"),1);
						if ("admob".equals(type)) {
							setting.weightAdmob = weight;
						} else if ("mediba".equals(type)) {
							setting.weightMediba = weight;
						} else if ("nend".equals(type)) {
							setting.weightNend = weight;
						}
					}
				}

				// "adweights"の終了タグ。
				if(eventType == XmlPullParser.END_TAG){
					// A setting joins the list only at its closing tag.
					if("adweights".equals(xpp.getName())) {
						if (setting != null) {
							listSetting.add(setting);
						}
					}
				}
				eventType = xpp.next();
			}
		}catch (Exception e) {
			// Any parse error discards every setting already collected, so a partly valid document
			// gives null rather than a partial list.
			listSetting.clear();
			e.printStackTrace();
		}
		
		if(listSetting.size() < 1){
			listSetting = null;
		} else {
			adweightXml = xmlString;
		}
		
		return listSetting;
	}


	/**
	 * サーバーから広告比率設定のxmlを取得し、リストを作成する。
	 */
	public void run() {

		String strUrl = context.getResources().getString(R.string.adweight_url);

		try {
			URL url = new URL(strUrl);

			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(HTTP_TIME_OUT);
			conn.setReadTimeout(HTTP_TIME_OUT);

			InputStream in = conn.getInputStream();

			InputStreamReader r = new InputStreamReader(in);
			// Reads until the end of the response, however many chunks it comes in.
			StringBuilder xml = new StringBuilder();
			char[] buf = new char[5000];
			int len;
			while ((len = r.read(buf)) != -1) {
				xml.append(buf, 0, len);
			}
			r.close();
			
			// 取得したxmlを保存し、設定リストを作成する。
			String adweightXml = xml.toString();
			this.adweightXml = adweightXml;
			// parseXml clears adweightXml, so the assignment above survives only if parsing yields
			// at least one setting.
			this.settings = parseXml(adweightXml);
		} catch (Exception e) {
			e.printStackTrace();
			// The local adweightXml is out of scope here, so this clears the field.
			adweightXml = null;
			settings = null;
		}
		
	}
	
}
