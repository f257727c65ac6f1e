/*
 * Part of the application server stand-in: the MariaDB data source the persistence layer looks
 * up. Settings (system properties): db.url (jdbc:mariadb://localhost:3306/netvax), db.user
 * (netvax), db.password (netvax); scripts/db.sh makes that database and user.
 * bind() puts the data source under the JNDI name of datasource-configuration.xml
 * (java:/NetvaxDS) and a ThreadTransactionManager under java:/TransactionManager, registers the
 * data source's JCA MBean (its connection properties, which DatabaseFactory reads) with the
 * platform MBean server, and points jboss.server.config.url at the bundled conf/ folder when
 * the property is unset; and binds the persistence bean's home under "Persistence",
 * "Persistence-NT" and "CachedPersistence" (create() gives a PersistenceRemote whose calls run the
 * DataAccess methods of the same signature).
 */
package host;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.sql.SQLException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import org.mariadb.jdbc.MariaDbDataSource;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class Database {
    /** The data source type (datasource name) of datasource-configuration.xml, for PersistenceService.start. */
    public static final String DS_TYPE = "default";
    public static final String JNDI_NAME = "java:/NetvaxDS";
    public static final String TRANSACTION_MANAGER = "java:/TransactionManager";

    private Database() {
    }

    public static String url() {
        return System.getProperty("db.url", "jdbc:mariadb://localhost:3306/netvax");
    }

    public static String user() {
        return System.getProperty("db.user", "netvax");
    }

    public static String password() {
        return System.getProperty("db.password", "netvax");
    }

    public static DataSource dataSource() throws SQLException {
        MariaDbDataSource ds = new MariaDbDataSource(url());
        ds.setUser(user());
        ds.setPassword(password());
        return ds;
    }

    /** Binds the data source and (unless bound) the transaction manager, and registers the JCA MBean. */
    public static void bind(Context ctx) throws NamingException, SQLException, JMException {
        if (System.getProperty("jboss.server.config.url") == null) {
            String conf = Database.class.getClassLoader().getResource("conf/datasource-configuration.xml").toString();
            System.setProperty("jboss.server.config.url", conf.substring(0, conf.lastIndexOf('/') + 1));
        }
        ctx.rebind(JNDI_NAME, dataSource());
        try {
            ctx.lookup(TRANSACTION_MANAGER);
        } catch (NameNotFoundException e) {
            ctx.rebind(TRANSACTION_MANAGER, new ThreadTransactionManager());
        }
        Object home = persistenceHome();
        for (String name : new String[] {"Persistence", "Persistence-NT", "CachedPersistence"}) {
            ctx.rebind(name, home);
        }
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("jboss.jca:name=" + JNDI_NAME.substring("java:/".length()) + ",service=ManagedConnectionFactory");
        if (!mbs.isRegistered(name)) {
            mbs.registerMBean(new StandardMBean(new ManagedConnectionFactory(), ManagedConnectionFactoryMBean.class), name);
        }
    }

    private static Object persistenceHome() {
        ClassLoader loader = Database.class.getClassLoader();
        Object bean = Proxy.newProxyInstance(loader, new Class<?>[] {PersistenceRemote.class}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(p, m, args);
            }
            Method target;
            try {
                target = DataAccess.class.getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                throw new RemoteException(m.getName() + " is not supported by this stand-in");
            }
            try {
                return target.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        return Proxy.newProxyInstance(loader, new Class<?>[] {PersistenceRemoteHome.class}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(p, m, args);
            }
            if (m.getName().equals("create")) {
                return bean;
            }
            throw new RemoteException(m.getName() + " is not supported by this stand-in");
        });
    }

    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        switch (m.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            default: return proxy.getClass().getInterfaces()[0].getSimpleName();
        }
    }

    /** The JCA managed connection factory's view of the data source. */
    public interface ManagedConnectionFactoryMBean {
        Element getManagedConnectionFactoryProperties() throws Exception;
    }

    static class ManagedConnectionFactory implements ManagedConnectionFactoryMBean {
        public Element getManagedConnectionFactoryProperties() throws Exception {
            String xml = "<properties>" + property("ConnectionURL", url()) + property("UserName", user())
                    + property("Password", password()) + "</properties>";
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        }

        private static String property(String name, String value) {
            return "<config-property name=\"" + name + "\" type=\"java.lang.String\">"
                    + value.replace("&", "&amp;").replace("<", "&lt;") + "</config-property>";
        }
    }
}
