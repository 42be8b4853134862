package com.zentavo.game.sdk.verify;

/**
 * The outcome of a sign-in: whether it succeeded, the user, the session token and the channel.
 */
public class SGToken {

    private final boolean suc;
    private final String userID;
    private final String token;
    private final String channelID;

    public SGToken(boolean suc, String userID, String token, String channelID) {
        this.suc = suc;
        this.userID = userID;
        this.token = token;
        this.channelID = channelID;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getChannelID() {
        return channelID;
    }
}
