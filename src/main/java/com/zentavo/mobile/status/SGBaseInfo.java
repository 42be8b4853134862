package com.zentavo.mobile.status;

/**
 * The SDK's state for this process.
 */
public class SGBaseInfo {

    /** Whether permissions are checked; SGPopupActivity reads it from ZENTAVO_CHECK_PERMISSIONS. */
    public static boolean gCheckPermissions = true;

    /** The signed-in session; an empty one when nobody is signed in. */
    public static SessionObj gSessionObj = new SessionObj();

    public static class SessionObj {
        private final String userId;
        private final String account;
        private final String sessionToken;
        private final int age;

        public SessionObj() {
            this("", "", "", 0);
        }

        public SessionObj(String userId, String account, String sessionToken, int age) {
            this.userId = userId;
            this.account = account;
            this.sessionToken = sessionToken;
            this.age = age;
        }

        public boolean isLogin() {
            return userId.length() > 0;
        }

        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public int getAge() {
            return age;
        }
    }
}
