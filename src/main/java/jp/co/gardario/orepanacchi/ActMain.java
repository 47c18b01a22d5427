/*
 * Runs the title menu and, on each resume, refills the ad_space container with one banner layout
 * chosen by weight. Its buttons open the stage screen, two web pages named by string resources,
 * and a mail composer. loadSettings waits for a SettingLoader thread, caches any XML it got in the
 * "adswitch" preferences and otherwise parses that cached XML. inflateParticularAd picks the
 * layout from the resulting weights. The ad code works the same way as in the game and stage
 * activities and shares their preference file and key.
 */
package jp.co.gardario.orepanacchi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Random;

/**
 * first activity of the application.
 *
 */
@SuppressWarnings("deprecation")
public class ActMain extends Activity {
	public static final String SHARED_PREFS_KEY = "adswitch";
	public static final String SHARED_PREFS_FIELD_XML = "xml";
	
	private void debugPrint(String title, String str) {
	}
	
	private SharedPreferences getSharedPrefs() {
		SharedPreferences sp = getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
		return sp;
	}

	/**
	 * Spins with Thread.yield until the loader thread ends, so onResume does not continue until
	 * loading is done; the loader's fields are read only after that.
	 */
	private ArrayList<AdweightSetting> loadSettings() {
		ArrayList<AdweightSetting> settings = null;
		SettingLoader sl = new SettingLoader(this);
		Thread t = new Thread(sl);
		t.start();
		while (t.isAlive()) {
			Thread.yield();
		}
		if (sl.adweightXml != null) {
			SharedPreferences.Editor editor = getSharedPrefs().edit();
			editor.putString(SHARED_PREFS_FIELD_XML, sl.adweightXml);
			editor.commit();
			debugPrint("Load xml below from server", sl.adweightXml);
		}
		if (sl.settings != null) {
			settings = sl.settings;
		} else {
			// This fallback runs when the loader produced no settings; a null here means nothing
			// was ever cached, and the method returns null.
			String xml = getSharedPrefs().getString(SHARED_PREFS_FIELD_XML, null);
			if (xml != null) {
				debugPrint("Load xml below from SharePreferences", xml);
				settings = sl.parseXml(xml);
			}
		}
		return settings;
	}


	private void inflateParticularAd(ArrayList<AdweightSetting> settings) {
		ViewGroup adSpace = (ViewGroup) findViewById(R.id.ad_space);
		adSpace.removeAllViews();

		// Before any setting applies, the defaults are nend only on a Japanese locale and mediba
		// only otherwise. A matching setting replaces all three weights together.
		int weightAdmob = 0;
		int weightMediba = 0;
		int weightNend = 1;

		boolean isJa = getResources().getConfiguration().locale.getLanguage().equals("ja");
		if (!isJa) {
			weightAdmob = 0;
			weightMediba = 1;
			weightNend = 0;
		}
		if (settings != null) {
			for (AdweightSetting setting : settings) {
				if (!setting.isJa && getResources().getConfiguration().locale.getLanguage().equals("ja")) continue;
				if (setting.isNowOnTime()) {
					weightAdmob = setting.weightAdmob;
					weightMediba = setting.weightMediba;
					weightNend = setting.weightNend;
				}
			}
		}

		int sumOfWeight = weightAdmob + weightMediba + weightNend;

		// The ranges are consecutive: [0,admob) admob, then mediba, then nend. Example: 0,3,1
		// picks mediba for 0-2 and nend for 3. A sum of 0 picks no layout and shows no banner.
		int select = sumOfWeight > 0 ? new Random().nextInt(sumOfWeight) : 0;

		int layout = -1;
		if (select < weightAdmob) {
			layout = R.layout.ad_admob;
		} else if (select < weightAdmob + weightMediba) {
			layout = R.layout.ad_mediba;
		} else if (select < weightAdmob + weightMediba + weightNend) {
			layout = R.layout.ad_nend;
		}
		if (layout >= 0) {
			debugPrint("SelectedAD is ",String.valueOf(layout));
			LayoutInflater li =  getLayoutInflater();
			li.inflate(layout, adSpace);

			adSpace.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
	}


	@Override
	protected void onResume() {
		// Ads are reloaded on every resume, including the return from the stage screen, so the
		// banner can change between visits.
		super.onResume();
		ArrayList<AdweightSetting> settings = loadSettings();
		inflateParticularAd(settings);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_main);
		// These lookups follow setContentView; each button id must exist in act_main, or
		// findViewById returns null and setOnClickListener throws.
		Button startButton = (Button) findViewById(R.id.btn_play);
		startButton.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The play button opens ActStage, not the game itself.
					Intent i = new Intent(ActMain.this, ActStage.class);
					startActivity(i);
				}
			});
		
		Button btnRanking = (Button) findViewById(R.id.btn_ranking);
		btnRanking.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					    // The URL comes from a string resource, and ACTION_VIEW lets the system
					    // choose which app opens it.
					    String urlString = getResources().getString(R.string.url_ranking);
					    Uri uri = Uri.parse(urlString);
					    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			
		Button btnlink = (Button) findViewById(R.id.btn_link);
		btnlink.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					    String urlString = getResources().getString(R.string.url_link);
					    Uri uri = Uri.parse(urlString);
					    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		
		Button btnmail = (Button) findViewById(R.id.btn_mail);
		btnmail.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						 // A bare mailto: with ACTION_SENDTO lets the user pick the recipients in
						 // a mail app, with the subject and body already filled in.
						 Uri uri = Uri.parse( "mailto:" );
						 Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						 intent.putExtra(Intent.EXTRA_SUBJECT, "無料ゲーム 俺パンあっち向いてホイ");
					     intent.putExtra(Intent.EXTRA_TEXT, "http://www.game-intro.example/orepanacchi/intro/index.php");
				         ActMain.this.startActivity(intent);
					}
				});
		
	}
}
