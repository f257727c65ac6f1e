/*
 * Implements an IP session bean that answers network queries by running configured commands
 * through IpUtil and reading their text output. Command definitions, parser patterns, address
 * settings and TCP port lists come from persistence DataObjects that IpUtil loads.
 * evaluateResponse is the core check: for ping it may try TCP ports first, and it may then run the
 * command and match its output against a regex. Both getAliveDevices variants call it once per
 * address. getParsedResponse instead splits command output into lines and pulls selected regex
 * groups from each line.
 */
package com.adventnet.protocol.ip.ejb.internal;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.IPException;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class IPAPIBean implements SessionBean
{
    /**
     * Shared helper for command lookup, execution and persistence access; it stays null until
     * ejbCreate runs, so business methods called before that throw NullPointerException.
     */
    private IpUtil ipUtil = null;
    private Logger logger = Logger.getLogger(IPAPIBean.class.getName());

    public IPAPIBean()
    {
    }

    private void initialize() throws NamingException, CreateException
    {
        ipUtil = new IpUtil();
    }

    public void ejbRemove()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void setSessionContext(SessionContext sessionContext)
    {
    }

    /**
     * Container callback that builds ipUtil; a NamingException from setup is rethrown as
     * CreateException carrying only its message, so bean creation fails rather than leaving ipUtil
     * null.
     */
    public void ejbCreate() throws CreateException
    {
        try
        {
            initialize();
        }
        catch(NamingException ne)
        {
            throw new CreateException(ne.getMessage());
        }
    }

    public String executeCommand(String operation, String input)
							     throws IPException
    {
        Object[] param={operation, input};
        logger.entering("IPAPIBean", "executeCommand", param);
        String retStr = null;
        try
        {
            // Looks up the stored command definition for the operation name, then runs it with the
            // input and returns its raw output; errors from either IpUtil call propagate
            // unchanged.
            DataObject command = ipUtil.getCommand(operation);
            retStr = ipUtil.executeCommand(input, command);
            logger.log(Level.FINEST, "Output of the command {0} with input {1} is {2}", new Object[] { command, input, retStr });
            return retStr;
        }
        finally
        {
            logger.exiting("IPAPIBean", "executeCommand", retStr);
        }
    }

    // To get the IP addresses of devices which respond to a broadcast.
    // Input : netAddress is the address of the network
    //         netMask is the network mask
    //         timeout is passed on to the broadcast
    public List broadcast(String netAddress, String netMask,
		       				       int timeout)
    {
        Object[] param={netAddress, netMask, new Integer(timeout)};
        logger.entering("IPAPIBean", "broadcast", param);
        List retList = null;
        try
        {
            retList = ipUtil.performBroadcast(netAddress, netMask, timeout);            
            logger.log(Level.FINEST, " The list of IP's returned on broadcast for {0} with netmask {1} are {2}", new Object[] { netAddress, netMask, retList });
            return retList;
        }
        catch(Exception e)
        {
            logger.logp(Level.WARNING, "IPAPIBean", "getAliveDevices", e.getMessage(), e);
            // Any failure is logged and retList is returned, which is still null when
            // performBroadcast threw, so callers must handle a null result.
            return retList;
        }
        finally
        {
            logger.exiting("IPAPIBean", "broadcast", retList);
        }
    }

    // To get a List of IPAddresses which are alive in the given network.
    // Input : networkAddress is the IP of the network.
    //         netMask is the netmask of the network.
    public List getAliveDevices(String networkAddress, String netMask, Long addressId)
    {
        Object[] param={networkAddress, netMask};
        logger.entering("IPAPIBean", "getAliveDevices", param);

        // Addresses are handled as longs so consecutive hosts can be produced by adding an offset
        // to the network number and converting back with convertAddr.
        final long startId = ipUtil.getAddrLong(networkAddress);
        long            numips = ipUtil.getNumIPs(networkAddress, netMask);
        long            i = 0;
        long            id = startId;

        ArrayList vect = new ArrayList();
        try
        {
            // Example: if getNumIPs returns 256, the decrement leaves 255 and the loop runs 255
            // times with i from 1 to 255, checking start+1 through start+255 and skipping only the
            // network number.
            numips--; /* Don't ping the network number */
            while (numips-- > 0)
            {
                i++;
                String check = ipUtil.convertAddr(id + i);
                try
                {
                    if(evaluateResponse("ping",check,addressId))
                    {
                        logger.log(Level.FINEST, "{0} is alive", check);
                        vect.add(check);
                    }
                }
                catch(Exception e)
                {
                    // A failed check for one address is logged and skipped, so the scan continues
                    // with the next address.
                    logger.logp(Level.WARNING, "IPAPIBean", "getAliveDevices", e.getMessage(), e);
                }
            }
            return vect;
        }
        finally
        {
            logger.exiting("IPAPIBean", "getAliveDevices", vect);
        }
    }

    /**
     * Pings each address in the supplied list and returns those that answer, in input order; each
     * element must be a String, since a failed cast happens outside the per-address catch and ends
     * the whole call.
     */
    public List getAliveDevices(List devices)
    {
        Object[] param={devices};
        logger.entering("IPAPIBean", "getAliveDevices", param);

        ArrayList returnVect = new ArrayList();
        try
        {
            for(int i=0; i<devices.size(); i++)
            {
                String currentIp = (String) devices.get(i);
                try
                {
                    // Passing 0 rather than null sends each check through the AddressConfiguration
                    // lookup for address ID 0 instead of the direct pingHost path.
                    if(evaluateResponse("ping", currentIp, new Long(0)))
                    {
                        logger.log(Level.FINEST, "{0} is alive", currentIp);
                        returnVect.add(currentIp);
                    }
                }
                catch(Exception e)
                {
                    logger.logp(Level.WARNING, "IPAPIBean", "getAliveDevices", e.getMessage(), e);
                }
            }
            return returnVect;
        }
        finally
        {
            logger.exiting("IPAPIBean", "getAliveDevices", returnVect);
        }
    }

    public String getMACAddress( String host )
    {
        Object[] param={host};
        logger.entering("IPAPIBean", "getMACAddress", param);
        String retStr=null;
        try
        {
           return null;
        }
       finally
        {
            logger.exiting("IPAPIBean", "getMACAddress", retStr);
        }
    }

    public boolean evaluateResponse(String operation, String input)
							throws IPException
    {
        // The null addressId selects the direct pingHost path when the operation is ping.
        return evaluateResponse(operation, input, null);
    }

    /**
     * For ping with a null addressId it first tries IpUtil.pingHost directly. Otherwise it reads
     * the AddressConfiguration row to decide whether to try TCP ports and whether the command may
     * run. Any other operation goes straight to running the command and matching its output. Every
     * exception is wrapped in IPException with the original as cause.
     */
    public boolean evaluateResponse(String operation, String input, Long addressId)
							throws IPException
    {
        Object[] param={operation, input, addressId};
        logger.entering("IPAPIBean", "evaluateResponse", param);
        boolean found = false;
        try
        {
        
            if (operation.equals("ping")) 
            {
                if (addressId == null)
                {
                    try
                    {
                        found = ipUtil.pingHost(input);
                        return found;
                    }
                    catch(Exception e)
                    {
                    }
                }
                Row row = new Row("AddressConfiguration");
                row.set("ADDRESSID", addressId);
                DataObject addressConf = ipUtil.getPersistence().get("AddressConfiguration", row);
                // Both flags are cast to Boolean and unboxed, so a null column value throws and
                // surfaces as an IPException.
                boolean useTcpDisc = ((Boolean) addressConf.getFirstValue("AddressConfiguration", "USE_TCP_DISCOVERY")).booleanValue();
                boolean useIcmpDisc = ((Boolean) addressConf.getFirstValue("AddressConfiguration", "USE_ICMP_DISCOVERY")).booleanValue();
                if (useTcpDisc)
                {
                    logger.log(Level.INFO,"TCP DISCOVERY is enabled");
                    Integer tcpConnTout = (Integer) addressConf.getFirstRow("AddressConfiguration").get("TCP_CONNECT_TIMEOUT");
                    int tcpConnTimeout = tcpConnTout.intValue();
                    logger.log(Level.INFO,"TCP Connection Timeout is {0}", tcpConnTout);
                    DataObject portList = ipUtil.getPersistence().get("TCPPortList",(Criteria)null);
                    Iterator portsIt = portList.getRows("TCPPortList");
                    // Ports are tried in the order the TCPPortList rows come back, each with the
                    // configured connect timeout; the first port that connects returns true at
                    // once, and later ports are not tried.
                    while(portsIt.hasNext())
                    {
                        row =(Row) portsIt.next();
                        Integer portInt = (Integer) row.get("PORT");
                        int port = portInt.intValue();
                        logger.log(Level.INFO,"Port {0}", portInt);
                        found = IpUtil.pingHost(input, port, tcpConnTimeout);
                        if (found) 
                        {                        
                            return found;
                        }
                    }//end while
                }
                // Reached when TCP discovery is off or no port connected, so found is false here;
                // with ICMP discovery disabled the command is never run.
                if (!useIcmpDisc)
                {
                    logger.log(Level.INFO,"ICMP discovery is disabled");
                    return found;
                }
            }            
            // Runs the operation's command and matches its output against the Parser row's
            // PATTERNSTRING; find() succeeds if the pattern occurs anywhere in the output, not
            // only on a full match.
            DataObject dao = ipUtil.getCommand(operation);
            logger.log(Level.FINEST," DataObject {0} is returned for the operation {1}", new Object[] { dao, operation });
            logger.log(Level.FINE, "Going to execute command",dao);
            String str = ipUtil.executeCommand(input, dao);
            Row parserRow = dao.getFirstRow("Parser");
            Row boolParserRow = dao.getFirstRow("BooleanParser");
            Pattern p = Pattern.compile((String)parserRow.get("PATTERNSTRING"));
            Matcher m = p.matcher(str);
            found = m.find();
            // When the BooleanParser row sets NEGATE the result is inverted; for example, a
            // pattern that matches an error message then yields true only when that message is
            // absent.
            Boolean negate = (Boolean) boolParserRow.get("NEGATE");
            if(negate.booleanValue())
            {
                return !found;
            }
            return found;
        }
        catch(Exception e)
        {
            throw new IPException(e.getMessage(), e);
        }
        finally
        {
            logger.exiting("IPAPIBean", "evaluateResponse", Boolean.valueOf(found));
        }
    }

    public List getParsedResponse(String operation, String input)
							throws IPException
    {
        Object[] param={operation, input};
        logger.entering("IPAPIBean", "getParsedResponse", param);
        List retList = null;

        try
        {
            // Runs the operation's group-parser command and turns its output into a list of lists,
            // with one inner list of selected regex groups for each line whose match succeeds.
            DataObject dao = ipUtil.getGroupParserCommand(operation);
            String str = ipUtil.executeCommand(input, dao);
            logger.log(Level.FINEST, "Output on executing command with input {0} and DO {1} is {2}", new Object[] { input, dao, str });

            // Get the Parser value in the pattern or substring, create a new Row
            // with group parser id as the parser id of that parser and get the corresponding tables and send it to parse method.
            Row cmdRow = dao.getFirstRow("Command");
            Row grpRow = new Row("Parser");
            grpRow.set("PARSERID", cmdRow.get("GROUPPARSERID"));

            List tablesList = new ArrayList();
            tablesList.add("Parser");
            tablesList.add("GroupParser");
            tablesList.add("ResponseGroups");

            // Loads the matching Parser, GroupParser and ResponseGroups rows into one DataObject,
            // which parseOther later filters by grpParserRow.
            DataObject bdao = ipUtil.getPersistence().get(tablesList, grpRow);
            logger.log(Level.FINEST, "Group parser DO obtained is {0}", bdao);
            Row grpParserRow = bdao.getFirstRow("GroupParser");
            retList = parseNewLinePattern(str, grpParserRow, null, bdao);

            return retList;
        }
        catch (DataAccessException dae)
        {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new IPException(dae.getMessage());
        }
        catch(RemoteException re)
        {
            throw new IPException(re.getMessage());
        }
        finally
        {
             logger.exiting("IPAPIBean", "getParsedResponse");
        }
    }

    /**
     * Applies the parser pattern once to one piece of text and, if it matches, appends one inner
     * list of the selected groups to retVect, creating retVect when null. Only the first match in
     * the string is used. Example: pattern (\d+) (\w+) on "12 up" with a ResponseGroups row for
     * GROUPID 1 adds ["12"]; a "*" row instead adds ["12 up", "12", "up"].
     */
    private List parseOther(String str, Row grpParserRow, List retVect, DataObject dao) throws DataAccessException
    {
        Object[] param = {str, grpParserRow, retVect, dao};
        logger.entering("IPAPIBean", "parse", param);
        try
        {
            if(retVect == null)
            {
                retVect = new ArrayList();
            }
            Row parserRow = dao.getFirstRow("Parser", grpParserRow);
            Pattern p = Pattern.compile((String)parserRow.get("PATTERNSTRING"));
            Matcher m = p.matcher(str);
            boolean b = m.find();

            if(b)
            {
                int count = m.groupCount();
                ArrayList vect = null;
                // Group 0 is the whole match, so the loop covers it plus every capturing group.
                for(int i = 0; i <= count; i++)
                {
                    // A fresh iterator is fetched for each check because containsValue consumes
                    // the one it is given.
                    Iterator it1 = dao.getRows("ResponseGroups", grpParserRow);
                    if(!containsValue(it1, "*"))
                    {
                        Iterator it2 = dao.getRows("ResponseGroups", grpParserRow);
                        if(!containsValue(it2, i+""))
                        {
                            continue;
                        }
                    }
                    // A group that did not take part in the match adds null.
                    String subStr = m.group(i);
                    if(vect == null)
                    {
                        vect = new ArrayList();
                    }
                    vect.add(subStr);
                }
                // If no group was selected, nothing is added for this piece, so the result can
                // have fewer entries than matching lines.
                if(vect != null)
                {
                    retVect.add(vect);
                }
            }
            return retVect;
        }
        finally
        {
            logger.exiting("IPAPIBean", "parse", retVect);
        }
    }

    /**
     * Splits the text at each match of the GroupParser's NEWLINEPATTERN and passes every non-empty
     * leading segment to parseOther, then parses whatever remains after the last match. Example:
     * with pattern \n, "a\nb" gives segment "a", and the remaining "b" is parsed once no further
     * match is found. With a null pattern the whole text is parsed as one piece.
     */
    private List parseNewLinePattern(String str, Row grpParserRow, List retVect, DataObject dao) throws DataAccessException
    {
        Object[] param = {str, grpParserRow, retVect, dao};
        logger.entering("IPAPIBean", "parse", param);
        try
        {
            if(retVect == null)
            {
                retVect = new ArrayList();
            }
            String tempStr = null;
            while(true)
            {
                String newLinePattern = (String)grpParserRow.get("NEWLINEPATTERN");
                if(newLinePattern != null)
                {
                    Pattern p = Pattern.compile(newLinePattern);
                    tempStr = str;
                    Matcher m = p.matcher(str);
                    if(m.find())
                    {
                        int index = m.start();
                        String subStr = null;
                        if(index != 0)
                        {
                            subStr = str.substring(0, index);
                            parseOther(subStr, grpParserRow, retVect, dao);
                        }
                        // Drops exactly one character from the match start, so the split treats
                        // the pattern as matching a single character; a match at index 0 just
                        // discards that character without parsing anything.
                        subStr = str.substring(index+1);
                        str = subStr;
                        continue;
                    }
                    // tempStr holds the last remaining text, which is logged just before it is
                    // parsed as the final segment.
                    logger.log(Level.FINEST, "Newline parsed string is {0}", tempStr);
                }
                return parseOther(str, grpParserRow, retVect, dao);
            }
        }
        finally
        {
            logger.exiting("IPAPIBean", "parse", retVect);
        }
    }

    /**
     * Returns true as soon as a ResponseGroups row's GROUPID equals the value, consuming the
     * iterator up to that row; an empty iterator gives false.
     */
    private boolean containsValue(Iterator it, String value)
    {
        while(it.hasNext())
        {
            Row row = (Row)it.next();
            String groupId = (String)row.get("GROUPID");
            if(groupId.equals(value))
            {
                return true;
            }
        }
        return false;
    }
}
