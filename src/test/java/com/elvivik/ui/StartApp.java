/*
 * Starts RetailServer, launches the home activity through AppRun, and waits until the screen
 * settles on one of three outcomes. It then prints the screen's visible text, the loaded web page
 * URL and the text of any open dialog. The finally block stops the server even when the launch or
 * the wait throws.
 */
package com.elvivik.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RetailServer;

/**
 * The app's start (not a test; surefire's default run leaves it out): the stand-in server on a
 * free loopback port, the config URL pointed at it, the launcher activity started under
 * Robolectric, and what its screen shows printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		RetailServer server = AppRun.startServer();
		try {
			Activity home = AppRun.launch();
			// Ready means any of three things: the campaign WebView has loaded a URL, a dialog has
			// appeared, or the shutdown text is visible. Because && binds tighter than ||, each
			// pair of && conditions is one alternative.
			AppRun.waitUntil(() -> home.findViewById(R.id.campaign_view) != null
					&& shadowOf((WebView) home.findViewById(R.id.campaign_view)).getLastLoadedUrl() != null
					|| ShadowDialog.getLatestDialog() != null || home.findViewById(R.id.text_shutdown) != null
					&& home.findViewById(R.id.text_shutdown).isShown());
			System.out.println("==== " + home.getClass().getSimpleName() + " ====");
			System.out.print(AppRun.screenText(home.getWindow().getDecorView()));
			WebView web = home.findViewById(R.id.campaign_view);
			if (web != null && web.isShown()) {
				System.out.println("web page: " + shadowOf(web).getLastLoadedUrl());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog:\n" + AppRun.screenText(dialog.getWindow().getDecorView()));
			}
		} finally {
			server.stop();
		}
	}
}
