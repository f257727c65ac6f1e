/*
 * Stand-in for the framework's sign-in: the realm of the web server's container-managed login
 * (web.xml: BASIC, realm NetVAXServer) over table AaaUser (LOGINNAME, PASSWORD, ROLENAME). At start
 * it makes the administrator's row (role Administrator) from the settings admin.user and
 * admin.password (system properties, default admin/admin).
 */
package com.adventnet.authentication.realm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

public class UserRealm extends AbstractLoginService {
    public static final String REALM = "NetVAXServer";
    public static final String ADMIN_ROLE = "Administrator";

    public UserRealm() {
        setName(REALM);
    }

    protected void doStart() throws Exception {
        String admin = System.getProperty("admin.user", "admin");
        DataObject data = DataAccess.get("AaaUser", new Criteria(new Column("AaaUser", "LOGINNAME"), admin, QueryConstants.EQUAL));
        if (data.containsTable("AaaUser")) {
            data.set("AaaUser", "PASSWORD", System.getProperty("admin.password", "admin"));
            data.set("AaaUser", "ROLENAME", ADMIN_ROLE);
            DataAccess.update(data);
        } else {
            Row row = new Row("AaaUser");
            row.set("LOGINNAME", admin);
            row.set("PASSWORD", System.getProperty("admin.password", "admin"));
            row.set("ROLENAME", ADMIN_ROLE);
            data.addRow(row);
            DataAccess.add(data);
        }
        super.doStart();
    }

    protected UserPrincipal loadUserInfo(String username) {
        Row user = user(username);
        return user == null ? null : new UserPrincipal(username, Credential.getCredential((String) user.get("PASSWORD")));
    }

    protected String[] loadRoleInfo(UserPrincipal principal) {
        Row user = user(principal.getName());
        return user == null ? new String[0] : new String[] {(String) user.get("ROLENAME")};
    }

    static Row user(String loginName) {
        try {
            return DataAccess.get("AaaUser", new Criteria(new Column("AaaUser", "LOGINNAME"), loginName, QueryConstants.EQUAL))
                    .getFirstRow("AaaUser");
        } catch (DataAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
