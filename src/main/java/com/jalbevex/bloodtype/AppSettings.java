/*
 * Holds app-wide settings in one eagerly created instance shared through getInstance.
 */
package com.jalbevex.bloodtype;

import android.content.Context;
import android.content.res.Resources;

public class AppSettings {
    public int screenWidth;
    public int screenHeight;
    Context context;
    Resources resources;
    private static AppSettings instance = new AppSettings();
    String deviceModel;
    String externalDataDir = AppUtils.getStoragePath();
    public boolean flagOne;
    public boolean usePlayStore;
    public boolean soundEnabled;

    private AppSettings() {
        // Field initializers run before this body, so the AppUtils storage path is already set
        // when the app folder is appended.
        externalDataDir = externalDataDir + "/Android/data/com.jalbevex.bloodtypeheredity/";
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public int percentOf(int originalValue, int p) {
        // Integer math truncates: percentOf(1080, 15) gives 16200 / 100 = 162, and percentOf(50,
        // 3) gives 1.
        return originalValue * p / 100;
    }
}
