package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token the 360 SDK hands over after its login screen.
 */
public class TokenInfo {

    private String mAccessToken;

    public static TokenInfo parseJson(String json) throws JSONException {
        TokenInfo info = new TokenInfo();
        // Only a top-level access_token is read. A missing key throws JSONException; an empty
        // string is returned as it is.
        info.mAccessToken = new JSONObject(json).getString("access_token");
        return info;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
