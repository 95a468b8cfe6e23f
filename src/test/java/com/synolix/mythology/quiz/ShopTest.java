/*
 * Checks the shop's coin rewards for the signed-in account 7, which starts with 100 coins: a
 * rewarded video and a like of the Facebook page. After each click, the coin balance is read back
 * from that account's prefs.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.christmas.trivia.fun.quiz1.R;
import com.kovacnicaCmsLibrary.CmsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends GameTestBase {

    @Before
    public void signedInPlayer() {
        activePlayer("7", 100, 0);
    }

    @Test
    public void aHeldRewardVideoPaysItsCoinsAndAMissingOneSaysSo() {
        // Putting the cms_watchvideo name in CmsManager.videos is what lets the first button find
        // a video. The second button's video is never added, so that button must only show the
        // noVideo toast and pay nothing.
        CmsManager.videos.add(string(R.string.cms_watchvideo));
        ShopActivity shop = start(ShopActivity.class);
        click(shop, R.id.shop_adColony);
        int reward = number(R.string.watch_video);
        assertEquals(100 + reward, prefs("7").getInt("coins", 0));
        // The toast joins the coins label and the reward with two spaces.
        assertEquals(string(R.string.dialog_coins_txt) + "  " + reward, ShadowToast.getTextOfLatestToast());

        click(shop, R.id.shop_adColonyNEW);
        assertEquals(string(R.string.noVideo), ShadowToast.getTextOfLatestToast());
        assertEquals(100 + reward, prefs("7").getInt("coins", 0));
    }

    @Test
    public void likeOpensThePagePaysOnceAndTheRowStaysHidden() {
        ShopActivity shop = start(ShopActivity.class);
        click(shop, R.id.shop_like);
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals("https://www.facebook.com/" + string(R.string.faceChannel), page.getDataString());
        assertEquals(100 + number(R.string.like_page_coins), prefs("7").getInt("coins", 0));
        assertEquals(View.GONE, shop.findViewById(R.id.shop_like).getVisibility());

        ResolveInfo facebookApp = new ResolveInfo();
        facebookApp.activityInfo = new ActivityInfo();
        facebookApp.activityInfo.packageName = "com.facebook.katana";
        facebookApp.activityInfo.name = "Page";
        String fbPage = "fb://page/" + string(R.string.our_facebook_page);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(fbPage)), facebookApp);
        click(shop, R.id.shop_like);
        assertEquals(fbPage, shadowOf(shop).getNextStartedActivity().getDataString());
        // The second like pays nothing more.
        assertEquals(100 + number(R.string.like_page_coins), prefs("7").getInt("coins", 0));

        // A newly started shop screen still hides the row, so the like is remembered beyond a
        // single screen.
        assertEquals(View.GONE, start(ShopActivity.class).findViewById(R.id.shop_like).getVisibility());
    }
}
