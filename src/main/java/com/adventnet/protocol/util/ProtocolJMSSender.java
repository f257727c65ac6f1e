/*
 * Sends Serializable objects over JMS to one queue or topic found by JNDI names.
 * initializeProtocolJMSSenderConnection must run first: it stores the settings and builds a
 * connection, session and producer for either the queue fields or the topic fields. sendMessage
 * and closeProtocolJMSSenderConnection then use whichever field group the same model test selects.
 */
package com.adventnet.protocol.util;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ProtocolJMSSender {

	String jmsConnectionFactoryJndiName = "java:/ConnectionFactory";
	/**
	 * Decides which field group below is built and used; it is compared case-insensitively with
	 * "queue" and "topic".
	 */
	String model = "queue"; // default queue

	int acknowledgementMode = Session.AUTO_ACKNOWLEDGE;
	//This is the JNDI name of the destination
	String jmsDestJndiName = "queue/jmsqueue1";

	private QueueConnectionFactory queueConnectionFactory = null;
	private Queue queue = null;
	private QueueConnection queueConnection = null;
	private QueueSession queueSession = null;
	private QueueSender queueSender = null;

	private TopicConnectionFactory topicConnectionFactory = null;
	private Topic topic = null;
	private TopicConnection topicConnection = null;
	private TopicSession topicSession = null;
	private TopicPublisher topicPublisher = null;

	private Logger logger = null;

	public ProtocolJMSSender() {
		
		logger = Logger.getLogger(ProtocolJMSSender.class.getName());
		logger.log(Level.FINEST, "Constructor of ProtocolJMSSender Called");
	}
	
	/**
	 * The four arguments overwrite the field defaults before any lookup, so later calls use them.
	 * A model other than "queue" or "topic" builds nothing and only logs.
	 */
	public void initializeProtocolJMSSenderConnection(String modelVal,
			String connectionFactoryJndiNameVal, String jmsDestJndiNameVal,
			int acknowledgementModeVal) throws NamingException, JMSException {
		
		model = modelVal;
		jmsConnectionFactoryJndiName = connectionFactoryJndiNameVal;
		jmsDestJndiName = jmsDestJndiNameVal;
		acknowledgementMode = acknowledgementModeVal;
		
			InitialContext jndiContext = new InitialContext();
			// The single lookup is cast to the queue or topic factory type below; a bound object
			// lacking that interface throws ClassCastException.
			ConnectionFactory connectionFactory = (ConnectionFactory) jndiContext
					.lookup(jmsConnectionFactoryJndiName);

			if (model.equalsIgnoreCase("queue")) {
				
				queueConnectionFactory = (QueueConnectionFactory) connectionFactory;
				queue = (Queue) jndiContext.lookup(jmsDestJndiName);
				queueConnection = queueConnectionFactory.createQueueConnection();
				// The session is non-transacted, so sends take effect without a commit.
				queueSession = queueConnection.createQueueSession(false, acknowledgementMode);
				queueSender = queueSession.createSender(queue);

			} else if (model.equalsIgnoreCase("topic")) {
				
				topicConnectionFactory = (TopicConnectionFactory) connectionFactory;
				topic = (Topic) jndiContext.lookup(jmsDestJndiName);
				topicConnection = topicConnectionFactory.createTopicConnection();
				topicSession = topicConnection.createTopicSession(false,
						acknowledgementMode);
				topicPublisher = topicSession.createPublisher(topic);
				
			}
			else {
				logger.fine(" JMS Disabled - model ="+model);
			}
	}

	public void sendMessage(Serializable obj) throws JMSException {

		if (model.equalsIgnoreCase("queue")) {
			
			// The message comes from the session made during initialization.
			Message m = queueSession.createObjectMessage(obj);
			// The priority is set on the message and read back, so the send uses 1; time-to-live 0
			// means no expiry in JMS.
			m.setJMSPriority(1);
			queueSender.send(m, DeliveryMode.NON_PERSISTENT, m.getJMSPriority(), 0);

		}
		else {
			
			Message m = topicSession.createObjectMessage(obj);
			// Uses the publisher's default delivery mode, priority and time-to-live.
			topicPublisher.publish(m);
		}
	}

	public void closeProtocolJMSSenderConnection() throws JMSException {

		// Producer, then session, then connection are closed: the reverse of the order they were
		// created.
		if (model.equalsIgnoreCase("queue")) {
			
			queueSender.close();
			queueSession.close();
			queueConnection.close();
			
		}
		else {
			
			topicPublisher.close();
			topicSession.close();
			topicConnection.close();
			
		}

	}

}
