package com.elvivik.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Class to handle preferences that are saved across sessions of the app.
 * Currently we support:
 * 1) Decoding 1D and/or QR codes
 * 2) Beep on capture
 * 3) Vibrate on capture
 * 
 * When one decoding format is changed, the other one is checked and enabled
 * only while the changed one is checked, so at least one format stays on.
 * 
 * This extends PreferenceActivity, which provides the Activity for
 * managing preferences and implements OnSharedPreferenceChangeListener so that
 * it can be notified when preferences change.
 */
public final class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /** Key values for the preferences we read from the default preferences file */
  
  static final String KEY_PLAY_BEEP = "preferences_play_beep";
  static final String KEY_VIBRATE = "preferences_vibrate";
  public static final String KEY_DECODE_1D = "preferences_decode_1D";
  public static final String KEY_DECODE_QR = "preferences_decode_QR";
  
  private CheckBoxPreference decode1D;
  private CheckBoxPreference decodeQR;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.preferences);
    PreferenceScreen preferences = getPreferenceScreen();
    preferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    
    // Both keys must name CheckBoxPreference entries in the preferences XML, or these casts fail.
    decode1D = (CheckBoxPreference) preferences.findPreference(KEY_DECODE_1D);
    decodeQR = (CheckBoxPreference) preferences.findPreference(KEY_DECODE_QR);
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if (key.equals(KEY_DECODE_1D))
    {
      // Unchecking 1D leaves QR checked and disabled, so it cannot be switched off as well;
      // checking 1D again re-enables QR. The QR branch mirrors this.
      decodeQR.setEnabled(decode1D.isChecked());
      decodeQR.setChecked(true);
    }
    else if (key.equals(KEY_DECODE_QR))
    {
      decode1D.setEnabled(decodeQR.isChecked());
      decode1D.setChecked(true);
    }
  }
}
