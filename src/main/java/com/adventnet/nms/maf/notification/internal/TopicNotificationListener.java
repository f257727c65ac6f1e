package com.adventnet.nms.maf.notification.internal;

import com.adventnet.nms.maf.MafException;
import com.adventnet.nms.maf.service.internal.MafService;
import com.adventnet.nms.maf.service.internal.StopServiceListener;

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

/**
 * Configurable JMS topic subscriber. The setters take effect only at the next start(). Each
 * instance registers with MafService when constructed, so close() is called when the service
 * stops.
 */
public class TopicNotificationListener implements StopServiceListener {

    /** Holds the JMS TopicConnection*/
    private TopicConnection topicConnection;

    /** Holds the JMS TopicSession*/
    private TopicSession topicSession;

    /** Holds the JMS TopicSubscriber*/
    private TopicSubscriber topicSubscriber;

    private String topicConnectionFactoryName = null;

    private String notificationSourceName = null;

    private boolean transacted = false;

    private int acknowledgeMode = Session.AUTO_ACKNOWLEDGE;

    private String messageSelector = null;

    /**
     * Defaults to true, so the selector gets the "SYNC; " prefix unless setSyncMode(false) is
     * called.
     */
    private boolean syncMode = true;

    private boolean noLocal = false;

    private MessageListener messageListener = null;

    private java.util.logging.Logger logger = java.util.logging.Logger.getLogger(this.getClass().getName());

    /** Default constructor with the defult JMS ConnectionFactory "NotificationConnectionFactory"*/
    public TopicNotificationListener() {
        // The static registration keeps this instance referenced until removeStopServiceListener
        // is called.
        topicConnectionFactoryName = "NotificationConnectionFactory";
        MafService.addStopServiceListener(this);
    }

    /** Constructs the TopicNotificationListener with the JMS Topic Connection factory name passed.
     *
     * @param topicConnectionFactoryName
     */
    public TopicNotificationListener(String topicConnectionFactoryName) {
        this.topicConnectionFactoryName = topicConnectionFactoryName;
        MafService.addStopServiceListener(this);
    }

    /** Starts the Notification Listener with the notificationSource and messageListener.
     *
     * @throws MafException
     */
    public void start() throws MafException {
        try {
            InitialContext ctx = new InitialContext();
            // The JNDI name is "topic/" plus the source name, so source "Alerts" gives
            // "topic/Alerts". A null source gives "topic/null".
            Topic topic = (Topic)ctx.lookup("topic/"+notificationSourceName);
            TopicConnectionFactory fact = (TopicConnectionFactory)ctx.lookup(topicConnectionFactoryName);
            topicConnection = fact.createTopicConnection();
            // transacted and acknowledgeMode come from the setters and default to false and
            // AUTO_ACKNOWLEDGE.
            topicSession = topicConnection.createTopicSession(transacted, acknowledgeMode);
            if(syncMode) {
                // If no selector was set, string concatenation turns this into "SYNC; null".
                topicSubscriber = topicSession.createSubscriber(topic, "SYNC; "+messageSelector, noLocal);
            }
            else {
                // A null selector here means the subscriber receives every message on the topic.
                topicSubscriber = topicSession.createSubscriber(topic, messageSelector, noLocal);
            }
            topicSubscriber.setMessageListener(messageListener);
        }
        catch(JMSException e) {
            throw new MafException(e.getMessage(), e);
        }
        catch(NamingException e) {
            throw new MafException(e.getMessage(), e);
        }
    }

    /** Sets the Notification Source Name (Category).
     *
     * @param lookupStr
     */
    public void setNotificationSourceName(String lookupStr) {
        notificationSourceName = lookupStr;
    }

    /** Set the JMS Connection transacted value.
     *
     * @param transacted
     */
    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }

    /** Sets the JMS Session Acknowledge Mode.
     *
     * @param ackMode
     */
    public void setAcknowledgeMode(int ackMode) {
        acknowledgeMode = ackMode;
    }

    public void setSyncMode(boolean syncMode) {
        this.syncMode = syncMode;
    }

    /** Sets the Message Selector for registered JMS Topic.
     *
     * @param messageSelector
     */
    public void setMessageSelector(String messageSelector) {
        this.messageSelector = messageSelector;
    }

    /** Set the JMS Connection noLocal value.
     *
     * @param noLocal
     */
    public void setNoLocal(boolean noLocal) {
            this.noLocal = noLocal;
    }

    /** Set the MessageListener.
     *
     * @param ml
     */
    public void setMessageListener(MessageListener ml){
        messageListener = ml;
    }

    /** Closes the topic subscriber, if one was created.
     *
     * @throws MafException
     */
    public void close() throws MafException {
        try {
            // Does nothing if start() never created a subscriber.
            if( topicSubscriber  != null)topicSubscriber.close();
        }
        catch(JMSException e) {
            throw new MafException(e.getMessage(), e);
        }
    }

    public String toString() {
        return "TopicNotificationListener: "+notificationSourceName;
    }
}
