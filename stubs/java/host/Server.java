/*
 * Stand-in for the application server: the program's start. It wires the host's parts and the
 * product's classes together, in this order: JNDI (simple-jndi, in memory), the transaction
 * manager, the JMS broker with its factories, topics and queues, the product's session beans and
 * MBeans, and the web server for src/main/webapp. It holds none of the jobs' logic.
 *
 * Settings (system properties): http.port (8080), webapp.dir (src/main/webapp).
 */
package host;

import java.lang.management.ManagementFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.eclipse.jetty.webapp.WebAppContext;

public class Server {

    static final String[] TOPICS = {"DeploymentTopic", "DataModelTopic", "SPTopic", "CISTopic", "ViewDataNotificationTopic",
        "SyncViewDataNotificationTopic", "TopoNotificationTopic", "Alerts"};
    static final String[] QUEUES = {"jmsqueue1"};

    private BrokerService broker;
    private ServiceController services;
    private org.eclipse.jetty.server.Server web;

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
        services = new ServiceController(ManagementFactory.getPlatformMBeanServer());
        startWeb();
    }

    private void startJms(Context ctx) throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("host");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://host?create=false");
        factory.setTrustAllPackages(true);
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

    private void startWeb() throws Exception {
        web = new org.eclipse.jetty.server.Server(Integer.getInteger("http.port", 8080));
        WebAppContext app = new WebAppContext(System.getProperty("webapp.dir", "src/main/webapp"), "/");
        app.setParentLoaderPriority(true);
        app.setThrowUnavailableOnStartupException(true);
        web.setHandler(app);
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
            if (services != null) {
                services.undeployAll();
            }
            if (broker != null) {
                broker.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        web = null;
        services = null;
        broker = null;
    }
}
