/*
 * Writes the default sound setting, "on" = 1, into the private "Sound" preferences file when
 * initialize() is called.
 */
package com.synolix.mythology.quiz.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Run once ever, on the first start: stores the defaults that the screens assume.
 */
public class FirstRunSetup {

    private final Context context;

    public FirstRunSetup(Context context) {
        this.context = context;
    }

    public void initialize() {
        // Sound is on: every screen reads "on" == 1 from the "Sound" file.
        SharedPreferences.Editor sound = context.getSharedPreferences("Sound", Context.MODE_PRIVATE).edit();
        sound.putInt("on", 1);
        // commit() writes synchronously, so a screen started right after this already reads 1.
        sound.commit();
    }
}
