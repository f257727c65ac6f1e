/*
 * Client-side RMI proxy for SnmpRmiResponseRecord: each call is forwarded through the inherited
 * RemoteRef to the remote object, and the result is cast to the declared return type. The static
 * initializer looks up both interface Method objects once and caches the interface Class in a
 * shared static field, and every invocation reuses them. Runtime and remote exceptions pass
 * through unchanged. Any other checked exception is wrapped in UnexpectedException.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpResponseRecord;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

public final class SnmpRmiResponseRecordImpl_Stub
extends RemoteStub
implements SnmpRmiResponseRecord, Remote {
    private static final long serialVersionUID = 2;
    private static Method $method_getResponseRecord_0;
    private static Method $method_getUpdatedResponseRecord_1;
    static Class snmpRmiResponseRecordClass;

    // Resolves the remote interface methods used for invocation.
    static {
        try {
            // The interface Class is loaded by name only on first use and stored, so the next
            // lookup reuses the same Class object.
            Class recordClass = snmpRmiResponseRecordClass != null ? snmpRmiResponseRecordClass : (snmpRmiResponseRecordClass = class$("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiResponseRecord"));
            SnmpRmiResponseRecordImpl_Stub.$method_getResponseRecord_0 = recordClass.getMethod("getResponseRecord", new Class[0]);
            Class recordClass2 = snmpRmiResponseRecordClass != null ? snmpRmiResponseRecordClass : (snmpRmiResponseRecordClass = class$("com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiResponseRecord"));
            SnmpRmiResponseRecordImpl_Stub.$method_getUpdatedResponseRecord_1 = recordClass2.getMethod("getUpdatedResponseRecord", int.class);
        }
        catch (NoSuchMethodException noSuchMethodException) {
            // Class initialization fails here, so the proxy cannot be used at all.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef holds the reference to the exported remote object, and both invoke calls go
     * through it.
     */
    public SnmpRmiResponseRecordImpl_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    public final SnmpResponseRecord getResponseRecord() throws RemoteException {
        try {
            // The remote method takes no arguments, so the argument array passed is null.
            Object object = this.ref.invoke(this, $method_getResponseRecord_0, null, 2133707718393398890L);
            return (SnmpResponseRecord)((Object)object);
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            // UnexpectedException is a RemoteException, so the method keeps its declared throws
            // clause while still reporting the cause.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    public final Vector getUpdatedResponseRecord(int n) throws RemoteException {
        try {
            // The int is boxed because RemoteRef.invoke takes its arguments as an Object array.
            Object object = this.ref.invoke((Remote)this, $method_getUpdatedResponseRecord_1, new Object[]{new Integer(n)}, 5513127878427353157L);
            return (Vector)object;
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (RemoteException remoteException) {
            throw remoteException;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so the static initializer needs no
     * handler for it.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
