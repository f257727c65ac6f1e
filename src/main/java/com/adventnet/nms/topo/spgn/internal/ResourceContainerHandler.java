/*
 * Keeps a topology tree in step with resource containment changes by listening on the data model
 * JMS topic. start builds a single instance, which subscribes only to messages whose "tables"
 * property names ResourceContainer or ResourceContainee, and gets a remote tree manager. onMessage
 * adds each container row as a root node unless that resource is already a containee of the same
 * container. It adds each containee row as a child under its PARENTID. stop closes the subscriber
 * and the session of that instance.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.adventnet.tree.DefaultHierarchyNode;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.manager.ejb.TreeManagerRemote;
import com.adventnet.tree.manager.ejb.TreeManagerRemoteHome;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

public class ResourceContainerHandler implements MessageListener
{
    private String className = ResourceContainerHandler.class.getName();
    private Logger logger = Logger.getLogger(className);
    private String dmt = "topic/DataModelTopic";

    private TreeManagerRemote treeManager = null;

    private TopicSession session = null;
    private TopicSubscriber subscriber = null;

    /**
     * The started flag makes repeated start calls create only one subscriber. rch keeps the
     * instance so that stop can close it.
     */
    private static boolean started = false;

    private static ResourceContainerHandler rch = null;

    private ResourceContainerHandler()
        throws Exception
    {
        initializeSession();
    }

    /**
     * If the constructor throws, started stays false, so a later start tries again.
     */
    public static void start()
        throws Exception
    {
        if(!started) {
            rch = new ResourceContainerHandler();
            started = true;
        }
    }

    public static void stop()
        throws Exception
    {
        if(started) {
            rch.cleanup();
            started = false;
        }
    }

    private void cleanup()
        throws Exception
    {
        subscriber.close();
        session.close();
    }

    private void initializeSession()
        throws Exception
    {
        logger.entering(className,"initializeSession");
        InitialContext ic = new InitialContext();
        Topic topic = (Topic) ic.lookup(dmt);
        TopicConnectionFactory fact = (TopicConnectionFactory) ic.lookup("NotificationConnectionFactory");
        TopicConnection connection = fact.createTopicConnection();
        // The connection is started before the listener is registered, so messages flow as soon as
        // setMessageListener runs.
        connection.start();
        session = connection.createTopicSession(false,TopicSession.AUTO_ACKNOWLEDGE);
        // A JMS message selector: the LIKE patterns match "tables" values that contain either
        // table name in angle brackets, and nothing else reaches onMessage.
        String criteria = "tables like '%<ResourceContainee>%' or tables like '%<ResourceContainer>%'";
        subscriber = session.createSubscriber(topic,criteria,false);
        subscriber.setMessageListener(this);
        logger.log(Level.FINEST,"MessageListener for ResourceContainment registered with criteria {0}",criteria);
        TreeManagerRemoteHome tmrh = (TreeManagerRemoteHome)ic.lookup("TopoTreeManager");
        treeManager = tmrh.create();
        logger.exiting(className,"initializeSession");
    }

    /**
     * Both table checks run on their own, so a message that lists both tables adds container roots
     * first and containee children second. Any exception is logged as severe and not rethrown.
     */
    public void onMessage(Message message)
    {
        try{
            String tables = message.getStringProperty("tables");
            if( tables == null) return;
            OperationInfo info = (OperationInfo)((ObjectMessage)message).getObject();
            DataObject doo = info.getDataObject();
            if(tables.indexOf("ResourceContainer") != -1) {
                Iterator iter = doo.getRows("ResourceContainer");
                while(iter.hasNext()) {
                    Row rcr = (Row)iter.next();
                    // The tree is chosen by container name. The node inside it is keyed by the
                    // resource's RESOURCEID.
                    Row treeIDentifier = new Row("BaseTopoTreeNode");
                    treeIDentifier.set("CONTAINERNAME",rcr.get("CONTAINERNAME"));
                    HierarchyNode hn = new DefaultHierarchyNode();
                    Row key = new Row("Resources");
                    key.set("RESOURCEID",rcr.get("RESOURCEID"));
                    hn.setKey(key);
                    // add the container as a root node only if it is not already a containee in this container
                    SelectQuery sq = new SelectQueryImpl(new Table("ResourceContainee"));
                    sq.addSelectColumn(new Column("ResourceContainee","RESOURCEID"));
                    Criteria cr = new Criteria( new Column("ResourceContainee","RESOURCEID"),rcr.get("RESOURCEID"),0);
                    cr = cr.and(new Criteria( new Column("ResourceContainee","CONTAINERNAME"),rcr.get("CONTAINERNAME"),0));
                    sq.setCriteria(cr);
                    DataObject checker = DataAccess.get(sq);
                    // The result has no ResourceContainee table when nothing matched. For example,
                    // resource 5 that is already a containee of container X is skipped here and is
                    // placed by the containee loop instead.
                    if(!checker.containsTable("ResourceContainee")) {
                        // Each node gets the whole message DataObject, not just its own row.
                        hn.setDataObject(doo);
                        treeManager.addNode(treeIDentifier,hn);
                    }
                }
            }
            if(tables.indexOf("ResourceContainee") != -1) {
                Iterator iter = doo.getRows("ResourceContainee");
                while(iter.hasNext()) {
                    Row rcr = (Row)iter.next();
                    Row treeIDentifier = new Row("BaseTopoTreeNode");
                    treeIDentifier.set("CONTAINERNAME",rcr.get("CONTAINERNAME"));
                    HierarchyNode hn = new DefaultHierarchyNode();
                    Row key = new Row("Resources");
                    key.set("RESOURCEID",rcr.get("RESOURCEID"));
                    hn.setKey(key);
                    // The PARENTID value becomes the parent key, which places the node under that
                    // resource in the container's tree.
                    Row pkey = new Row("Resources");
                    pkey.set("RESOURCEID",rcr.get("PARENTID"));
                    hn.setParentKey(pkey);
                    hn.setDataObject(doo);
                    treeManager.addNode(treeIDentifier,hn);
                }
            }
        } catch(Exception e) {
            logger.logp(Level.SEVERE,className,"onMessage",e.getMessage(),e);
        }
    }
}
