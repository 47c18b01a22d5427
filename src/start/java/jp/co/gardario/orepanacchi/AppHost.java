package jp.co.gardario.orepanacchi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a phone for the app under Robolectric, and no more: it opens the activities
 * that the app starts with its own intents (the one before pauses), gives SrfGame an 854x480
 * bitmap surface while ActGame is shown, delivers the user's clicks, text, taps and flicks, and
 * lets the main looper and the game thread run.
 */
public class AppHost {
	public static final int SURFACE_WIDTH = 854;
	public static final int SURFACE_HEIGHT = 480;

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Bitmap surface = Bitmap.createBitmap(SURFACE_WIDTH, SURFACE_HEIGHT, Bitmap.Config.ARGB_8888);
	private final SurfaceHolder holder = new BitmapHolder();
	private SrfGame game;

	/** Intents the app sent to other apps (browser, mail), in order. */
	public final List<Intent> sentIntents = new ArrayList<>();

	/** Starts the app from its launcher intent. */
	public Activity launch() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		return shown();
	}

	public Activity shown() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** The game view while its surface exists, else null. */
	public SrfGame game() {
		return game;
	}

	/** Opens an activity of the app with the given intent, over the one shown. */
	public Activity open(Intent intent) {
		if (!stack.isEmpty()) {
			hideSurface();
			stack.peek().pause().stop();
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		showSurface();
		return shown();
	}

	public void click(String idName) {
		noDialog();
		find(idName).performClick();
		settle();
	}

	public void type(String idName, String text) {
		noDialog();
		((EditText) find(idName)).setText(text);
		settle();
	}

	/** The back key goes to the dialog showing, if any, else to the screen. */
	public void back() {
		Dialog d = showingDialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			shown().onBackPressed();
		}
		settle();
	}

	/** A click on the positive or negative button of the dialog showing, if that button is shown. */
	public void dialog(boolean positive) {
		Button b = shownButton(showingDialog(), positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		if (b == null) {
			throw new IllegalStateException("no " + (positive ? "positive" : "negative") + " button is shown");
		}
		b.performClick();
		settle();
	}

	/** A tap on the game surface at canvas pixel x, y. */
	public void touch(float x, float y) {
		noDialog();
		long t = SystemClock.uptimeMillis();
		sendTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		sendTouch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Down at x1, y1, a move half way and on to x2, y2, then up there. */
	public void flick(float x1, float y1, float x2, float y2) {
		noDialog();
		long t = SystemClock.uptimeMillis();
		sendTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0);
		move.addBatch(t + 40, x2, y2, 1, 1, 0);
		sendTouch(move);
		sendTouch(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	/** Lets the main looper and the game thread run for ms milliseconds. */
	public void waitFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			settle();
		} while (System.currentTimeMillis() < end);
	}

	/** Writes the game surface as a PNG file. */
	public void shot(String file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			synchronized (holder) {
				surface.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** The colour of one pixel of the game surface. */
	public int pixel(int x, int y) {
		synchronized (holder) {
			return surface.getPixel(x, y);
		}
	}

	/** The latest dialog showing over the shown screen, else null. */
	public Dialog showingDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == shown()) {
				return d;
			}
		}
		return null;
	}

	/** What a user sees, a line each. */
	public String screen() {
		if (shown() == null) {
			return "screen: (none: the app has closed)\n";
		}
		StringBuilder out = new StringBuilder("screen: " + shown().getClass().getSimpleName() + "\n");
		describe(shown().getWindow().getDecorView(), out);
		Dialog d = showingDialog();
		if (d instanceof AlertDialog) {
			AlertDialog ad = (AlertDialog) d;
			out.append("dialog: ").append(shadowOf(ad).getTitle()).append(" | ").append(shadowOf(ad).getMessage());
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				Button b = shownButton(ad, which);
				if (b != null) {
					out.append(which == DialogInterface.BUTTON_POSITIVE ? " | positive: " : " | negative: ").append(b.getText());
				}
			}
			out.append("\n");
		}
		return out.toString();
	}

	public static String describe(Intent i) {
		return "intent: " + i.getAction() + " " + i.getData()
				+ (i.hasExtra(Intent.EXTRA_SUBJECT) ? " subject=" + i.getStringExtra(Intent.EXTRA_SUBJECT) : "")
				+ (i.hasExtra(Intent.EXTRA_TEXT) ? " text=" + i.getStringExtra(Intent.EXTRA_TEXT) : "");
	}

	private void describe(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == R.id.ad_space) {
			ViewGroup space = (ViewGroup) v;
			out.append("ad_space: ").append(space.getChildCount() > 0 ? name(space.getChildAt(0).getId()) : "(empty)").append("\n");
			return;
		}
		if (v instanceof TextView && v.getId() != View.NO_ID) {
			out.append(name(v.getId())).append(": ").append(((TextView) v).getText()).append("\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private String name(int id) {
		return app.getResources().getResourceEntryName(id);
	}

	private View find(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = id == 0 ? null : shown().findViewById(id);
		if (v == null || !v.isShown()) {
			throw new IllegalArgumentException("no shown view " + idName);
		}
		return v;
	}

	/** A dialog over the screen takes the user's clicks, text and touches until it closes. */
	private void noDialog() {
		if (showingDialog() != null) {
			throw new IllegalStateException("a dialog is showing; press one of its buttons or back");
		}
	}

	private static Button shownButton(Dialog d, int which) {
		Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : null;
		return b != null && b.getVisibility() == View.VISIBLE && b.getText().length() > 0 ? b : null;
	}

	private void sendTouch(MotionEvent e) {
		if (game == null) {
			throw new IllegalStateException("the game surface is not shown");
		}
		game.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Runs what is due on the main looper, then follows the intents sent and the finished activities. */
	private void settle() {
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
					open(next);
				} else {
					sentIntents.add(next);
				}
				changed = true;
			}
			if (!stack.isEmpty() && shown().isFinishing()) {
				hideSurface();
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.peek().restart().resume();
					showSurface();
				}
				changed = true;
			}
		}
	}

	private void showSurface() {
		if (game == null && shown() instanceof ActGame) {
			game = shown().findViewById(R.id.srf_game);
			game.surfaceCreated(holder);
		}
	}

	private void hideSurface() {
		if (game != null) {
			game.surfaceDestroyed(holder);
			game = null;
		}
	}

	/** The game surface: its canvas draws on the 854x480 bitmap. */
	private class BitmapHolder implements SurfaceHolder {
		public Canvas lockCanvas() {
			return new Canvas(surface);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, SURFACE_WIDTH, SURFACE_HEIGHT);
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Surface getSurface() {
			return null;
		}
	}
}
