/* Stand-in for the web client framework's LookUpUtil: the persistence bean (JNDI "Persistence"). */
package com.adventnet.client.util;

import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import javax.naming.InitialContext;

public class LookUpUtil {
    public static PersistenceRemote getPersistence() throws Exception {
        return ((PersistenceRemoteHome) new InitialContext().lookup("Persistence")).create();
    }
}
