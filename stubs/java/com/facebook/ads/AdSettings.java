// Stand-in for the Facebook Audience Network's ad settings: with no ad network, test devices are
// ignored.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
