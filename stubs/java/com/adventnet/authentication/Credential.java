/*
 * Stand-in for the framework's Credential: the signed-in account (table AaaUser) a request runs as.
 */
package com.adventnet.authentication;

public class Credential implements java.io.Serializable {
    private final long userId;
    private final String loginName;

    public Credential(long userId, String loginName) {
        this.userId = userId;
        this.loginName = loginName;
    }

    public long getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }
}
