/* Stand-in for the configuration-record session bean's remote interface (JNDI "ConfigurationRecord"). */
package com.adventnet.cis.ejb;

import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface ConfigurationRecord extends EJBObject {
    DataObject addRecord(SegmentationParameters segmentation, DataObject record) throws CISException, RemoteException;

    DataObject getRecord(SegmentationParameters segmentation, Row key) throws CISException, RemoteException;

    DataObject getRecord(SegmentationParameters segmentation, SelectQuery query) throws CISException, RemoteException;

    void deleteRecord(SegmentationParameters segmentation, Row key) throws CISException, RemoteException;
}
