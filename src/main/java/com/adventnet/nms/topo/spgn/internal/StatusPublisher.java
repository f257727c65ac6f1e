/*
 * Publishes DataObject instances as JMS object messages to a topic found through JNDI. One eagerly
 * built instance sets up the session and publisher in its constructor. Callers get it from
 * getInstance and send each object with publishMessage.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

public class StatusPublisher {

	private String classname = StatusPublisher.class.getName();
	private Logger logger = Logger.getLogger(classname);

	private TopicPublisher topicPublisher;
	private TopicSession topicSession;

	/**
	 * Built during class initialization, so the JNDI lookups and connection setup run when the
	 * class is first loaded.
	 */
	private static StatusPublisher publisher = new StatusPublisher();

	private StatusPublisher() {
		String connectionFactoryJndiName = "java:/ConnectionFactory";
		String topicJndiName = "topic/SPTopic";
		try {
			InitialContext jndiContext = new InitialContext();
			TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) jndiContext
					.lookup(connectionFactoryJndiName);
			Topic topic = (Topic) jndiContext.lookup(topicJndiName);
			TopicConnection topicConnection = topicConnectionFactory
					.createTopicConnection();
			// The session is not transacted and acknowledges automatically, so each publish goes
			// out without a commit.
			topicSession = topicConnection.createTopicSession(false,
					Session.AUTO_ACKNOWLEDGE);
			topicPublisher = topicSession.createPublisher(topic);
			// If any step throws, the exception is only logged and the remaining fields stay null.
			topicConnection.start();
		} catch (Exception e) {
			logger.logp(Level.SEVERE, classname, "publishMessage",
					"Exception while publishing the message {0}",
					e.getMessage());
		}
	}

	public static StatusPublisher getInstance() {
		return publisher;
	}

	public void publishMessage(DataObject dao) {

		try {
			Object[] param = new Object[] { dao };
			logger.entering(classname, "publishMessage", param);

			ObjectMessage message = null;

			try {
				message = topicSession.createObjectMessage();
				message.setObject(dao);
				topicPublisher.publish(message);
			} catch (JMSException e) {
				logger.logp(Level.SEVERE, classname, "publishMessage",
						"Exception while publishing the message {0}", message);
				logger.logp(Level.SEVERE, classname, "publishMessage", "", e);
			}
		} finally {
			logger.exiting(classname, "publishMessage");
		}
	}
}
