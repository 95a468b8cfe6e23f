// Stand-in for the Kovacnica CMS ad library's base activity. After the first resume it reports
// the CMS data, then a banner and native ads for each placement that its inventory holds.
package com.kovacnicaCmsLibrary;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

public class CmsActivity extends FragmentActivity {

    private boolean cmsLoaded = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (!cmsLoaded) {
            cmsLoaded = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    onCmsDataLoaded("");
                    for (String id : CmsManager.placements()) {
                        if (CmsManager.banners.contains(id)) onBannerLoaded(id);
                        if (CmsManager.nativeAds.containsKey(id)) onNativeAdsLoaded(id);
                    }
                }
            });
        }
    }

    public void onCmsDataLoaded(String data) {
    }

    public void onBannerLoaded(String placementId) {
    }

    public void onNativeAdsLoaded(String placementId) {
    }

    public void onInterstitialClosed(String placementId) {
    }

    public void onInterstitialFailed(String placementId) {
    }

    public void onVideoRewarded(String placementId) {
    }
}
