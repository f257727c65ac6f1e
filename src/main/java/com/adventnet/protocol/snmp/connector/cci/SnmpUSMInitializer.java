package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.usm.USMUtils;

/**
 * The SnmpUSMInitializer isolates the USM specific initialization in
 * this class inorder to avoid any runtime class load exceptions which may 
 * occur if the user does not have USM classes or USM jar.
 */
public class SnmpUSMInitializer implements SnmpV3Initializer {

    /**
     * SNMPv3 assigns the value 3 to the User-based Security Model.
     */
    private static final int USM = 3;

    /**
     * Initialize the SNMPV3 user security parameters.
     * @param sv3 the SnmpV3ConnectionSpec which contains the v3 spec params like the
     * remote host, remote port and the security parameters.
     * @param session the SnmpSession to which the security provider has to be initialized.
     */ 
	public void initialize(SnmpV3ConnectionSpec sv3, SnmpSession session)
	throws SnmpException {
        // Other security model params are rejected before the session's provider is touched.
        if(!(sv3.getSnmpSecurityModelParams() instanceof com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams)){
            throw new SnmpException("The SecurityModelParams is not an instanceof SnmpUSMParams.");
        }
        SnmpUSMParams usm = (SnmpUSMParams)sv3.getSnmpSecurityModelParams();
        SnmpAPI api = session.getSnmpAPI();
        SecurityProvider sp = api.getSecurityProvider();
        
        // Registration and table creation happen only the first time. Later calls on the same
        // provider reuse the existing USM table.
        if(!sp.isSupportedSecurityModel(USM)){
            sp.registerSecurityModel(USM, 
                                     usm.getSecurityModelTableClassName(), 
                                     usm.getSecurityModelEntryClassName());
            sp.createTable(USM);
        }
        String userName = usm.getUserName();
        int authProtocol = usm.getAuthProtocol();
        String authPassword = usm.getAuthPassword();
        String privPassword = usm.getPrivPassword();
        String remoteHost = sv3.getRemoteAddress();
        int remotePort = sv3.getRemotePort();
                            
        // This is reached only once the check above has made sure USM is registered on the
        // session's provider.
        USMUtils.init_v3_parameters(userName,authProtocol,authPassword,usm.getPrivProtocol(),privPassword,remoteHost,remotePort,session);
	}

}
