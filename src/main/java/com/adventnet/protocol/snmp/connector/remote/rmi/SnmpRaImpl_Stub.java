/*
 * Client-side proxy for SnmpRa: each method forwards its call through the RemoteRef given to the
 * constructor, passing the cached reflective Method, the arguments boxed into an Object array and
 * a fixed long that RemoteRef.invoke takes as the method hash. The static initializer resolves all
 * six Method objects once when the class loads, so any mismatch with SnmpRa fails class
 * initialization instead of the first call. Results are cast back to the declared return types,
 * and every method maps exceptions the same way.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;

public final class SnmpRaImpl_Stub extends java.rmi.server.RemoteStub implements java.rmi.Remote, SnmpRa
{
    /**
     * Declared explicitly so the serialized form's version is fixed instead of computed from the
     * class.
     */
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method closeMethod;
    private static java.lang.reflect.Method createInteractionMethod;
    private static java.lang.reflect.Method getClientIDMethod;
    private static java.lang.reflect.Method getLoadedMibsMethod;
    private static java.lang.reflect.Method getMibElementsMethod;
    private static java.lang.reflect.Method registerForNotificationsMethod;

    /**
     * Class objects cached after their first loadClass, so later lookups in the initializer reuse
     * them.
     */
    static Class snmpRaClass;
    static Class connectionSpecClass;
    static Class stringClass;
    static Class listenerClass;
    
    static {
	try {
	    // SnmpRa is loaded only while its cache field is still null; the parameter types must
	    // match the interface exactly or getMethod throws.
	    closeMethod = (snmpRaClass != null ? snmpRaClass : (snmpRaClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa"))).getMethod("close", new java.lang.Class[] {int.class});
	    createInteractionMethod = (snmpRaClass != null ? snmpRaClass : (snmpRaClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa"))).getMethod("createInteraction", new java.lang.Class[] {connectionSpecClass != null ? connectionSpecClass : (connectionSpecClass = loadClass("com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec")), int.class});
	    getClientIDMethod = (snmpRaClass != null ? snmpRaClass : (snmpRaClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa"))).getMethod("getClientID", new java.lang.Class[] {});
	    getLoadedMibsMethod = (snmpRaClass != null ? snmpRaClass : (snmpRaClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa"))).getMethod("getLoadedMibs", new java.lang.Class[] {});
	    getMibElementsMethod = (snmpRaClass != null ? snmpRaClass : (snmpRaClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa"))).getMethod("getMibElements", new java.lang.Class[] {stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
	    registerForNotificationsMethod = (snmpRaClass != null ? snmpRaClass : (snmpRaClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa"))).getMethod("registerForNotifications", new java.lang.Class[] {listenerClass != null ? listenerClass : (listenerClass = loadClass("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiListener")), int.class});
	} catch (java.lang.NoSuchMethodException e) {
	    // A missing method is rethrown as an Error, which makes class initialization of the stub
	    // fail.
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
    
    public SnmpRaImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be thrown from
     * the static initializer.
     */
    static java.lang.Class loadClass(String className) {
	try {
	    return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa
    public void close(int clientID) throws java.rmi.RemoteException {
	try
	{
	    // The int argument is boxed into an Integer because invoke takes an Object array.
	    ref.invoke(this,closeMethod, new java.lang.Object[]{new java.lang.Integer(clientID)},-8813479922535946172L);
	} catch ( java.lang.RuntimeException e) {
	    // Runtime and remote exceptions pass through unchanged; any other checked exception is not
	    // declared by the method, so it is wrapped in UnexpectedException.
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa
    public SnmpRmiInteraction createInteraction(SnmpConnectionSpec cspec, int clientID) throws java.rmi.RemoteException {
	try {
	    Object result = ref.invoke(this,
		    createInteractionMethod,
		    new java.lang.Object[]{cspec,new java.lang.Integer(clientID)},
		    1244436502200627837L);
	    // The remote result is cast to SnmpRmiInteraction; a wrong type raises ClassCastException,
	    // which the next catch rethrows unchanged.
	    return ((SnmpRmiInteraction)result);
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa
    public int getClientID() throws java.rmi.RemoteException {
	try {
	    // No arguments, so null is passed instead of an argument array.
	    Object result = ref.invoke(this,
		    getClientIDMethod,
		    null,
		    5416212011986000741L);
	    // The returned Integer is unboxed into the client ID.
	    return ((java.lang.Integer)result).intValue();
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa
    public java.util.Vector getLoadedMibs() throws java.rmi.RemoteException {
	try {
	    Object result = ref.invoke(this,
		    getLoadedMibsMethod,
		    null,
		    4109349584104967633L);
	    // The result is cast to Vector, the list of loaded MIBs sent back by the server.
	    return ((java.util.Vector)result);
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa
    public java.util.Vector getMibElements(String moduleName) throws java.rmi.RemoteException {
	try {
	    // The module name is the only argument, sent as-is.
	    Object result = ref.invoke(this,
		    getMibElementsMethod,
		    new java.lang.Object[]{moduleName},
		    1541940199943941455L);
	    return ((java.util.Vector)result);
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
    // from class com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa
    public void registerForNotifications(SnmpRmiListener srl, int clientID) throws java.rmi.RemoteException {
	try {
	    // The listener and the boxed client ID are sent in parameter order; the call has no
	    // result.
	    ref.invoke(this,
		    registerForNotificationsMethod,
		    new java.lang.Object[]{srl,new java.lang.Integer(clientID)},
		    -317131367952242209L);
	} catch ( java.lang.RuntimeException e) {
	    throw e;
	} catch ( java.rmi.RemoteException e) {
	    throw e;
	} catch ( java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	} 
    }
}
