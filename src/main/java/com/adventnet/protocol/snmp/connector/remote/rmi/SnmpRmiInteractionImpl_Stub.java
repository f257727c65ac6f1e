/*
 * Client-side proxy for SnmpRmiInteraction that forwards close and execute through its RemoteRef,
 * passing the reflective Method resolved once when the class loads and the fixed long that
 * RemoteRef.invoke takes as the method hash. Runtime and remote exceptions reach the caller
 * unchanged, while any other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;

public final class SnmpRmiInteractionImpl_Stub extends java.rmi.server.RemoteStub implements SnmpRmiInteraction, java.rmi.Remote
{
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method closeMethod;
    private static java.lang.reflect.Method executeMethod;

    static Class rmiInteractionClass;
    static Class interactionSpecClass;
    static Class recordClass;
    
    static {
	try {
	    closeMethod = (rmiInteractionClass != null ? rmiInteractionClass : (rmiInteractionClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiInteraction"))).getMethod("close", new java.lang.Class[] {});
	    // execute is looked up with exactly SnmpInteractionSpec and SnmpRecord as its parameter
	    // types; if no such method exists, class initialization fails with NoSuchMethodError.
	    executeMethod = (rmiInteractionClass != null ? rmiInteractionClass : (rmiInteractionClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiInteraction"))).getMethod("execute", new java.lang.Class[] {interactionSpecClass != null ? interactionSpecClass : (interactionSpecClass = loadClass("com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec")), recordClass != null ? recordClass : (recordClass = loadClass("com.adventnet.protocol.snmp.connector.cci.SnmpRecord"))});
	} catch (java.lang.NoSuchMethodException e) {
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
    
    public SnmpRmiInteractionImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    static java.lang.Class loadClass(String className) {
	try {
	    return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiInteraction
    public void close() throws java.rmi.RemoteException {
	try
	{
	    // close takes no arguments, so null is passed for the argument array.
	    ref.invoke(this,closeMethod,null,-4742752445160157748L);
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiInteraction
    public SnmpRmiResponseRecord execute(SnmpInteractionSpec spec, SnmpRecord record) throws java.rmi.RemoteException {
	try {
	    // The spec and record are sent in parameter order, and the result is cast to
	    // SnmpRmiResponseRecord.
	    Object result = ref.invoke(this,
		    executeMethod,
		    new java.lang.Object[]{spec,record},
		    -4471365237670916233L);
	    return ((SnmpRmiResponseRecord)result);
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
}
