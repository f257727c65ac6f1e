/*
 * Stand-in for the framework's AuthDBUtil: an account is the AaaUser row of a login name (one
 * service, the realm NetVAXServer); its credential carries the row's USER_ID and LOGINNAME.
 */
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.realm.UserRealm;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Properties;

public class AuthDBUtil {
    public static DataObject getAccountDO(String loginName, String service) throws DataAccessException {
        if (!UserRealm.REALM.equals(service)) {
            return DataAccess.constructDataObject();
        }
        return DataAccess.get("AaaUser", new Criteria(new Column("AaaUser", "LOGINNAME"), loginName, QueryConstants.EQUAL));
    }

    public static Credential constructCredential(DataObject account, String host, Properties props) throws DataAccessException {
        Row row = account.getFirstRow("AaaUser");
        if (row == null) {
            throw new DataAccessException("no such account");
        }
        return new Credential((Long) row.get("USER_ID"), (String) row.get("LOGINNAME"));
    }
}
