/*
 * Initializes process-wide services at app start: the Facebook SDK with app event logging, ad test
 * devices, screen metrics, the Universal Image Loader singleton, and settings read by
 * SettingsParser. Screen values go into public static fields for other code to read. getDrawableId
 * resolves drawable ids by name at run time.
 */
package com.synolix.mythology.quiz;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.ads.AdSettings;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.synolix.mythology.quiz.parsers.SettingsParser;

public class MyApplication extends Application {


	@Override
	public void onCreate() {

        super.onCreate();
        // The SDK is initialized before activateApp, which logs app activation through it.
        FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
		AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
		AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
		AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
		AdSettings.addTestDevice("19acb211f6ee406c7d33aea1c49f2785");
		AdSettings.addTestDevice("ac400d11b0b6c25d83d88b594a5bb393");
		AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
		AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
		AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
		AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
		AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");



		// Fills the static screen fields; the returned diagonal is not used here.
		computeScreenDiagonal(getApplicationContext());

        initImageLoader();
		loadSettings();
	}

    /**
     * Any exception from parsing is printed and swallowed, so a settings failure does not stop
     * application startup.
     */
    protected void loadSettings() {
        SettingsParser parser = new SettingsParser(getApplicationContext());

        try {
            parser.loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disk caching, exact scaling and RGB_565 bitmaps (2 bytes per pixel instead of 4 for
     * ARGB_8888) become the defaults for every display call. The weak memory cache lets the
     * garbage collector reclaim cached bitmaps.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * These stay zero until computeScreenDiagonal runs.
     */
    public static float screenDensity;
    public static double screenDiagonal;
    public static float screenWidth;
    public static float screenHeight;

    /** Stores screen diagonal, scaled density and size; returns the diagonal in inches */
    public static double computeScreenDiagonal(Context context) {
        double x = 0, y = 0;
        int mWidthPixels, mHeightPixels;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();


        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        mWidthPixels = displayMetrics.widthPixels;
        mHeightPixels = displayMetrics.heightPixels;

        // x and y are the squared width and height in inches, taken from the default display; only
        // the return value uses them.
        x = Math.pow((double) mWidthPixels / displayMetrics.densityDpi, 2);
        y = Math.pow((double) mHeightPixels / displayMetrics.densityDpi, 2);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The stored diagonal uses resource metrics instead. For example, 1080 x 1920 at 480 dpi
        // gives sqrt(1166400 + 3686400), about 2203 px, or about 4.59 inches.
        double diagonalPixelsSquared = dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels;
        screenDiagonal = Math.sqrt(diagonalPixelsSquared)/dm.densityDpi;

        screenDensity = dm.density;

        // Density is doubled above 9 inches and multiplied by 1.5 above 6 inches; for example,
        // density 2.0 on a 7-inch screen becomes 3.0.
        if (screenDiagonal > 9) {
            screenDensity *= 2;
        } else if (screenDiagonal > 6) {
            screenDensity *= 1.5;
        }

        Display display = windowManager.getDefaultDisplay();
        // Width and height are the display size in pixels, stored as floats.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        return Math.sqrt(x + y);
    }

    /** Get drawable with resource name and context */
    public static int getDrawableId(String name, Context context) {
        // Returns 0 when the app package has no drawable with that name.
        return context.getResources().
                getIdentifier(name, "drawable", context.getPackageName());
    }
}
