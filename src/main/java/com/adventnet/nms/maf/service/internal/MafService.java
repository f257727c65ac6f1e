/*
 * Runs the management actions framework as a service MBean. createService adds a
 * ManagementActionsServiceProvider to the provider list, startService starts it, and stopService
 * closes it and then calls every registered StopServiceListener in reverse registration order.
 * createService must run before startService and stopService, which read the provider at index 0.
 * testNetworkMS is a management operation that flips the MANAGED flag of one resource.
 */
package com.adventnet.nms.maf.service.internal;

import com.adventnet.nms.maf.MafException;
import com.adventnet.nms.maf.internal.ManagementActionsServiceProvider;
import com.adventnet.persistence.Row;
import com.adventnet.service.ServiceMBeanSupport;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MafService extends ServiceMBeanSupport implements MafServiceMBean {

    private String className = MafService.class.getName();

    private Logger logger = Logger.getLogger(className);

    /**
     * Static, so listeners added through addStopServiceListener from any class are shared and
     * invoked by whichever MafService instance stops.
     */
    private static ArrayList stopListeners = new ArrayList();

    private ArrayList serviceProviders = new ArrayList();

    /**
     * @see com.adventnet.service.ServiceMBeanSupport#createService()
     **/
    public void createService() throws Exception {
        logger.entering(className, "createService");
        serviceProviders.add(new ManagementActionsServiceProvider());
        logger.exiting(className, "createService");
    }

    /**
     * @see com.adventnet.service.ServiceMBeanSupport#startService()
     **/
    public void startService() throws Exception {
        logger.entering(className, "startService");
        try {
            // Index 0 is the provider added in createService; if createService has not run, get
            // throws IndexOutOfBoundsException.
            MafServiceProvider provider = (MafServiceProvider)serviceProviders.get(0);
            provider.start();
            logger.log(Level.FINE,"MafServiceProvider started");
        }
        finally{
            logger.exiting(className, "startService");
        }
    } 

    /**
     * @see com.adventnet.service.ServiceMBeanSupport#stopService()
     **/
    public void stopService() throws Exception {
        logger.entering(className, "stopService");
        try {
            MafServiceProvider provider = (MafServiceProvider)serviceProviders.get(0);
            provider.close();
            logger.log(Level.FINE,"MafServiceProvider closed");
            // Stop listeners run only if the provider closed without throwing; an exception from
            // close skips them.
            invokeStopListeners();
            logger.log(Level.FINE,"Service Listeners closed ");
        }
        finally{ 
            logger.exiting(className, "stopService");
        } 
    }

    /**
     * @see com.adventnet.service.ServiceMBeanSupport#destroyService()
     **/
    public void destroyService() throws Exception {
    }

    private void initialize() {
    }

    public static void addStopServiceListener(StopServiceListener ssl) {
        stopListeners.add(ssl);
    }

    public static void removeStopServiceListener(StopServiceListener ssl) {
        stopListeners.remove(ssl);
    }

    /**
     * Synchronized on this instance, so concurrent stopService calls on the same instance do not
     * run the loop at the same time.
     */
    private synchronized void invokeStopListeners() {

        // The loop walks from the last index down, so the most recently registered listener closes
        // first, e.g. listeners A, B, C close as C, B, A.
        int size = stopListeners.size();
        // Iterating in reverse to callbacks in the opposite order.
        for(int i = size-1; i >= 0; i--) {
            StopServiceListener ssl = null;
            try {
                ssl = (StopServiceListener)stopListeners.get(i);
                // An exception from one listener is logged and the loop continues, so the
                // remaining listeners still get closed.
                ssl.close();
            }
            catch(Exception ex) {
                logger.log(Level.SEVERE,"Exception while invoking StopServiceListener {0}", ssl.getClass().getName());
                logger.log(Level.SEVERE,"", ex);
            }
        }
    }

    /**
     * Toggles MANAGED on the resource's ManagedStateHolder row, read through the IPNetwork
     * personality. Persistence and remote errors are rethrown as MafException.
     */
    public void testNetworkMS(long resourceId) throws MafException{
        try {
            // A Resources row holding only RESOURCEID serves as the key for fetching the
            // resource's data object through the IPNetwork personality.
            Row row = new Row("Resources");
            row.set("RESOURCEID", new Long(resourceId));
            com.adventnet.persistence.DataObject dao = ManagementActionsServiceProvider.getPersistence().getForPersonality("IPNetwork", row);
            Row csRow =  dao.getFirstRow("ManagedStateHolder");
            Boolean bool = (Boolean)csRow.get("MANAGED");
            // Inverts the stored flag: true is written as false and false as true; a null MANAGED
            // value throws NullPointerException on unboxing, which neither catch clause handles.
            if(bool){
                boolean temp = false;
                csRow.set("MANAGED", new Boolean(temp));
            }
            else{
                boolean temp = true;
                csRow.set("MANAGED", new Boolean(temp));
            }
            // The changed row is applied to the data object, which is then written back through
            // the persistence layer.
            dao.updateRow(csRow);
            ManagementActionsServiceProvider.getPersistence().update(dao);
        }
        catch (com.adventnet.persistence.DataAccessException e){
            throw new MafException(e.getMessage(), e);
        }
        catch (java.rmi.RemoteException e){
            throw new MafException(e.getMessage(), e);
        }
    }
}
