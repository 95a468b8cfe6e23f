// Stand-in for the Kovacnica CMS ad library's native ad: a title, a call to action and an image.
package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeAd {

    private final String title;
    private final String callToAction;
    private final String imageUrl;

    public NativeAd(String title, String callToAction, String imageUrl) {
        this.title = title;
        this.callToAction = callToAction;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The view whose clicks open the ad; the stand-in's ads lead nowhere, so it is not kept. */
    public void registerView(Activity activity, View view) {
    }

    /** The label that an ad must show beside itself. */
    public View getMustView(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        return label;
    }
}
