/*
 * Clears GraphRequest's static score and name stores and the current access token between tests.
 */
package com.facebook;

/** Empties the stand-in Graph and signs out, so each test starts from no account and no score. */
public class GraphReset {
    public static void reset() {
        GraphRequest.scores.clear();
        GraphRequest.names.clear();
        AccessToken.setCurrentAccessToken(null);
    }
}
