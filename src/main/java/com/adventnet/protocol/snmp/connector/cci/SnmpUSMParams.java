/*
 * Holds the settings of the user-based security model for one SNMPv3 user: the user name, the
 * authentication and privacy protocol codes, and their passwords. SnmpManagedConnection reads
 * getSnmpSecurityModelInitializerClassName from these params and creates that class reflectively
 * to set the session up. equals and hashCode let connection specs that carry these params be
 * compared when the pool matches connections.
 */
package com.adventnet.protocol.snmp.connector.cci;

import java.util.Objects;

/**
 * The user-based security model (model 3) params: user name, authentication protocol (20 none,
 * 21 MD5, 22 SHA) and password, privacy protocol (50 DES, 51 other) and password. It names the
 * classes of the SNMP API's USM table and entry, and SnmpUSMInitializer, which sets a session up.
 */
public class SnmpUSMParams extends SnmpSecurityModelParams
{
    /**
     * Defaults to 3, the model number of USM. equals does not compare it, so two params that
     * differ only here are equal.
     */
    private int securityModel = 3;
    private String userName;
    private int authProtocol = 20;
    private String authPassword;
    private int privProtocol = 50;
    private String privPassword;

    public SnmpUSMParams()
    {
    }

    public void setSecurityModel(int model) { securityModel = model; }
    public int getSecurityModel() { return securityModel; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserName() { return userName; }
    public void setAuthProtocol(int authProtocol) { this.authProtocol = authProtocol; }
    public int getAuthProtocol() { return authProtocol; }
    public void setAuthPassword(String authPassword) { this.authPassword = authPassword; }
    public String getAuthPassword() { return authPassword; }
    public void setPrivProtocol(int privProtocol) { this.privProtocol = privProtocol; }
    public int getPrivProtocol() { return privProtocol; }
    public void setPrivPassword(String privPassword) { this.privPassword = privPassword; }
    public String getPrivPassword() { return privPassword; }

    public String getSecurityModelTableClassName()
    {
        return "com.adventnet.snmp.snmp2.usm.USMUserTable";
    }

    public String getSecurityModelEntryClassName()
    {
        return "com.adventnet.snmp.snmp2.usm.USMUserEntry";
    }

    /**
     * Returns a class name rather than an instance, so the connection can create the initializer
     * through its no-argument constructor.
     */
    public String getSnmpSecurityModelInitializerClassName()
    {
        return SnmpUSMInitializer.class.getName();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof SnmpUSMParams))
        {
            return false;
        }
        SnmpUSMParams o = (SnmpUSMParams) obj;
        return Objects.equals(getSnmpSecurityModelParamsID(), o.getSnmpSecurityModelParamsID())
            && Objects.equals(userName, o.userName) && authProtocol == o.authProtocol
            && Objects.equals(authPassword, o.authPassword) && privProtocol == o.privProtocol
            && Objects.equals(privPassword, o.privPassword);
    }

    /**
     * Hashes only a subset of the fields that equals compares, so equal params always hash alike;
     * params that differ only in protocols or ID just share a bucket.
     */
    public int hashCode()
    {
        return Objects.hash(userName, authPassword);
    }
}
