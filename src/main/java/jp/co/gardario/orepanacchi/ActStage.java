/*
 * Shows the pre-game screen with two panes of HTML-formatted text, one visible at a time, plus
 * buttons that switch panes and start ActGame. onCreate fills both panes from string resources and
 * starts on the widget pane. The two toggle buttons flip visibility and scroll back to the top.
 * onResume resets the scroll, then loads ad settings and fills ad_space with one weighted random
 * banner layout. It uses the same loader, preference cache and weight rules as the other two
 * activities.
 */
package jp.co.gardario.orepanacchi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Activity showing the widget and lecture texts before the game starts.
 *
 */
@SuppressWarnings("deprecation")
public class ActStage extends Activity {
	public static final String SHARED_PREFS_KEY = "adswitch";
	public static final String SHARED_PREFS_FIELD_XML = "xml";
	
	private void debugPrint(String title, String str) {
	}
	
	private SharedPreferences getSharedPrefs() {
		SharedPreferences sp = getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
		
		return sp;
	}

	/**
	 * The loader runs on its own thread, but this thread waits for it, so its fields are complete
	 * once the loop ends.
	 */
	private ArrayList<AdweightSetting> loadSettings() {
		ArrayList<AdweightSetting> settings = null;
		SettingLoader sl = new SettingLoader(this);
		Thread t = new Thread(sl);
		t.start();
		while (t.isAlive()) {
			Thread.yield();
		}
		// The XML is cached before the fallback is chosen, so one successful load keeps serving
		// later resumes that get nothing new.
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
		// A setting applies when its isJa is true or the device language is not ja. Among those,
		// only the last one with a matching time window sets the weights; nothing is merged.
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

		// Example: 1,1,2 maps 0 to admob, 1 to mediba and 2-3 to nend. Weights that sum to 0 pick
		// no layout, so no banner is shown.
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
	    // Scroll resets to the top on each resume, not only when a pane button is pressed.
	    ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.scrollTo(0,0);

		// The ads load here before super.onResume, while ActMain calls super first. The content
		// view already exists from onCreate, so either order finds ad_space.
		ArrayList<AdweightSetting> settings = loadSettings();
		inflateParticularAd(settings);

		super.onResume();
	}
	
	/**
	 * 開始時
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_stage);

		// These views are final so the click listeners below can capture them.
		final TextView widgetTitle = (TextView) findViewById(R.id.tx_widget_title);
		widgetTitle.setText(Html.fromHtml(getResources().getString(R.string.widget01_title)));
		final TextView widget = (TextView) findViewById(R.id.tx_widget);
		widget.setText(Html.fromHtml(getResources().getString(R.string.widget01)));

		final TextView lectureTitle = (TextView) findViewById(R.id.tx_lecture_title);
		lectureTitle.setText(Html.fromHtml(getResources().getString(R.string.lecture01_title)));
		final TextView lecture = (TextView) findViewById(R.id.tx_lecture);
		lecture.setText(Html.fromHtml(getResources().getString(R.string.lecture01)));
		
		
		// The starting state matches the widget button: the widget pane is shown, and the lecture
		// pane is GONE so it takes no space.
		widgetTitle.setVisibility(View.VISIBLE);
		widget.setVisibility(View.VISIBLE);
		lectureTitle.setVisibility(View.GONE);
		lecture.setVisibility(View.GONE);

		final ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		
		Button widgetButton = (Button) findViewById(R.id.btn_widget);
		widgetButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						widgetTitle.setVisibility(View.VISIBLE);
						widget.setVisibility(View.VISIBLE);
						lectureTitle.setVisibility(View.GONE);
						lecture.setVisibility(View.GONE);
						scroll.scrollTo(0,0);
					}
				});

		// btn_about shows the lecture pane. Each button sets all four visibilities, so pressing
		// them in any order leaves exactly one pane visible.
		Button aboutButton = (Button) findViewById(R.id.btn_about);
		aboutButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						widgetTitle.setVisibility(View.GONE);
						widget.setVisibility(View.GONE);
						lectureTitle.setVisibility(View.VISIBLE);
						lecture.setVisibility(View.VISIBLE);
						scroll.scrollTo(0,0);
					}
				});

		Button startButton = (Button) findViewById(R.id.btn_play);
		startButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v) {
						Intent i = new Intent(ActStage.this, ActGame.class);
						startActivity(i);
					}
				});
	}
	
}
