/*
 * Connects a JMS MessageListener to the select-query notification service. startListen looks up
 * the service by JNDI and subscribes the listener to a notification topic, filtered to messages
 * carrying this instance's listener ID. addSQToTheListener, removeSQFromTheListener and
 * getSelectQueryFromSQNS then register, drop and fetch select queries under that same ID. The
 * syncMode flag picks the sync or async JNDI names for both the service and the topic. startListen
 * must run before the other methods, because they use the service reference and subscriber it
 * sets.
 */
package com.adventnet.nms.maf.notification.internal;

import com.adventnet.ds.notification.NotificationServiceException;
import com.adventnet.ds.notification.SelectQueryNotification;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.nms.maf.MafException;

import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SQNListener {

    //Holds the TopicSubscriber for receiving SQNS Notifications.
    private TopicSubscriber subscriber = null;

    //Holds the SQNS Session Bean Ref.
    private SelectQueryNotification sqns = null;

    private MessageListener messageListener = null;

    private String messageListenerId = null;

    private Logger logger = null;

    private boolean syncMode = false;

    public SQNListener(MessageListener messageListener, String messageListenerId, boolean syncMode) {
        logger = Logger.getLogger(this.getClass().getName());
        this.messageListener = messageListener;
        this.messageListenerId = messageListenerId;
        this.syncMode = syncMode;
    }

    public void startListen() throws MafException {
        try {
            InitialContext initial = new InitialContext();
            String jndiName = syncMode?"syncselectquerynotification":"selectquerynotification";
            sqns = (SelectQueryNotification) initial.lookup(jndiName);
            registerForSelectQueryNotifications();
        } catch (NamingException e) {
            throw new MafException(e.getMessage(), e);
        }
    }

    public void stopListen() throws MafException {
        try {
            // Unregisters this listener ID from the service first, then closes the subscriber.
            sqns.unRegister(messageListenerId);
            subscriber.close();
        } catch (JMSException e) {
            throw new MafException(e.getMessage(), e);
        }
    }

    private void registerForSelectQueryNotifications() throws MafException {
        InitialContext ic = null;
        try {
            ic = new InitialContext();
            String topicName = syncMode?"topic/SyncViewDataNotificationTopic":"topic/ViewDataNotificationTopic";
            Topic topic = (Topic)ic.lookup(topicName);
            TopicConnectionFactory fact = (TopicConnectionFactory)ic.lookup("NotificationConnectionFactory");
            TopicConnection connection = fact.createTopicConnection();
            // Starting the connection enables message delivery; without it the listener set below
            // would receive nothing.
            connection.start();
            TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            // Restricts delivery to messages whose MessageListenerID property equals this
            // instance's ID, e.g. ID abc gives MessageListenerID = 'abc'; in sync mode the string
            // is prefixed with SYNC;.
            String messageListenerStr = syncMode? "SYNC;MessageListenerID = '"+messageListenerId+"'":"MessageListenerID = '"+messageListenerId+"'";
            subscriber = session.createSubscriber(topic, messageListenerStr, false);
            subscriber.setMessageListener(messageListener);
        } catch (NamingException e) {
            throw new MafException(e.getMessage(), e);
        } catch (javax.jms.JMSException e) {
            throw new MafException(e.getMessage(), e);
        }
    }

    public void addSQToTheListener(String sqid, SelectQuery sq) throws MafException {
        try {
            // The query is registered under sqid and tied to this listener's ID, the same ID the
            // subscriber's selector filters on.
            sqns.registerForNotification(sqid, sq, messageListenerId);
        } catch (NotificationServiceException e) {
            throw new MafException(e.getMessage(), e);
        }
    }

    public void removeSQFromTheListener(String sqid) {
        // Only the query registered under this sqid for this listener ID is removed; the
        // subscription stays open.
        sqns.unRegister(sqid, messageListenerId);
    }

    public SelectQuery getSelectQueryFromSQNS(String sqid) {
        SelectQuery sq = sqns.getSelectQuery(sqid, messageListenerId);
        return sq;
    }

}
