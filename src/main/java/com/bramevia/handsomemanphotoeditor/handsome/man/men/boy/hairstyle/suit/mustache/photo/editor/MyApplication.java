/*
 * Application class whose only added startup work is creating the Openads instance, which
 * registers its own lifecycle listeners.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // We're initializing the Open Ad here.
        new Openads(this);
    }
}
