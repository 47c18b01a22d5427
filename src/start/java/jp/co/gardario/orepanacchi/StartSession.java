/*
 * main runs the single test through JUnitCore, so the Robolectric runner sets up the Android
 * environment. Arguments reach the test only through a system property. session launches the app
 * and prints the screen. Then, for each input line, it echoes the line, dispatches it to AppHost
 * and prints the screen plus any intents newly sent to other apps. The exit code is 0 only if the
 * test passed.
 */
package jp.co.gardario.orepanacchi;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric from ActMain's launcher intent and applies the
 * actions read from standard input, one a line, printing what a user sees after each.
 * Optional first argument: resource qualifiers such as ja-rJP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

	public static void main(String[] args) {
		// Set before JUnitCore starts, so the Robolectric runner sees it when it loads.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0) {
			// The test method takes no arguments, so the qualifiers travel through a system
			// property.
			System.setProperty("start.qualifiers", args[0]);
		}
		Result result = JUnitCore.runClasses(StartSession.class);
		result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		String qualifiers = System.getProperty("start.qualifiers");
		if (qualifiers != null) {
			// The leading "+" makes Robolectric add these qualifiers to the default configuration
			// instead of replacing it.
			RuntimeEnvironment.setQualifiers("+" + qualifiers);
		}
		AppHost host = new AppHost();
		host.launch();
		// sent counts the intents already printed, so each intent is printed only once.
		int sent = print(host, 0);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			// Trimming then splitting on whitespace turns a blank line into [""], which the ""
			// case skips without printing the screen.
			String[] a = line.trim().split("\\s+");
			System.out.println("> " + line.trim());
			try {
				// Once the app has closed, only blank lines pass; any action is reported as
				// cannot.
				if (host.shown() == null && !a[0].isEmpty()) {
					throw new IllegalStateException("the app has closed");
				}
				switch (a[0]) {
				case "click": host.click(a[1]); break;
				// A split limit of 3 keeps the rest of the line, spaces included: "type name hello
				// world" types "hello world". Without text it types "".
				case "type": host.type(a[1], a.length > 2 ? line.trim().split("\\s+", 3)[2] : ""); break;
				case "touch": host.touch(Float.parseFloat(a[1]), Float.parseFloat(a[2])); break;
				case "flick": host.flick(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4])); break;
				case "wait": host.waitFor(Long.parseLong(a[1])); break;
				// Any word other than "positive" presses the negative button.
				case "dialog": host.dialog("positive".equals(a[1])); break;
				case "back": host.back(); break;
				case "shot": host.shot(a[1]); System.out.println("shot: " + a[1]); break;
				case "": continue;
				default: System.out.println("unknown action: " + a[0]); continue;
				}
			} catch (RuntimeException e) {
				System.out.println("cannot: " + e.getMessage());
			}
			sent = print(host, sent);
		}
	}

	/**
	 * Prints the screen and the intents from index sent onward, then returns the new count.
	 */
	private static int print(AppHost host, int sent) {
		System.out.print(host.screen());
		for (; sent < host.sentIntents.size(); sent++) {
			System.out.println(AppHost.describe(host.sentIntents.get(sent)));
		}
		System.out.flush();
		return sent;
	}
}
