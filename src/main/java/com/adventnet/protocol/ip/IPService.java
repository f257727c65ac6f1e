/*
 * Runs as a managed service whose creation step reads every row of the Command table through the
 * persistence layer obtained from IpUtil and logs the returned data object at FINEST level. Start
 * and stop only log their entry. A file name passed through the management interface is stored in
 * a field.
 */
package com.adventnet.protocol.ip;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.service.ServiceMBeanSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

public class IPService extends ServiceMBeanSupport implements IPServiceMBean {
    
    /**
     * Stays null until setFileName is called; the last value set wins.
     */
    private String cmdFile = null; 
    private Logger logger = Logger.getLogger(IPService.class.getName());
    
    public void createService() throws Exception {
        logger.entering("IPService","createService");
        new InitialContext();
        
        // Fetch all rows of the Command table
        Table tab = new Table("Command");
        SelectQuery query = new SelectQueryImpl(tab);
        // The "*" column name asks for every column of Command, so each row comes back complete.
        Column coln =  new Column("Command","*");
        query.addSelectColumn(coln);
        // Any failure here propagates out of createService as its declared Exception.
        DataObject dobj = IpUtil.getPersistence().get(query);
        logger.log(Level.FINEST, " Dataobject returned for the query {0} is {1}", new Object[] {query,dobj});
        dobj.getRows("Command");
        logger.exiting("IPService","createService");
    }
    
    public void startService() {
        logger.entering("IPService","startService");
    }
    
    public void stopService() {
        logger.entering("IPService","stopService");
    }
    
    public void setFileName(String fileName) {
        logger.entering("IPService","setFileName",fileName);
        cmdFile = fileName;
    }
    
}
