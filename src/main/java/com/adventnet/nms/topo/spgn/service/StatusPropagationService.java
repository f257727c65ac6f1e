package com.adventnet.nms.topo.spgn.service;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.nms.topo.ejb.TopoRemoteHome;
import com.adventnet.nms.topo.spgn.internal.ResourceContainerHandler;
import com.adventnet.nms.topo.spgn.internal.StatusPropagationHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.service.ServiceMBeanSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Topology Service which subscribes to the SP Topic for the Status Changed. 
 * Gets back the proper Status objects from this message and propagates the 
 * Status Change through the appropriate Topology Resources
 */
public class StatusPropagationService extends ServiceMBeanSupport implements StatusPropagationServiceMBean,MessageListener {
	
	private Logger                	logger 	= Logger.getLogger(StatusPropagationService.class.getName());				
	private TopoRemote   			discAPI	= null;
	private InitialContext 			ctx	= null;
	private String                	spTopicName = "topic/SPTopic";
	private String                	mode = "SYNC;";
	private TopicSession          	session = null;
	private TopicSubscriber       	subscriber = null;
    
    /** Default Constructor */
    public StatusPropagationService() throws Exception{
		ctx = new InitialContext();
	}
        
    /**
     * Returns the Name of the Service.
     * 
     * @return string denoting the service name
     */
    public String getName() {
    	return "StatusPropagationService";
    }
    /** Creates the Service */
    public void createService() {
    }
        
    /** Starts the Service */
    public void startService() {
    	try {
    		TopoRemoteHome discHome = (TopoRemoteHome)ctx.lookup("Topo");
    		discAPI = discHome.create();
    		
    		initJMSConnection();
    		
			ResourceContainerHandler.start();
		} catch(Exception e) {
			logger.logp(Level.WARNING,"StatusPropagationService","startService",e.getMessage(),e);
		}
    }
        
    /**
     * Closes the subscriber to the SPTopic and the session
     */
    public void stopService() {
    	try {
			subscriber.close();
			session.close();
			discAPI = null;
    	} catch(Exception e) {
    		logger.logp(Level.WARNING,"StatusPropagationService","stopService",e.getMessage(),e);
    	}
    }		
	
    private void initJMSConnection() throws JMSException,NamingException {
    	Topic topic = (Topic)ctx.lookup(spTopicName);
       	TopicConnectionFactory fact = (TopicConnectionFactory)ctx.lookup("java:/ConnectionFactory"); 

       	TopicConnection connection = fact.createTopicConnection();
    	session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
    	subscriber = session.createSubscriber(topic,mode,false);
    	subscriber.setMessageListener(this);
    	connection.start();
    }

	/**
     * Callback for messages from the subscribed JMS Topic. Gets the DataObject
     * from an object message and passes it on to the handleSP.
     */
	public void onMessage(Message msgArg) {
		logger.entering("StatusPropagationService","onMessage");
		try {
			if(msgArg instanceof ObjectMessage) {
				ObjectMessage objectMessage = (ObjectMessage)msgArg; 
				DataObject dao = (DataObject)objectMessage.getObject();
				logger.log(Level.FINEST,"Status Information obtained in StatusPropagationService is {0}",dao);
				StatusPropagationHandler.handleSP(dao);
			} else {
				logger.log(Level.FINEST, "Not obtained an Object Message "); 
			}
		} catch (javax.jms.JMSException je) {
			logger.logp(Level.SEVERE,"StatusPropagationService","onMessage",je.getMessage(), je);
		} catch(TopoException je) {
			logger.logp(Level.SEVERE,"StatusPropagationService","onMessage",je.getMessage(), je);
		} catch(Exception je) {
			logger.logp(Level.SEVERE,"StatusPropagationService","onMessage",je.getMessage(), je);
		} finally {
			logger.exiting("StatusPropagationService","onMessage");
		}
	}
	
	/**
	 * Set the Propagation Mode, used as the message selector when subscribing.
	 */
	public void setPropagationMode(String mode) {
    	this.mode = mode;
    }
}
