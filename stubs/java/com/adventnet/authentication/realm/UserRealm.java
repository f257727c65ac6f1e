/*
 * Stand-in for the framework's sign-in: the realm of the web server's container-managed login
 * (web.xml: BASIC, realm NetVAXServer). The administrator's name and password are settings (system
 * properties admin.user and admin.password, default admin/admin) and he has the role
 * Administrator; every other user is a row of table AaaUser (LOGINNAME, PASSWORD, ROLENAME).
 */
package com.adventnet.authentication.realm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

public class UserRealm extends AbstractLoginService {
    public static final String REALM = "NetVAXServer";
    public static final String ADMIN_ROLE = "Administrator";

    public UserRealm() {
        setName(REALM);
    }

    protected UserPrincipal loadUserInfo(String username) {
        if (username.equals(System.getProperty("admin.user", "admin"))) {
            return new UserPrincipal(username, Credential.getCredential(System.getProperty("admin.password", "admin")));
        }
        Row user = user(username);
        return user == null ? null : new UserPrincipal(username, Credential.getCredential((String) user.get("PASSWORD")));
    }

    protected String[] loadRoleInfo(UserPrincipal principal) {
        if (principal.getName().equals(System.getProperty("admin.user", "admin"))) {
            return new String[] {ADMIN_ROLE};
        }
        Row user = user(principal.getName());
        return user == null ? new String[0] : new String[] {(String) user.get("ROLENAME")};
    }

    private static Row user(String loginName) {
        try {
            return DataAccess.get("AaaUser", new Criteria(new Column("AaaUser", "LOGINNAME"), loginName, QueryConstants.EQUAL))
                    .getFirstRow("AaaUser");
        } catch (DataAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
