/*
 * Provides shared setup and helpers for the products tests. Each test gets its own RetailServer,
 * started before the test and stopped after it. Activities are built by Robolectric from intents,
 * and most actions end in settle, which waits until the server's request log stops growing and no
 * progress dialog is showing. The other helpers find views by id or by visible text, flatten
 * screens and list rows to strings, and count recorded requests.
 */
package com.elvivik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RetailServer;

/** Runs the products screens from the app's start against the stand-in: shared by ProductsTest and ProductsMoreTest. */
abstract class ProductsRun {
	RetailServer server;

	@Before
	public void start() {
		server = AppRun.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Follows a link in Home's web view and starts the products screen it opens: a path typed by
	 * hand, or else the text of a link on the campaign page. */
	TargetProducts fromLink(String link) throws Exception {
		Activity home = AppRun.startHome();
		WebView web = home.findViewById(R.id.campaign_view);
		// The WebViewClient's override is called directly with the resolved URL, and the activity
		// it starts is taken from Home's queue of started activities.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.startsWith("/") ? server.baseUrl() + link : AppRun.link(web, link));
		return start(shadowOf(home).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T start(Intent intent) throws Exception {
		// The intent must name a component. Its class decides the activity built, and the caller's
		// T must match it or the assignment throws ClassCastException.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** The products screen opened with one extra, as Home, TargetWebView or TargetBarcode open it. */
	TargetProducts products(String key, String value) throws Exception {
		// Home is started first on every call.
		AppRun.startHome();
		return start(new Intent(RuntimeEnvironment.getApplication(), TargetProducts.class).putExtra(key, value));
	}

	/** Runs the main looper until the stand-in has had no new request for a while and no progress dialog shows. */
	void settle() throws Exception {
		// seen[0] holds the last request count and seen[1] how many polls in a row saw it
		// unchanged. Starting at -1 means the first poll never counts, and any new request resets
		// the run. Success needs five polls with the same count, for example 3,3,3,3,3, and no
		// progress dialog still showing. waitUntil's result is not checked here.
		int[] seen = { -1, 0 };
		AppRun.waitUntil(() -> {
			int n = server.requests().size();
			seen[1] = n == seen[0] ? seen[1] + 1 : 0;
			seen[0] = n;
			return seen[1] >= 4 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		});
	}

	static String screen(Activity a) {
		return AppRun.screenText(a.getWindow().getDecorView());
	}

	/** The rows of a list (with its header), one line each. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(AppRun.screenText(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		return b.toString();
	}

	/** Clicks the shown row or button that has the text, as a tap on it would. */
	void click(View root, String text) throws Exception {
		View v = find(root, text);
		assertNotNull(text, v);
		// Climbs to the nearest ancestor that has a click listener, because the matched text is
		// often a label inside a clickable row; such an ancestor must exist.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	static View find(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, so hidden copies of the text never
		// match.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		// The search goes depth-first in child order, and the first exact, case-sensitive match
		// wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static String alert() {
		// Only the latest alert dialog is read; an earlier one is not seen.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String header(Activity a) {
		return ((TextView) a.findViewById(R.id.header_text)).getText().toString();
	}

	/** Waits until a view shows the text, for what loads without a progress dialog, and checks it. */
	static void shows(String expected, Activity a, int id) throws Exception {
		AppRun.waitUntil(() -> expected.equals(((TextView) a.findViewById(id)).getText().toString()));
		// The check is repeated after the wait so that a timeout reports the actual text.
		assertEquals(expected, ((TextView) a.findViewById(id)).getText().toString());
	}

	/** Waits for a request the app makes in the background, such as an image load. */
	boolean requested(String request) throws Exception {
		return AppRun.waitUntil(() -> server.requests().contains(request));
	}

	long requests(String prefix) {
		// Counts every request that starts with the prefix, repeats included.
		return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}
}
