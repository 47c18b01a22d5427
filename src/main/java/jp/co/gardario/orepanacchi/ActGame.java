/*
 * Shows the game screen and, on each resume, fills the ad_space container with one banner layout
 * chosen at random by weight. loadSettings runs a SettingLoader on its own thread and waits for
 * it. It caches any XML the loader left in the "adswitch" preferences, and when the loader yields
 * no settings it parses that cache instead. inflateParticularAd then turns the settings into
 * weights. onCreate must set act_game before onResume runs, because the ad code looks up
 * R.id.ad_space.
 */
package jp.co.gardario.orepanacchi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.Random;

/**
 * game activity of the application.
 *
 */
@SuppressWarnings("deprecation")
public class ActGame extends Activity {
	/**
	 * Preference file name and key; ActMain and ActStage declare the same strings, so all three
	 * activities share one cached XML.
	 */
	public static final String SHARED_PREFS_KEY = "adswitch";
	public static final String SHARED_PREFS_FIELD_XML = "xml";
	
	private void debugPrint(String title, String str) {
	}
	
	public void requestNewAd() {

	}

	private SharedPreferences getSharedPrefs() {
		SharedPreferences sp = getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
		
		return sp;
	}
	
	/**
	 * Blocks the calling thread until the loader ends. It returns the loader's settings, else
	 * settings parsed from the cached XML, else null when neither exists.
	 */
	private ArrayList<AdweightSetting> loadSettings() {
		ArrayList<AdweightSetting> settings = null;
		SettingLoader sl = new SettingLoader(this);
		Thread t = new Thread(sl);
		t.start();
		while (t.isAlive()) {
			Thread.yield();
		}
		// Only a non-null XML string replaces the cache, so a later resume can still use it when
		// the loader gets nothing.
		if (sl.adweightXml != null) {
			SharedPreferences.Editor editor = getSharedPrefs().edit();
			editor.putString(SHARED_PREFS_FIELD_XML, sl.adweightXml);
			editor.commit();
			debugPrint("Load xml below from server", sl.adweightXml);
		}
		if (sl.settings != null) {
			settings = sl.settings;
		} else {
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
				// A setting with isJa false is skipped on a Japanese locale, and every other
				// setting is considered. The last one whose time window matches wins, so list
				// order matters.
				if (!setting.isJa && getResources().getConfiguration().locale.getLanguage().equals("ja")) continue;
				if (setting.isNowOnTime()) {
					weightAdmob = setting.weightAdmob;
					weightMediba = setting.weightMediba;
					weightNend = setting.weightNend;
				}
			}
		}

		int sumOfWeight = weightAdmob + weightMediba + weightNend;

		// Example: weights 2,1,1 give select 0..3, where 0-1 picks admob, 2 picks mediba and 3
		// picks nend. Weights that sum to 0 pick no layout, so no banner is shown.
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

			// The height is set to WRAP_CONTENT only after a layout is inflated; when none is
			// picked, the container stays empty and keeps its previous height.
			adSpace.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	protected void onResume() {
		requestNewAd();
		super.onResume();
		ArrayList<AdweightSetting> settings = loadSettings();
		inflateParticularAd(settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_game);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
