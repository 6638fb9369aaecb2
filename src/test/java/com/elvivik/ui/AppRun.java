/*
 * Drives the whole app inside Robolectric. startServer points the config URL at a local
 * RetailServer, launch resolves and starts the launcher activity, and open follows the intents
 * that activities start; waitUntil, screenText and link read results the way a user would see
 * them. Call startServer before launch, so the configuration the app loads comes from that server.
 */
package com.elvivik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvivik.util.TargetUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.RetailServer;

/** Test and start helper: runs the app from its launcher against the stand-in server. */
public class AppRun {

	/** Starts the stand-in on a free loopback port and points the config URL setting at it. */
	public static RetailServer startServer() {
		RetailServer server = RetailServer.start(0);
		// This overwrites a static field, so the setting holds for the rest of the process, not
		// only for the current test.
		TargetUtils.URL_CONFIG = server.baseUrl() + "/android/config_android_ev.json";
		return server;
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, as Android's launcher does. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The intent is limited to this app's package, so the first match is the app's own
		// launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, as a real launch does.
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	/** Home from the launcher, once the stand-in's config is loaded and the campaign page requested. */
	public static Activity startHome() throws Exception {
		Activity home = launch();
		// The view lookup is repeated every round, since the layout may not yet hold the web view.
		waitUntil(() -> home.findViewById(R.id.campaign_view) != null
				&& shadowOf((WebView) home.findViewById(R.id.campaign_view)).getLastLoadedUrl() != null);
		return home;
	}

	/** The activity that the given one started last, checked against cls, built and set up from its intent. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the started activity is of another class; the intent, with its
		// extras, is then used to build the new activity.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The address of the link with the given text on the page that the web view loaded last, as a tap on it would give. */
	public static String link(WebView web, String text) throws Exception {
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		String html = new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Matches only a plain anchor whose sole attribute is href; the text is quoted, so
		// characters such as ? or . match literally.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		assertTrue(text, m.find());
		return new URL(page, m.group(1).replace("&amp;", "&")).toString();
	}

	/** Lets background loads and the main looper run until the condition holds (at most 20 s). */
	public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds with 50 ms sleeps give about 20 s; the condition is checked right after each
		// idle, so no sleep follows success.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The visible texts of a view tree, one per line, buttons marked [..]. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				// Button extends TextView, so buttons are handled by this branch; only clickable
				// ones get the brackets.
				sb.append(view.isClickable() && view instanceof android.widget.Button ? "[" + text + "]" : text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
