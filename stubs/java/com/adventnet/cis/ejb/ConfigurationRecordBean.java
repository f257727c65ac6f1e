/*
 * Stand-in for the configuration-record session bean (deployed by host.Server under
 * "ConfigurationRecord"): records are rows in the persistence tables; each change is published
 * as a CISNotificationObject on topic/CISTopic with the String property CR_TYPE (the record's first table).
 */
package com.adventnet.cis.ejb;

import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.CISNotificationObject;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ConfigurationRecordBean {
    private static final Logger LOG = Logger.getLogger(ConfigurationRecordBean.class.getName());

    public void ejbCreate() {
    }

    public DataObject addRecord(SegmentationParameters segmentation, DataObject record) throws CISException {
        try {
            DataObject added = DataAccess.add(record);
            publish(added, (byte) 0, segmentation);
            return added;
        } catch (DataAccessException e) {
            throw new CISException("cannot add the record", e);
        }
    }

    /** The rows of the key row's table that have its values. */
    public DataObject getRecord(SegmentationParameters segmentation, Row key) throws CISException {
        try {
            return DataAccess.get(key.getTableName(), key);
        } catch (DataAccessException e) {
            throw new CISException("cannot read the record of " + key.getTableName(), e);
        }
    }

    public DataObject getRecord(SegmentationParameters segmentation, SelectQuery query) throws CISException {
        try {
            return DataAccess.get(query);
        } catch (DataAccessException e) {
            throw new CISException("cannot read the record", e);
        }
    }

    /** Deletes the rows of the key row's table that have its values (their dependent rows go by the schema's cascade). */
    public void deleteRecord(SegmentationParameters segmentation, Row key) throws CISException {
        try {
            DataObject deleted = DataAccess.get(key.getTableName(), key);
            DataAccess.delete(key);
            publish(deleted, (byte) 2, segmentation);
        } catch (DataAccessException e) {
            throw new CISException("cannot delete the record of " + key.getTableName(), e);
        }
    }

    static void publish(DataObject record, byte cause, SegmentationParameters segmentation) {
        List tables = record.getTableNames();
        try {
            InitialContext ctx = new InitialContext();
            TopicConnectionFactory factory = (TopicConnectionFactory) ctx.lookup("java:/ConnectionFactory");
            Topic topic = (Topic) ctx.lookup("topic/CISTopic");
            TopicConnection connection = factory.createTopicConnection();
            try {
                TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                ObjectMessage message = session.createObjectMessage(new CISNotificationObject(record, cause,
                        segmentation == null ? null : segmentation.getOwnerModuleName()));
                message.setStringProperty("CR_TYPE", tables.isEmpty() ? "" : (String) tables.get(0));
                session.createPublisher(topic).publish(message);
            } finally {
                connection.close();
            }
        } catch (NamingException e) {
            LOG.log(Level.FINE, "no CIS topic bound; notice not sent", e);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "CIS notice not sent", e);
        }
    }
}
