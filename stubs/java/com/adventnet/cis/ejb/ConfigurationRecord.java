/* Stand-in for the configuration-record session bean's remote interface (JNDI "ConfigurationRecord"). */
package com.adventnet.cis.ejb;

import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.DataObject;
import java.rmi.RemoteException;
import javax.ejb.EJBObject;

public interface ConfigurationRecord extends EJBObject {
    DataObject addRecord(SegmentationParameters segmentation, DataObject record) throws CISException, RemoteException;
}
