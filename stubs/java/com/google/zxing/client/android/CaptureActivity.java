/*
 * Stand-in for the barcode scanner library's com.google.zxing.client.android.CaptureActivity, the
 * camera screen, which can't be had here. Its camera frame is the picture file named by the system
 * property "scanner.frame". The frame is decoded with zxing's decoder (com.google.zxing:core) in the
 * formats the scanner settings allow (PreferencesActivity.KEY_DECODE_1D, KEY_DECODE_QR). What it
 * reads opens TargetBarcode with the extras "barcode" (the text) and "barcodeformat" (the format's
 * name, e.g. "UPC_A" or "QR_CODE"), beeps and vibrates as the settings say (KEY_PLAY_BEEP, KEY_VIBRATE)
 * and finishes; with nothing read it says so and stays, offering type a code, history and help (which
 * open TargetBarcode with the extra "typeacode", "history" or "help") and the settings.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivik.ui.PreferencesActivity;
import com.elvivik.ui.R;
import com.elvivik.ui.TargetBarcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	/** The system property that names the camera frame's picture file. */
	public static final String FRAME = "scanner.frame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ArrayList<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		if (prefs.getBoolean(PreferencesActivity.KEY_DECODE_1D, true))
			formats.addAll(Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.ITF));
		if (prefs.getBoolean(PreferencesActivity.KEY_DECODE_QR, true))
			formats.add(BarcodeFormat.QR_CODE);
		// The frame is decoded only once, at creation; the real CaptureActivity keeps decoding
		// camera preview frames until one is read.
		String path = System.getProperty(FRAME);
		Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
		if (frame != null && !formats.isEmpty()) {
			int width = frame.getWidth(), height = frame.getHeight();
			int[] pixels = new int[width * height];
			frame.getPixels(pixels, 0, width, 0, 0, width, height);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			try {
				Result result = new MultiFormatReader().decode(
						new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
				// The keys and defaults of res/xml/preferences.xml (PreferencesActivity.KEY_PLAY_BEEP, KEY_VIBRATE).
				if (prefs.getBoolean("preferences_play_beep", true))
					new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				if (prefs.getBoolean("preferences_vibrate", false))
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
				Intent intent = new Intent(this, TargetBarcode.class);
				intent.putExtra("barcode", result.getText());
				intent.putExtra("barcodeformat", result.getBarcodeFormat().toString());
				startActivity(intent);
				finish();
				return;
			} catch (ReaderException e) {
				// nothing read: the message below
			}
		}
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView status = new TextView(this);
		status.setText(R.string.msg_default_status);
		screen.addView(status);
		screen.addView(entry(R.id.typecodebutton, R.string.button_typeacode, new Intent(this, TargetBarcode.class).putExtra("typeacode", true)));
		screen.addView(entry(R.id.scanhistory, R.string.button_history, new Intent(this, TargetBarcode.class).putExtra("history", true)));
		screen.addView(entry(R.id.icon_help, R.string.button_help, new Intent(this, TargetBarcode.class).putExtra("help", true)));
		screen.addView(entry(View.NO_ID, R.string.menu_settings, new Intent(this, PreferencesActivity.class)));
		setContentView(screen);
	}

	/** A button that starts the given screen. */
	private Button entry(int id, int text, final Intent intent) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		return button;
	}
}
