/*
 * Client-side RMI proxy for SnmpRmiListener: each method packs its single argument into an Object
 * array and sends it through the RemoteRef with a reflected Method and a fixed long constant. The
 * Method objects are looked up once when the class loads, and a checked exception other than
 * RemoteException comes back wrapped in UnexpectedException.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.connector.cci.InteractionEvent;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class SnmpRmiListenerImpl_Stub extends RemoteStub
        implements SnmpRmiListener
{
    private static final long serialVersionUID = 2;
    
    private static Method $method_callback_0;
    private static Method $method_debugPrint_1;
    
    /**
     * Lazily filled Class caches; each lookup below checks for null first, so classForName runs at
     * most once per class.
     */
    static Class listenerClass;
    static Class eventClass;
    static Class stringClass;
    
    static {
        try {
            // Both lookups must find the exact SnmpRmiListener signatures; a missing method
            // becomes NoSuchMethodError and class initialization fails.
            $method_callback_0 = (listenerClass != null ? listenerClass : (listenerClass = classForName("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiListener"))).getMethod("callback", new Class[] { (eventClass != null ? eventClass : (eventClass = classForName("com.adventnet.protocol.connector.cci.InteractionEvent"))) });
            $method_debugPrint_1 = (listenerClass != null ? listenerClass : (listenerClass = classForName("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiListener"))).getMethod("debugPrint", new Class[] { (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) });
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    // constructors
    public SnmpRmiListenerImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of callback(InteractionEvent)
    public void callback(InteractionEvent $param_InteractionEvent_1)
    		throws RemoteException
    {
    		try {
    		    // The long constant is the method hash argument RemoteRef.invoke takes; the
    		    // returned value is ignored because callback is void.
    		    ref.invoke(this, $method_callback_0, new Object[] { $param_InteractionEvent_1 }, -4150645831349223756L);
    		} catch (RuntimeException e) {
    			throw e;
    		} catch (RemoteException e) {
    			throw e;
    		} catch (Exception e) {
    			throw new UnexpectedException("undeclared checked exception", e);
    		}
    }
    
    // static method for class resolution
    static Class classForName(String className)
    {
        try {
            // A missing class is rethrown as NoClassDefFoundError, an Error, so it is not caught
            // by the static block's NoSuchMethodException handler.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // implementation of debugPrint(String)
    public void debugPrint(String $param_String_2) throws RemoteException
    {
        try {
            // Same pattern as callback, with its own constant for debugPrint.
            ref.invoke(this, $method_debugPrint_1, new Object[] { $param_String_2 }, 5760387093897376139L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
