// Stand-in for the Facebook SDK's access token: the signed-in account and its permissions.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    final String userName;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String userId, String userName, Set<String> permissions, Set<String> declinedPermissions) {
        this.userId = userId;
        this.userName = userName;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions);
    }

    /** Null while nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // This only sets a static field; the SDK's version also caches the token and broadcasts
        // the change.
        currentAccessToken = token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
