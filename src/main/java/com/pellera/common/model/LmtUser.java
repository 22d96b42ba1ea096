/*
 * Read-only login result holding the token and the user's store and role; with no setters it is
 * filled reflectively, and getStore or getRole return null when those parts are absent.
 */
package com.pellera.common.model;

/**
 * 登录用户, 服务器lmtLogin/getUserInfo返回, 整段JSON存于SP_TOKEN
 */
public class LmtUser {
    private String userId;
    private String userName;
    private String token;
    private String storeId;
    private LmtStore store;
    private LmtRole role;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getStoreId() {
        return storeId;
    }

    public LmtStore getStore() {
        return store;
    }

    public LmtRole getRole() {
        return role;
    }
}
