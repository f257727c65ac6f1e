/*
 * Stand-in for the persistence framework's persistence service, the caller of DatabaseFactory's
 * package-private API: start sets the MBean server and initializes the persistence layer; as a
 * JMS listener on topic/DeploymentTopic it hands module notices (ObjectMessage of a
 * DeploymentNotificationInfo, int property "cause": 1 deployed, 6 undeployed) to a
 * DatabaseFactory per module.
 */
package com.adventnet.persistence.service;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.persistence.PersistenceException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.management.MBeanServer;

public class PersistenceService implements MessageListener {
    public static final String TRANSACTION_MANAGER = "java:/TransactionManager";
    private static final Map<String, DatabaseFactory> MODULES = new ConcurrentHashMap<>();

    /** Initializes persistence on the data source dsType of the datasource configuration (preprocessor: class name or null). */
    public static void start(MBeanServer server, String dsType, String preprocessor) throws PersistenceException {
        DatabaseFactory.setMBeanServerInstance(server);
        DatabaseFactory.initialize(dsType, preprocessor, TRANSACTION_MANAGER);
    }

    public void onMessage(Message message) {
        try {
            if (!(message instanceof ObjectMessage) || !message.propertyExists("cause")) {
                return;
            }
            DeploymentNotificationInfo info = (DeploymentNotificationInfo) ((ObjectMessage) message).getObject();
            if (info == null || info.isFailureNotification()) {
                return;
            }
            int cause = message.getIntProperty("cause");
            if (cause == 1) {
                DatabaseFactory factory = DatabaseFactory.createInstance((ObjectMessage) message, TRANSACTION_MANAGER);
                factory.deploy((ObjectMessage) message, TRANSACTION_MANAGER);
                MODULES.put(info.getModuleName(), factory);
            } else if (cause == 6) {
                DatabaseFactory factory = MODULES.remove(info.getModuleName());
                if (factory != null) {
                    factory.undeploy(info);
                }
            }
        } catch (JMSException | PersistenceException e) {
            throw new RuntimeException(e);
        }
    }
}
