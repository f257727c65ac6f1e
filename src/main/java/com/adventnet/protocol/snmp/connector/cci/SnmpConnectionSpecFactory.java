package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.PlaceHolderMetaData;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.TransportParams;

import java.util.Iterator;
import java.util.Map;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

/**
 * The SnmpConnectionSpecFactory provides the method to customize the connection spec params. It
 * substitutes the values for the place holders present in the connection spec params from the
 * protocol context.
 */
public class SnmpConnectionSpecFactory implements ProtocolConnectionSpecFactory {
    /**
     * The method substitutes the values for the parameters present in the ProtocolConnectionSpec
     * instance from the ProtocolContext instance.
     *
     * @param connSpec the SnmpConnectionSpec instance containing the place holder names.
     * @param ctx the ProtocolContext instance from which the values for the place holder names should be substituted.
     * @return ProtocolConnectionSpec the SnmpConnectionSpec instance with substituted values.
     */
    public ProtocolConnectionSpec customizeConnectionSpec(
        ProtocolConnectionSpec connSpec, ProtocolContext ctx)
        throws ResourceException {
        // phmd is never assigned, so every ctx.get lookup below receives null metadata.
        PlaceHolderMetaData phmd = null;
        // The ID fields are replaced on the clone, which leaves them unchanged on the caller's
        // spec.
        SnmpConnectionSpec snmpConnectionSpec = (SnmpConnectionSpec)((SnmpConnectionSpec)connSpec).clone();
        String customizedValue = null;

        if(snmpConnectionSpec.getConnectionID()!=null){
            // An unresolved placeholder makes customizeParam return null, and the ID is then set
            // to null. An unresolved value in the transport params map throws instead.
            customizedValue = customizeParam(snmpConnectionSpec.getConnectionID(),ctx,phmd);
            snmpConnectionSpec.setConnectionID(customizedValue);
        }

        if(snmpConnectionSpec.getTransportParamsID()!=null){
            customizedValue = customizeParam(snmpConnectionSpec.getTransportParamsID(),ctx,phmd);
            snmpConnectionSpec.setTransportParamsID(customizedValue);
        }
        //Substitute the place holder for transport params
        TransportParams transParams = snmpConnectionSpec.getTransportParams();
        substitutePlaceHoldersInMap(transParams,ctx,phmd);
        return snmpConnectionSpec;
    }

    /**
     * This method iterates over the Map and substitutes the place holder names present
     * in the parameters.
     * @param transParams the Map containing the params to be substituted.
     * @param ctx the ProtocolContext from where the substutition  happens.
     * @param phmd the PlaceHolderMetaData describing where to search for the parameter name.
     * @throws ResourceException if some exception occurred.
     */
    public void substitutePlaceHoldersInMap(Map transParams,ProtocolContext ctx, PlaceHolderMetaData phmd)
    throws ResourceException {
        // Each put only replaces the value of a key that already exists, so the key set's
        // structure does not change during iteration.
        Iterator transKeys = transParams.keySet().iterator();
        while (transKeys.hasNext()) {
            Object keyObj = transKeys.next();
            if (keyObj instanceof String) {
                String keyName = (String) keyObj;
                Object valueObj = transParams.get(keyObj);
                if (valueObj instanceof String) {
                    String value = (String) valueObj;
                    String customizedValue = customizeParam(value, ctx, phmd);
                    if (customizedValue != null) {
                        transParams.put(keyName, customizedValue);
                    } else {
                        throw new ResourceException("Value not available for placeholder "
                                                    + value);
                    }
                } else if (valueObj != null) {
                    throw new NotSupportedException(
                        "Placeholder substitution of Non String values is not supported. Key=" +
                        keyName + "value=" + valueObj);

                } // else do nothing of null value.

            } else {
                throw new NotSupportedException(
                    "Placeholder substitution of values with Non String Keys is not supported");
            }
        }
    }

    /**
     * This method is used to substitute the param from the protocol context.
     * @param param the String containing the parameter name.
     * @param ctx the ProtocolContext from where the substutition  happens.
     * @param phmd the PlaceHolderMetaData describing where to search for the parameter name.
     * @throws ResourceException if some exception occurred.
     * @return the substituted parameters string.
     */
    String customizeParam(String param, ProtocolContext ctx,
                                 PlaceHolderMetaData phmd) throws ResourceException {
        String retParams = null;

        // "$host" is replaced by ctx.get("host", phmd), and "\$host" yields the literal "$host".
        // Any other value is returned unchanged.
        if (param.startsWith("$")) {
            String dynValue = param.substring(1);
            Object applnValue = ctx.get(dynValue, phmd);
            // instanceof is false for null, so a missing context entry and a non-String entry both
            // yield null.
            if (applnValue instanceof String) {

                String protocolValue = (String) applnValue;
                return protocolValue;
            } else {
                return null;
            }
        } else if (param.startsWith("\\")) {
            return param.substring(1);
        } else {
            return param;
        }
    }
}
