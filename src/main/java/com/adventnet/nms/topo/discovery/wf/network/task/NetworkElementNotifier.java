/*
 * Listens for the end of a network-element discovery workflow and saves the discovered element to
 * the topology store. It then announces the result on a JMS topic. notifyListener first calls
 * notifyObserver, which reads the discovery context from the workflow's object store, and either
 * updates the existing element (rediscovery) or adds a new one. The saved DataObject is sent
 * through publishMessage with a cause code and the job id. After that, whether or not that step
 * failed, notifyListener marks the job's workflow as completed.
 */
package com.adventnet.nms.topo.discovery.wf.network.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.JobStatusUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

public class NetworkElementNotifier implements WorkFlowResultListener {
    private Logger logger = Logger.getLogger(NetworkElementNotifier.class.getName());
    /**
     * Set by the constructor and cleared in notifyListener's finally block once the observer has
     * run.
     */
    private WorkEngine we = null;
    /**
     * Cause codes sent as the "cause" int property; notifyObserver chooses TOPO_ADD for a new
     * element and TOPO_UPDATE for a rediscovered one.
     */
    public static final int TOPO_ADD = 1;
    public static final int TOPO_UPDATE = 2;
    public static final int NETWORKELEMENT_DOWN = 3;
    private static String topicName = "topic/TopoNotificationTopic";

    public NetworkElementNotifier(WorkEngine we) {
        this.we = we;
    }

    /**
     * Two separate try blocks, so a failure while saving or publishing is only logged and does not
     * stop the job from being marked completed.
     */
    public void notifyListener(WorkFlowEvent evt) {
        WorkFlowMessage msg = evt.getWorkFlowMessage();
        try {
            notifyObserver(msg);
        } catch (Exception e) {
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", e.getMessage(), e);
        } finally {
            we = null;
        }
        try {
            ObjectStore store = msg.getObjectStore();
            // With no JOBID in the store, the job status is left untouched.
            Long jobid = (Long)store.getObject("JOBID");
            if (jobid != null) {
                JobStatusUtil.workflowCompleted(jobid);
            }
        } catch (Exception e) {
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", e.getMessage(), e);
        }
    }

    /**
     * Opens a fresh connection, session and publisher on every call. A null dobj sends a message
     * with no body, and a null jobid leaves out the JOBID property.
     */
    public static void publishMessage(Serializable dobj, int cause,  Long jobid) throws Exception {
        InitialContext ic = new InitialContext();
        //Lookup the Topic Connection Factory.
        TopicConnectionFactory tcf = (TopicConnectionFactory) ic.lookup("java:/JmsXA");
        //Lookup the Topic where we need to publish.
        Topic topic = (Topic) ic.lookup( topicName );

        // declare the variables 
        TopicConnection tconnection = null;
        TopicSession tsession = null;
        TopicPublisher publisher = null;
        ObjectMessage message = null;
        tconnection = tcf.createTopicConnection();
        // The session is transacted, so JMS ignores the acknowledge mode passed here.
        tsession = tconnection.createTopicSession(true, TopicSession.AUTO_ACKNOWLEDGE);
        publisher = tsession.createPublisher(topic);
        message = tsession.createObjectMessage();
        message.setIntProperty("cause", cause);
        if ( dobj != null ) {
            message.setObject(dobj);
        }
        if ( jobid != null ) {
            message.setLongProperty("JOBID", jobid);
        }
        publisher.publish(message);
        // The session is transacted: the message goes out when it commits.
        tsession.commit();
        //Close all the connections.
        tsession.close();
        publisher.close();
        tconnection.close();
    }

    /**
     * Returns quietly, with nothing saved or published, when the message, the discovery context or
     * its NETWORKELEMENTID is missing. Any failure after that is logged with the context row and
     * rethrown wrapped in a TopoException.
     */
    public void notifyObserver(WorkFlowMessage ctxt) throws TopoException {
        if (ctxt == null) {
            return;
        }
        Row neCtxtRow = null;
        try {
            ObjectStore store = ctxt.getObjectStore();
            Long jobid = (Long)store.getObject("JOBID");
            NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
            if (neCtxt == null) {
                return;
            }
            DataObject discDO = neCtxt.getDiscoveredDO();
            Object neID = neCtxt.getNEContext().get("NETWORKELEMENTID");
            if(neID == null) {
                return;
            }
            neCtxtRow = neCtxt.getNEContext();
            if(neCtxt.isRediscovery()) {
                // Builds a key row from the element id and uses it to load the NEContext already
                // stored for this element.
                Row neCtxtPK = new Row("NEContext");
                neCtxtPK.set("NETWORKELEMENTID",neCtxtRow.get("NETWORKELEMENTID"));
                DataObject neCtxtDao = DiscoveryUtil.getPersistence().get("NEContext",neCtxtPK);
                // Overwrites the stored context with the rediscovered values, then merges in the
                // newly discovered rows, so one updateResource call saves both.
                neCtxtDao.updateRow(neCtxtRow);
                neCtxtDao.merge(discDO);
                neCtxtDao.getRows("ResourceConnection");
                DataObject updatedDO = DiscoveryUtil.getTopoAPI().updateResource(neCtxtDao);
                logger.log(Level.FINEST,"Updating discovered DataObject {0}",updatedDO);
                publishMessage(updatedDO, TOPO_UPDATE, jobid);
            } else {
                // For a new element, the context row joins the discovered rows so that addResource
                // stores them together.
                discDO.addRow(neCtxtRow);
                DataObject discoveredDO = DiscoveryUtil.getTopoAPI().addResource(discDO);
                logger.log(Level.FINEST,"Adding discovered DataObject {0}",discoveredDO);
                publishMessage(discoveredDO, TOPO_ADD, jobid);
            }
            // Puts the context back in the object store under the same key that was read above.
            store.addObject("NetworkElementDiscoveryContext",neCtxt);
            return;
        } catch(DataAccessException e) {
            // str stays null when the failure happens before the context row is read. Every
            // handler logs under the method name notifyListener.
            String str = null;
            if(neCtxtRow != null) {
                str = neCtxtRow.toString();
            }
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", str, e);
            throw new TopoException(e.getMessage(),e);
        } catch(RemoteException e) {
            String str = null;
            if(neCtxtRow != null) {
                str = neCtxtRow.toString();
            }
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", str, e);
            throw new TopoException(e.getMessage(),e);
        } catch(JMSException jmsex) {
            String str = null;
            if(neCtxtRow != null) {
                str = neCtxtRow.toString();
            }
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", str, jmsex);
            throw new TopoException(jmsex.getMessage(),jmsex);
        } catch(Exception sys) {
            String str = null;
            if(neCtxtRow != null) {
                str = neCtxtRow.toString();
            }
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", str, sys);
            throw new TopoException(sys.getMessage(),sys);
        }
    }
}
