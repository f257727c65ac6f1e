package com.adventnet.protocol.connector.spi;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import javax.resource.spi.ManagedConnection;

/**
 * The pool of managed connections: each connection has an MCHolder that keeps its state, and one
 * timer runs the holders' idle timeouts. Callers lock the pool around each use.
 *
 * A holder is scheduled each time its connection goes idle; the timer runs it through a new task
 * every time (a TimerTask cannot be scheduled twice), and the pending timeout of a holder is
 * cancelled when it is scheduled again or its connection leaves the pool.
 */
class JCAMCPool
{
    private final Map holders = new LinkedHashMap();
    private final Map pending = new HashMap();
    private final Timer timer = new Timer("JCAMCPool idle timeout", true);

    JCAMCPool()
    {
    }

    /** The pooled connections. */
    Set getSet()
    {
        return holders.keySet();
    }

    void addToPool(ManagedConnection mc)
    {
        holders.put(mc, new MCHolder(mc, this));
    }

    void changeMCState(ManagedConnection mc, int event)
    {
        MCHolder holder = (MCHolder) holders.get(mc);
        if (holder != null)
        {
            holder.changeMCState(event);
        }
    }

    void remove(ManagedConnection mc)
    {
        MCHolder holder = (MCHolder) holders.remove(mc);
        if (holder != null)
        {
            cancel(holder);
        }
    }

    void closeAllConnections()
    {
        Object[] mcs = holders.keySet().toArray();
        for (int i = 0; i < mcs.length; i++)
        {
            changeMCState((ManagedConnection) mcs[i], MCHolder.CONNECTION_ERROR);
        }
    }

    /** Runs the holder at the given time, unless it is scheduled again or removed before. */
    void schedule(final TimerTask holder, Date time)
    {
        cancel(holder);
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                synchronized (JCAMCPool.this)
                {
                    pending.remove(holder);
                }
                try
                {
                    holder.run();
                }
                catch (RuntimeException e)
                {
                    // a holder closed meanwhile; the timer goes on for the others
                }
            }
        };
        synchronized (this)
        {
            pending.put(holder, task);
        }
        timer.schedule(task, time);
    }

    private synchronized void cancel(TimerTask holder)
    {
        TimerTask task = (TimerTask) pending.remove(holder);
        if (task != null)
        {
            task.cancel();
        }
    }
}
