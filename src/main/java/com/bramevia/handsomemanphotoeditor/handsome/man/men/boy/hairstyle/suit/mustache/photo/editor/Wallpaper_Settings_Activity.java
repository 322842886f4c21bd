/*
 * Settings screen for the live wallpaper, built from the wallpaper_setting preference XML inside a
 * custom layout with a toolbar and a back button. It writes to the same default SharedPreferences
 * the wallpaper engine listens to, so changes reach a running wallpaper directly. The heart
 * direction and item count entries are shown only while symbolheart is on, which is checked at
 * creation and on every later change of that key. Clicking the "sharing" entry opens the system
 * live-wallpaper picker aimed at Wallpaper_Service.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.wallpaper.ImageListPreference;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.wallpaper.MyImagePreference;
import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.wallpaper.SeekBarDialogPreference;

@SuppressLint("InlinedApi")
public class Wallpaper_Settings_Activity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, Html.ImageGetter {

    private MyImagePreference sharingPref;
    /**
     * Item cap that Wallpaper_Service reads when it spawns, moves and hit-tests particles. It is
     * static, so both classes share one value within the process, and the engine overwrites it
     * from "bubblenumber".
     */
    public static int maxItems = 25;
    SharedPreferences preferences;
    PreferenceCategory loveCategory;
    RelativeLayout backButton;
    SeekBarDialogPreference bubbleCountPref;
    private ImageListPreference heartDirectionPref;

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The preference XML is loaded before the lookups by key below, so findPreference can return
     * the entries declared there; a key missing from the XML would make the later calls on its
     * result throw.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.wallpaper_setting);
        setContentView(R.layout.preference_main);
        ((TextView) findViewById(R.id.toolbar_tittle)).setText("Settings");
        backButton = findViewById(R.id.backpress);
        backButton.setOnClickListener(view -> onBackButtonClick(view));
        // Finishes this activity when it receives message 0.
        Handler handler = new Handler() {
            @SuppressLint({"HandlerLeak"})
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 0) {
                    Wallpaper_Settings_Activity.this.finish();
                }
            }
        };
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        sharingPref = (MyImagePreference) findPreference("sharing");

        setFishNumber(Integer.toString(preferences.getInt("fishnumber", 30)));
        setFishSpeed(Integer.toString(preferences.getInt("fishspeed", 20)));

        CheckBoxPreference symbolheartPref =
                (CheckBoxPreference) findPreference("symbolheart");

        heartDirectionPref = (ImageListPreference) findPreference("Heart_direction");
        bubbleCountPref = (SeekBarDialogPreference) findPreference("bubblenumber");

        loveCategory = (PreferenceCategory) findPreference("love_key");

        // Registers this activity as the click listener so onPreferenceClick can launch the
        // wallpaper picker; the title and image are set directly on the custom preference.
        sharingPref.setOnPreferenceClickListener(this);
        sharingPref.title = "Set Wallpaper";
        sharingPref.imageResId = R.mipmap.men_editor_icon;

        // Applies the same add and remove rule as onSharedPreferenceChanged once, so the first
        // screen matches the saved flag.
        if (preferences.getBoolean("symbolheart", true)) {
            loveCategory.addPreference(heartDirectionPref);
            loveCategory.addPreference(bubbleCountPref);
        } else {
            loveCategory.removePreference(heartDirectionPref);
            loveCategory.removePreference(bubbleCountPref);
        }
    }

    protected void onDestroy() {
        // Unregisters so that preference changes made after the screen closes no longer reach this
        // activity's preference views.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int repeatCount = keyEvent.getRepeatCount();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * On Jelly Bean and later, the CHANGE_LIVE_WALLPAPER action with the component extra opens the
     * system preview directly on Wallpaper_Service, with the component built from the class's
     * package and canonical name. Earlier versions open the general chooser and show a custom
     * toast centred vertically. A failure to start, such as no activity handling the action, is
     * printed rather than crashing. Returns true for any preference, marking the click as handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (preference == sharingPref) {
            try {
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    String packageName = Wallpaper_Service.class.getPackage().getName();
                    String canonicalName = Wallpaper_Service.class.getCanonicalName();
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, canonicalName));
                } else {
                    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                    View toastView = getLayoutInflater().inflate(R.layout.photo_toast,
                            findViewById(R.id.custom_toast_layout));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setView(toastView);
                    toast.show();
                }
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void onResume() {
        super.onResume();
    }
    /**
     * Reacts only to symbolheart, showing or hiding the two dependent entries; exceptions from the
     * category are printed and leave the screen as it was.
     */
    @SuppressLint({"NewApi"})
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("symbolheart")) {
            try {
                if (sharedPreferences.getBoolean("symbolheart", true)) {
                    loveCategory.addPreference(heartDirectionPref);
                    loveCategory.addPreference(bubbleCountPref);
                } else {
                    loveCategory.removePreference(heartDirectionPref);
                    loveCategory.removePreference(bubbleCountPref);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    private void setFishNumber(String number) {
    }

    private void setFishSpeed(String speed) {
    }

    @Override
    public Drawable getDrawable(String source) {
        return null;
    }
}
