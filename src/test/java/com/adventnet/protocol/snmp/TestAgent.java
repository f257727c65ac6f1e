package com.adventnet.protocol.snmp;

import java.io.File;
import java.io.IOException;
import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PC;
import org.snmp4j.agent.mo.DefaultMOMutableTableModel;
import org.snmp4j.agent.mo.DefaultMOTable;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOColumn;
import org.snmp4j.agent.mo.MOTableIndex;
import org.snmp4j.agent.mo.MOTableSubIndex;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP device of the tests: an snmp4j agent on 127.0.0.1:port with the SNMPv2-MIB system
 * group (sysContact writable), community "public" (read and write), v3 user "authuser" (MD5,
 * "authpass12"), and a table 1.3.6.1.4.1.9999.1.1 of two columns (Integer32, OctetString) with
 * rows 1 "eth0", 2 "eth1", 3 "lo".
 */
public class TestAgent extends BaseAgent
{
    public static final String TABLE = "1.3.6.1.4.1.9999.1.1";
    private final int port;

    public TestAgent(int port) throws IOException
    {
        super(File.createTempFile("agent", ".boot"), null, new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
        this.port = port;
        init();
        finishInit();
        run();
    }

    protected void initTransportMappings() throws IOException
    {
        transportMappings = new TransportMapping[] {new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port))};
    }

    protected void registerManagedObjects()
    {
        MOColumn[] columns = {new MOColumn(1, SMIConstants.SYNTAX_INTEGER, MOAccessImpl.ACCESS_READ_ONLY),
            new MOColumn(2, SMIConstants.SYNTAX_OCTET_STRING, MOAccessImpl.ACCESS_READ_ONLY)};
        DefaultMOTable table = new DefaultMOTable(new OID(TABLE),
            new MOTableIndex(new MOTableSubIndex[] {new MOTableSubIndex(SMIConstants.SYNTAX_INTEGER)}), columns);
        DefaultMOMutableTableModel model = (DefaultMOMutableTableModel) table.getModel();
        String[] names = {"eth0", "eth1", "lo"};
        for (int i = 0; i < names.length; i++)
        {
            model.addRow(new DefaultMOMutableRow2PC(new OID(new int[] {i + 1}),
                new Variable[] {new Integer32(i + 1), new OctetString(names[i])}));
        }
        try
        {
            server.register(table, null);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    protected void unregisterManagedObjects()
    {
    }

    protected void addUsmUser(USM usm)
    {
        org.snmp4j.security.SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
        usm.addUser(new UsmUser(new OctetString("authuser"), AuthMD5.ID, new OctetString("authpass12"), null, null));
    }

    protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB)
    {
    }

    protected void addViews(VacmMIB vacm)
    {
        OctetString group = new OctetString("group");
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("cpublic"), group, StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("cpublic"), group, StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString("authuser"), group, StorageType.nonVolatile);
        vacm.addAccess(group, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
            org.snmp4j.agent.security.MutableVACM.VACM_MATCH_EXACT, new OctetString("all"), new OctetString("all"),
            new OctetString("all"), StorageType.nonVolatile);
        vacm.addViewTreeFamily(new OctetString("all"), new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded,
            StorageType.nonVolatile);
    }

    protected void addCommunities(SnmpCommunityMIB communityMIB)
    {
        Variable[] row = {new OctetString("public"), new OctetString("cpublic"), getAgent().getContextEngineID(),
            new OctetString(), new OctetString(), new Integer32(StorageType.nonVolatile), new Integer32(RowStatus.active)};
        communityMIB.getSnmpCommunityEntry().addRow(
            communityMIB.getSnmpCommunityEntry().createRow(new OctetString("public2public").toSubIndex(true), row));
    }

    public void close()
    {
        stop();
    }
}
