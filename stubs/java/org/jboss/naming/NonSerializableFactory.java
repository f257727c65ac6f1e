/*
 * Stand-in for JBoss's NonSerializableFactory: binds an object that need not be serializable.
 * The host's JNDI (simple-jndi, in memory) keeps objects as they are, so rebind binds the object
 * itself under the name, creating the missing subcontexts when asked.
 */
package org.jboss.naming;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

public class NonSerializableFactory {
    public static synchronized void rebind(Name name, Object target, boolean createSubcontexts) throws NamingException {
        Context ctx = new InitialContext();
        try {
            ctx.rebind(name, target);
            return;
        } catch (NamingException e) {
            if (!createSubcontexts) {
                throw e;
            }
        }
        {
            Context sub = ctx;
            for (int i = 0; i < name.size() - 1; i++) {
                try {
                    sub = sub.createSubcontext(name.get(i));
                } catch (NameAlreadyBoundException e) {
                    sub = (Context) sub.lookup(name.get(i));
                }
            }
        }
        ctx.rebind(name, target);
    }
}
