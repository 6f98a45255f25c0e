/*
 * Keeps the signed-in user's auth token, username and email in BaseActivity.appConfig. Each value
 * is gzip-compressed and then Base64-encoded on write, and the steps run in reverse on read. One
 * lazily created instance serves all callers. saveFromModel lets a received model whose action is
 * 0 remove all three keys.
 */
package com.meldemex;

import com.meldemex.API.UserRootReceiveModel;

public class AccountManager {

    private static AccountManager instance = null;

    public static AccountManager getInstance() {
        if (instance == null) instance = new AccountManager();
        return instance;
    }

    public static void saveFromModel(UserRootReceiveModel model) {
        AccountManager.getInstance().handleAction(model.getAction());
    }

    /**
     * Only action 0 is recognised, and it clears the stored user info. The boolean result is not
     * used by saveFromModel.
     */
    private boolean handleAction(int action) {
        switch (action) {
            case 0:
                this.clearUserInfo();
                return true;
            default:
                return false;
        }
    }

    private void putEncoded(String key, String value) {
        BaseActivity.appConfig.setString(key, DisplayUtils.base64Encode(DisplayUtils.gzipString(value)));
    }

    /**
     * Reverses putEncoded. A missing key or malformed Base64 gives "". Data that is not gzip also
     * ends up as "", because gunzip then returns an empty array.
     */
    private String getDecoded(String key) {
        String stored = BaseActivity.appConfig.getString(key);
        if (stored == null) return "";
        try {
            return new String(DisplayUtils.gunzip(DisplayUtils.base64Decode(stored)));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }


    public void setAuth(String auth) {
        this.putEncoded("auth", auth);
    }

    public void setUserInfo(String username, String email) {
        this.putEncoded("username", username);
        this.putEncoded("email", email);
    }

    public String getUsername() {
        return this.getDecoded("username");
    }
    public void remove(String key) {
        BaseActivity.appConfig.remove(key);
    }
    public String getEmail() {
        return this.getDecoded("email");

    }

    /**
     * True only when the decoded token is longer than four characters. A missing or undecodable
     * token reads as "", so the user counts as logged out.
     */
    public boolean isLoggedIn() {
        return this.getDecoded("auth").length() > 4;
    }

    public String getAuth() {
        return this.getDecoded("auth");
    }


    public void clearUserInfo() {
        this.remove("username");
        this.remove("auth");
        this.remove("email");
    }


}
