package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import k0.b_2;

/**
 * Constructing Openads here registers its callbacks once for the whole process.
 */
public class MyApplication extends b_2 {
    @Override
    public void onCreate() {
        super.onCreate();
        // We're initializing the Open Ad here.
        new Openads(this);
    }
}
