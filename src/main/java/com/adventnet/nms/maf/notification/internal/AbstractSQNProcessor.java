/*
 * Receives JMS ObjectMessages whose payload is a List of ViewNotificationInfo objects and hands
 * each element, in list order, to the subclass's processNotification. Any exception thrown while
 * casting, unpacking or processing is logged at SEVERE and not rethrown to the JMS provider.
 */
package com.adventnet.nms.maf.notification.internal;

import com.adventnet.ds.notification.ViewNotificationInfo;
import com.adventnet.nms.maf.MafException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * AbstractSQNProcessor
 * This is base class for processing the Notifications from SQNS.
 *
 */
public abstract class AbstractSQNProcessor implements MessageListener {

    protected Logger logger = null;

    public AbstractSQNProcessor() {
        // The logger is named after the concrete subclass, so log output shows which processor
        // handled a message.
        logger = Logger.getLogger(this.getClass().getName());
    }

    public void onMessage(Message message) {
        try {
            ObjectMessage m = (ObjectMessage)message;
            List notificationInfos = (List) m.getObject();
            logger.log(Level.FINER, "NotificationInfos Received from SelectQuery Notification Service: {0}", notificationInfos);
            processNotifications(notificationInfos);
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "AbstractSQNProcessor", "processNotifications", "Exception while processing NotificationInfo ", e);
        }
    }

    private void processNotifications(List notificationInfos) throws MafException {
        //Iterating through all the notifiedQueries and process them seperately.
        int size = notificationInfos.size();
        for(int i = 0; i < size; i++) {
            // An element that is not a ViewNotificationInfo, or a processNotification call that
            // throws, ends the loop; onMessage logs the exception and the remaining elements are
            // not processed.
            ViewNotificationInfo vnInfo = (ViewNotificationInfo) notificationInfos.get(i);
            processNotification(vnInfo);
        }
    }

    public abstract void processNotification(ViewNotificationInfo notificationInfo) throws MafException;
}
