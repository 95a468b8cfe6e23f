// Stand-in for the Facebook SDK's Graph requests. It answers from an in-memory Graph (the scores
// that signed-in accounts posted), on the main thread after the call, like the SDK. With no network
// connection every request answers an error.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {

    /** Posted scores and the names of their accounts, by account id. */
    static final Map<String, Integer> scores = new HashMap<>();
    static final Map<String, String> names = new HashMap<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Bundle(), HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Runs each request separately and returns nothing, whereas the SDK sends a batch as one
     * connection and returns a GraphRequestAsyncTask.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    /**
     * Runs the request on the main thread itself and returns nothing, whereas the SDK runs it on a
     * background executor and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Package-private here; the SDK's public synchronous call is executeAndWait.
     */
    GraphResponse execute() {
        NetworkInfo network = ((ConnectivityManager) FacebookSdk.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return error("No network connection");
        }
        if (accessToken == null) {
            return error("An active access token must be used to query information about the current user.");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                return new GraphResponse(user(accessToken.getUserId(), accessToken.userName), null);
            }
            if (httpMethod == HttpMethod.POST && path.equals("me/scores")) {
                scores.put(accessToken.getUserId(), Integer.parseInt(parameters.getString("score")));
                names.put(accessToken.getUserId(), accessToken.userName);
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (httpMethod == HttpMethod.GET && path.equals("me/score")) {
                List<String> ids = new ArrayList<>();
                if (scores.containsKey(accessToken.getUserId())) {
                    ids.add(accessToken.getUserId());
                }
                return new GraphResponse(scoreList(ids), null);
            }
            if (httpMethod == HttpMethod.GET && path.equals(FacebookSdk.applicationId + "/scores")) {
                List<String> ids = new ArrayList<>(scores.keySet());
                Collections.sort(ids, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return scores.get(b).compareTo(scores.get(a));
                    }
                });
                return new GraphResponse(scoreList(ids), null);
            }
        } catch (NumberFormatException | JSONException e) {
            return error(e.toString());
        }
        return error("Unknown path components: /" + path);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookException(message));
    }

    private static JSONObject user(String id, String name) throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    private static JSONObject scoreList(List<String> ids) throws JSONException {
        JSONArray data = new JSONArray();
        for (String id : ids) {
            data.put(new JSONObject().put("user", user(id, names.get(id))).put("score", scores.get(id)));
        }
        return new JSONObject().put("data", data);
    }
}
