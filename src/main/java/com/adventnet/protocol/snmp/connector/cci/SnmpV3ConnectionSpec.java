package com.adventnet.protocol.snmp.connector.cci;

/**
 * The connection spec of an SNMPv3 agent: the security model params (for USM the user and its
 * passwords), the context and the security level (0 noAuthNoPriv, 1 authNoPriv, 3 authPriv).
 */
public class SnmpV3ConnectionSpec extends SnmpConnectionSpec
{
    private SnmpSecurityModelParams securityModelParams = null;

    public SnmpV3ConnectionSpec()
    {
        setSnmpVersion(3);
    }

    public void setSnmpSecurityModelParams(SnmpSecurityModelParams params)
    {
        securityModelParams = params;
        if (params != null)
        {
            setSnmpSecurityModelParamsID(params.getSnmpSecurityModelParamsID());
        }
    }

    public SnmpSecurityModelParams getSnmpSecurityModelParams()
    {
        return securityModelParams;
    }

    public void setSnmpSecurityModelParamsID(String id)
    {
        put("SnmpSecurityModelParamsID", id);
    }

    public String getSnmpSecurityModelParamsID()
    {
        return (String) get("SnmpSecurityModelParamsID");
    }

    public void setContextID(String contextID)
    {
        put("ContextID", contextID);
    }

    public String getContextID()
    {
        return (String) get("ContextID");
    }

    public void setContextName(String contextName)
    {
        put("ContextName", contextName);
    }

    public String getContextName()
    {
        return (String) get("ContextName");
    }

    public void setSecurityLevel(int level)
    {
        put("SecurityLevel", Integer.valueOf(level));
    }

    public int getSecurityLevel()
    {
        return intValue("SecurityLevel");
    }

    public boolean equals(Object obj)
    {
        return super.equals(obj) && java.util.Objects.equals(securityModelParams,
            ((SnmpV3ConnectionSpec) obj).securityModelParams);
    }

    public int hashCode()
    {
        return super.hashCode();
    }
}
