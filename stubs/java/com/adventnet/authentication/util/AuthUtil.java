/*
 * Stand-in for the framework's AuthUtil: the credential of the current thread's user. The sign-in
 * filter (com.adventnet.authentication.realm.CredentialFilter) sets it for each signed-in request.
 */
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;

public class AuthUtil {
    private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<>();

    public static Credential getUserCredential() {
        return CREDENTIAL.get();
    }

    public static void setUserCredential(Credential credential) {
        if (credential == null) {
            CREDENTIAL.remove();
        } else {
            CREDENTIAL.set(credential);
        }
    }
}
