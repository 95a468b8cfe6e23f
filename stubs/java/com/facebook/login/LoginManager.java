// Stand-in for the Facebook SDK's login manager. Sign-in starts the stand-in login screen
// (FacebookActivity) for a result; the activity hands that result to its CallbackManager, which
// brings it back here: RESULT_OK with the account's "id" and "name" signs that account in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;
    private final Set<String> pendingPermissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Unlike the SDK, which throws a FacebookException when a read permission is asked for here
     * (and the reverse in logInWithReadPermissions), this stub checks no permissions.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        pendingPermissions.clear();
        pendingPermissions.addAll(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        // The SDK also clears the current Profile on logout; this stub only clears the access
        // token.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The login screen's result. The account keeps the permissions it had and gains those asked
     * for, less any the result lists under "declined".
     */
    public void onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
            return;
        }
        String id = data == null ? null : data.getStringExtra("id");
        if (resultCode != Activity.RESULT_OK || id == null) {
            if (callback != null) callback.onError(new FacebookException("Login failed"));
            return;
        }
        Set<String> declined = new HashSet<>();
        if (data.getStringArrayListExtra("declined") != null) {
            declined.addAll(data.getStringArrayListExtra("declined"));
        }
        Set<String> granted = new HashSet<>(pendingPermissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && id.equals(old.getUserId())) {
            granted.addAll(old.getPermissions());
        }
        granted.removeAll(declined);
        AccessToken token = new AccessToken(id, data.getStringExtra("name"), granted, declined);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onSuccess(new LoginResult(token));
    }
}
