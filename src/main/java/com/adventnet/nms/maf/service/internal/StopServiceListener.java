package com.adventnet.nms.maf.service.internal;

import com.adventnet.nms.maf.MafException;

/**
 *
 * <body>
 * A StopServiceListener is designed to register itself/ be registered for a callback </body>
 *
 */
public interface StopServiceListener {
    
    /** When the server is being shutdown or stopped, this
     * class is invoked so that system resources can be closed
     * more gracefully.
     */
    public void close() throws MafException;

    /**
     * TopicNotificationListener returns its notification source name from this.
     */
    public String toString();
}
