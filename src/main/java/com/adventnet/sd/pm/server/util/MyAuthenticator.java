package com.adventnet.sd.pm.server.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's request for credentials with the configured user and password.
 */
public class MyAuthenticator extends Authenticator
{
    private String user;
    private String password;

    public MyAuthenticator(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    protected PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
    }
}
