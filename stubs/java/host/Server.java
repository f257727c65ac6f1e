/*
 * Stand-in for the application server: the program's start. It wires the host's parts and the
 * product's classes together, in this order: JNDI (simple-jndi, in memory), the transaction
 * manager, the JMS broker with its factories, topics and queues, the data source and the
 * persistence service (DatabaseFactory), the product's session beans and MBeans (the protocol
 * resource adapters binding java:/connector/SNMP and java:/connector/CLI; the network model's beans and services), the module-deployment notices, the web server for src/main/webapp, and the "server started" notice. It holds
 * none of the jobs' logic.
 *
 * Settings (system properties): http.port (8080), webapp.dir (src/main/webapp), modules.dir (none:
 * each folder in it is deployed as a module at start), snmp.rmi.url (SnmpRaRmi, a name in the
 * in-memory JNDI; an rmi://localhost:PORT/NAME URL makes the start create that RMI registry),
 * pm.server.port (8384: the agent listener, PMServer; its key stores are read from the working
 * directory), pm.store.dir (the patch store, served under /store for the managed systems),
 * nms.discovery.listen (true: DiscoveryService discovers each AddressConfiguration added), the
 * discovery probes' addresses nms.router.probe.address and nms.lan.probe.address (127.0.0.1), and
 * host.Database's db.url, db.user, db.password.
 */
package host;

import com.adventnet.cis.ejb.ConfigurationRecordBean;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.customview.ejb.EJBRemoteCustomViewManagerHome;
import com.adventnet.customview.ejb.TableViewManagerBean;
import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.service.PersistenceService;
import com.adventnet.persistence.xml.XmlDoListener;
import com.adventnet.protocol.cli.config.internal.CLIConfigurationFactory;
import com.adventnet.protocol.cli.connector.spi.internal.CLINoTxManagedConnectionFactory;
import com.adventnet.protocol.cli.connector.spi.internal.JBossXmlDeployer;
import com.adventnet.protocol.config.RAConfigurationAPIBean;
import com.adventnet.protocol.ip.IPService;
import com.adventnet.protocol.ip.ejb.IPRemoteHome;
import com.adventnet.protocol.ip.ejb.internal.IPAPIBean;
import com.adventnet.protocol.config.RAConfigurationAPIHome;
import com.adventnet.protocol.connector.spi.JCAMCPoolManager;
import com.adventnet.protocol.snmp.config.SnmpConfigurationFactory;
import com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRaRmi;
import com.adventnet.protocol.connector.spi.ProtocolConnectionManager;
import com.adventnet.protocol.snmp.connector.spi.JBossMIBDeployer;
import com.adventnet.protocol.snmp.connector.spi.SnmpManagedConnectionFactory;
import com.adventnet.sd.pm.server.AgentTreeListener;
import com.adventnet.sd.pm.server.PMServer;
import com.adventnet.tree.manager.ejb.TreeManagerBean;
import com.adventnet.tree.manager.ejb.TreeManagerRemoteHome;
import com.adventnet.workengine.service.WorkEngineService;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.jms.MessageListener;
import javax.management.ObjectName;
import javax.resource.spi.ManagedConnectionFactory;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts every part in one thread and in a fixed order, and stop() takes them down in roughly the
 * reverse order, skipping any part that was never created. The JMS topic connection opened in
 * startJms is used later by listenForModules and announce, so startJms must run before them. The
 * subscriber in listenForModules releases the handled semaphore once per notice, and announce
 * takes one permit from it. Each notice therefore finishes in the persistence service and
 * XmlDoListener before the next notice is published, or until the 60-second limit runs out.
 */
public class Server {

    /** The protocol adapters' logger, which four CLI classes fetch from the LogManager without a fallback. */
    private static final Logger CLI_LOG = Logger.getLogger("CLIOUT");

    static final String[] TOPICS = {"DeploymentTopic", "DataModelTopic", "SPTopic", "CISTopic", "ViewDataNotificationTopic",
        "SyncViewDataNotificationTopic", "TopoNotificationTopic", "Alerts"};
    static final String[] QUEUES = {"jmsqueue1"};

    private BrokerService broker;
    private TopicConnection jms;
    private final Semaphore handled = new Semaphore(0);
    private ServiceController services;
    private java.rmi.registry.Registry registry;
    private org.eclipse.jetty.server.Server web;
    private WorkEngineService engines;
    private PMServer pmServer;

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.start();
        System.out.println("Server started; web on http://localhost:" + server.httpPort() + "/");
        server.web.join();
    }

    public void start() throws Exception {
        Context ctx = new InitialContext();
        ctx.rebind("java:/TransactionManager", new ThreadTransactionManager());
        startJms(ctx);
        Database.bind(ctx);
        PersistenceService.start(ManagementFactory.getPlatformMBeanServer(), Database.DS_TYPE, null);
        engines = new WorkEngineService();
        ctx.rebind("WorkEngineService", engines);
        SessionBeans.deploy(ctx, "ConfigurationRecord", ConfigurationRecordHome.class, ConfigurationRecordBean.class);
        SessionBeans.deploy(ctx, "TableViewManager", EJBRemoteCustomViewManagerHome.class, TableViewManagerBean.class);
        SessionBeans.deploy(ctx, "DeviceTreeManager", TreeManagerRemoteHome.class, TreeManagerBean.class);
        listenForModules(ctx);
        services = new ServiceController(ManagementFactory.getPlatformMBeanServer());
        deployProtocols(ctx);
        deployNms(ctx);
        String modules = System.getProperty("modules.dir");
        File[] dirs = modules == null ? null : new File(modules).listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                announce(new DeploymentNotificationInfo(dir.getName(), dir.getName(), dir.toURI().toURL(), false, true), 1, 9);
            }
        }
        AgentTreeListener.start();
        engines.start("EnterprisePatchManager", "NetVAXServer");
        startAgentListener();
        startWeb();
        announce(new DeploymentNotificationInfo("server", "server", null, false, true), 7, 0);
    }

    /** The protocol beans, then each resource adapter: its managed connection factory, pool manager and connection manager (binds java:/connector/NAME). */
    private void deployProtocols(Context ctx) throws Exception {
        SessionBeans.deploy(ctx, "RAConfigurationAPI", RAConfigurationAPIHome.class, RAConfigurationAPIBean.class);
        SnmpManagedConnectionFactory snmp = new SnmpManagedConnectionFactory();
        snmp.setProtocolConfigurationFactory(SnmpConfigurationFactory.class.getName());
        snmp.setMibDeployer(JBossMIBDeployer.class.getName());
        deployAdapter("SNMP", snmp);
        String rmiUrl = System.getProperty("snmp.rmi.url", "SnmpRaRmi");
        java.util.regex.Matcher rmiPort = java.util.regex.Pattern.compile("^rmi://[^/]*:(\\d+)/").matcher(rmiUrl);
        if (rmiPort.find()) {
            registry = java.rmi.registry.LocateRegistry.createRegistry(Integer.parseInt(rmiPort.group(1)));
        }
        SnmpRaRmi remoteSnmp = new SnmpRaRmi();
        remoteSnmp.setURL(rmiUrl);
        services.deploy(remoteSnmp, "netvax.protocol:service=SnmpRaRmi");
        SessionBeans.deploy(ctx, "IPRemoteAPI", IPRemoteHome.class, IPAPIBean.class);
        services.deploy(new IPService(), "netvax.protocol:service=IPService");
        CLINoTxManagedConnectionFactory cli = new CLINoTxManagedConnectionFactory();
        cli.setProtocolConfigurationFactory(CLIConfigurationFactory.class.getName());
        cli.setXmlDeployer(JBossXmlDeployer.class.getName());
        deployAdapter("CLI", cli);
    }

    /**
     * The network model (nms): the framework beans it looks up (tree manager "TopoTreeManager", "Grouping", the select-query
     * notification services), its session beans "SeverityRemote", "Topo" and "MapperAPI", then its
     * services: StatusPropagationService (PropagationMode: no selector, this broker has no
     * synchronous mode), MafService, DiscoveryService (ListenCISNotification).
     */
    private void deployNms(Context ctx) throws Exception {
        SessionBeans.deploy(ctx, "TopoTreeManager", com.adventnet.tree.manager.ejb.TreeManagerRemoteHome.class, com.adventnet.tree.manager.ejb.TreeManagerBean.class);
        SessionBeans.deploy(ctx, "Grouping", com.adventnet.grouping.ejb.GroupingRemoteHome.class, com.adventnet.grouping.ejb.GroupingBean.class);
        for (String[] sqn : new String[][] {{"selectquerynotification", "topic/ViewDataNotificationTopic"},
                {"syncselectquerynotification", "topic/SyncViewDataNotificationTopic"}}) {
            com.adventnet.ds.notification.SelectQueryNotificationService service = new com.adventnet.ds.notification.SelectQueryNotificationService(sqn[1]);
            service.start();
            notifications.add(service);
            ctx.rebind(sqn[0], service);
        }
        SessionBeans.deploy(ctx, "SeverityRemote", com.adventnet.nms.severity.ejb.SeverityHome.class, com.adventnet.nms.severity.ejb.internal.SeverityBean.class);
        SessionBeans.deploy(ctx, "Topo", com.adventnet.nms.topo.ejb.TopoRemoteHome.class, com.adventnet.nms.topo.ejb.internal.TopoBean.class);
        SessionBeans.deploy(ctx, "MapperAPI", com.adventnet.nms.topo.mapper.ejb.MapperRemoteHome.class, com.adventnet.nms.topo.mapper.ejb.internal.MapperAPIBean.class);
        com.adventnet.nms.topo.spgn.service.StatusPropagationService propagation = new com.adventnet.nms.topo.spgn.service.StatusPropagationService();
        propagation.setPropagationMode("");
        services.deploy(propagation, "netvax.nms:service=StatusPropagationService");
        services.deploy(new com.adventnet.nms.maf.service.internal.MafService(), "netvax.nms:service=MafService");
        com.adventnet.nms.topo.discovery.service.DiscoveryService discovery = new com.adventnet.nms.topo.discovery.service.DiscoveryService();
        discovery.setListenCISNotification(System.getProperty("nms.discovery.listen", "true"));
        services.deploy(discovery, "netvax.nms:service=DiscoveryService");
    }

    private final java.util.List<com.adventnet.ds.notification.SelectQueryNotificationService> notifications = new java.util.ArrayList<>();

    private void deployAdapter(String name, ManagedConnectionFactory mcf) throws Exception {
        String rar = "jboss.jca:service=RARDeployment,name=" + name;
        String pool = "netvax.protocol:service=JCAMCPoolManager,name=" + name;
        services.deploy(new RARDeployment(mcf), rar);
        services.deploy(new JCAMCPoolManager(), pool);
        ProtocolConnectionManager manager = new ProtocolConnectionManager();
        manager.setJndiName("connector/" + name);
        manager.setManagedConnectionFactoryName(new ObjectName(rar));
        manager.setMCPoolManager(new ObjectName(pool));
        services.deploy(manager, "netvax.protocol:service=ProtocolConnectionManager,name=" + name);
    }

    /** The persistence service, then XmlDoListener, each module notice in turn: a module's tables exist before its conf data. */
    private void listenForModules(Context ctx) throws Exception {
        TopicSession session = jms.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        PersistenceService persistence = new PersistenceService();
        XmlDoListener confData = new XmlDoListener();
        session.createSubscriber((Topic) ctx.lookup("topic/DeploymentTopic")).setMessageListener(m -> {
            for (MessageListener listener : new MessageListener[] {persistence, confData}) {
                try {
                    listener.onMessage(m);
                } catch (RuntimeException e) {
                    Logger.getLogger(Server.class.getName()).log(Level.SEVERE, "module notice failed in " + listener, e);
                }
            }
            handled.release();
        });
    }

    /** Publishes a module-deployment notice on topic/DeploymentTopic (int properties cause and context) and waits until it is handled. */
    public void announce(DeploymentNotificationInfo info, int cause, int context) throws Exception {
        TopicSession session = jms.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            Topic topic = session.createTopic("DeploymentTopic");
            ObjectMessage message = session.createObjectMessage(info);
            message.setIntProperty("cause", cause);
            message.setIntProperty("context", context);
            session.createPublisher(topic).publish(message);
            // A plain JMS publish returns without waiting for subscribers. This call instead
            // blocks until the DeploymentTopic listener releases a permit. The result of
            // tryAcquire is ignored, so after 60 seconds the start goes on even if the notice was
            // never handled.
            handled.tryAcquire(60, TimeUnit.SECONDS);
        } finally {
            session.close();
        }
    }

    private void startJms(Context ctx) throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("host");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://host?create=false");
        factory.setTrustAllPackages(true);
        jms = factory.createTopicConnection();
        jms.start();
        ctx.rebind("java:/ConnectionFactory", factory);
        ctx.rebind("java:/JmsXA", factory);
        ctx.rebind("NotificationConnectionFactory", SyncSelectors.wrap(factory));
        for (String topic : TOPICS) {
            ctx.rebind("topic/" + topic, new ActiveMQTopic(topic));
        }
        for (String queue : QUEUES) {
            ctx.rebind("queue/" + queue, new ActiveMQQueue(queue));
        }
    }

    /** PMServer on its port (pm.server.port), accepting agents on its own thread; without its key stores or port the rest still starts. */
    private void startAgentListener() {
        pmServer = new PMServer();
        try {
            pmServer.openServerSocket(Integer.getInteger("pm.server.port", 8384));
        } catch (java.io.IOException e) {
            Logger.getLogger(Server.class.getName()).log(Level.SEVERE, "agent listener not opened (key stores: scripts/keystores.sh)", e);
            pmServer = null;
            return;
        }
        Thread listener = new Thread(() -> {
            try {
                pmServer.startListening();
            } catch (java.io.IOException e) {
                Logger.getLogger(Server.class.getName()).log(Level.INFO, "agent listener stopped: " + e.getMessage());
            }
        }, "PMServer");
        listener.setDaemon(true);
        listener.start();
    }

    private void startWeb() throws Exception {
        web = new org.eclipse.jetty.server.Server(Integer.getInteger("http.port", 8080));
        WebAppContext app = new WebAppContext(System.getProperty("webapp.dir", "src/main/webapp"), "/");
        app.setParentLoaderPriority(true);
        app.setThrowUnavailableOnStartupException(true);
        org.eclipse.jetty.server.handler.ContextHandler store = new org.eclipse.jetty.server.handler.ContextHandler("/store");
        org.eclipse.jetty.server.handler.ResourceHandler files = new org.eclipse.jetty.server.handler.ResourceHandler();
        files.setResourceBase(com.adventnet.sd.pm.server.util.PMUtil.getPatchStoreConfiguration().getProperty("STOREDIR"));
        files.setDirectoriesListed(false);
        store.setHandler(files);
        web.setHandler(new org.eclipse.jetty.server.handler.HandlerList(store, app));
        web.addBean(new com.adventnet.authentication.realm.UserRealm());
        web.start();
    }

    public int httpPort() {
        return ((org.eclipse.jetty.server.ServerConnector) web.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        try {
            if (web != null) {
                web.stop();
            }
            if (pmServer != null) {
                pmServer.stop();
                AgentTreeListener.stop();
            }
            if (engines != null) {
                engines.stop();
            }
            if (services != null) {
                services.undeployAll();
            }
            for (com.adventnet.ds.notification.SelectQueryNotificationService n : notifications) {
                n.stop();
            }
            notifications.clear();
            if (jms != null) {
                jms.close();
            }
            if (broker != null) {
                broker.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        web = null;
        services = null;
        pmServer = null;
        engines = null;
        jms = null;
        broker = null;
    }
}
