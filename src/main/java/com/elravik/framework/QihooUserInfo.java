package com.elravik.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user the login server answers for a token.
 */
public class QihooUserInfo {

    private String mId;
    private String mAccessToken;

    /**
     * Reads the login server's reply: the user id is data.id.
     */
    public static QihooUserInfo parseJson(String response) throws JSONException {
        QihooUserInfo info = new QihooUserInfo();
        // Throws JSONException when data or data.id is missing; a numeric id comes back in its
        // string form.
        info.mId = new JSONObject(response).getJSONObject("data").getString("id");
        return info;
    }

    public String getId() {
        return mId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
