// Stand-in for the Kovacnica CMS ad library, an ad service that can't be had here. Its inventory
// (what each placement id holds) is its only setting: empty unless a run or a test fills it.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CmsManager {

    public static final Set<String> interstitials = new HashSet<>();
    public static final Set<String> banners = new HashSet<>();
    public static final Map<String, ArrayList<NativeAd>> nativeAds = new HashMap<>();
    public static final Set<String> videos = new HashSet<>();
    /** What it has shown, in order: a record only. */
    public static final ArrayList<String> shown = new ArrayList<>();

    /** The stand-in has no server and no cross promotion: its inventory is all it holds. */
    public static void init(boolean cmsFromServer, boolean withCrossPromotion) {
    }

    /** False for a placement without an interstitial; else true, and onInterstitialClosed follows. */
    public static boolean showInterstitial(final Activity activity, final String placementId) {
        return show(interstitials, activity, placementId, () -> ((CmsActivity) activity).onInterstitialClosed(placementId));
    }

    /** False for a placement without a reward video; else true, and onVideoRewarded follows. */
    public static boolean showVideo(final Activity activity, final String placementId) {
        return show(videos, activity, placementId, () -> ((CmsActivity) activity).onVideoRewarded(placementId));
    }

    public static ViewGroup getBanner(Activity activity, String placementId) {
        if (!banners.contains(placementId)) {
            return null;
        }
        FrameLayout banner = new FrameLayout(activity);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        banner.addView(label);
        return banner;
    }

    public static ArrayList<NativeAd> getNativeAds(Activity activity, String placementId) {
        ArrayList<NativeAd> ads = nativeAds.get(placementId);
        return ads == null ? null : new ArrayList<>(ads);
    }

    static Set<String> placements() {
        Set<String> ids = new HashSet<>(banners);
        ids.addAll(nativeAds.keySet());
        return ids;
    }

    private static boolean show(Set<String> inventory, Activity activity, String placementId, Runnable closed) {
        if (!inventory.contains(placementId)) {
            return false;
        }
        shown.add(placementId);
        if (activity instanceof CmsActivity) {
            new Handler(Looper.getMainLooper()).post(closed);
        }
        return true;
    }
}
