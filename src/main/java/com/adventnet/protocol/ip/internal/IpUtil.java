package com.adventnet.protocol.ip.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import com.adventnet.protocol.ip.IPException;
import com.adventnet.protocol.ip.ejb.IPRemoteAPI;
import com.adventnet.protocol.ip.ejb.IPRemoteHome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for handling ip address like tasks.
 */
public class IpUtil {
	private static String osName = System.getProperty("os.name");
	private static List ipList = null;
	private static Logger logger = Logger.getLogger(IpUtil.class.getName());
	private static PersistenceRemote persistence = null;
	private static PersistenceRemote cachedPersistence = null;
	private static boolean enableDNS = true;
	private static Integer syncDNSName = new Integer(0);
	private static final char[] DIGIT = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9' };
	private static IPRemoteAPI ipAPI = null;

	/**
	 * Method to ping to see whether a particular address is reachable from this system.
	 *
	 * @param host - the host to be pinged.
	 *
	 * @param port - the port where the host is to be pinged.
	 *
	 * @param timeout - the time to wait for the operation to complete - if the timeout elapses without the operation completing, it is treated as failure.
	 *
	 * @return boolean - the check if the ping was successful. if true it is.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */
	public static boolean pingHost(String host, int port, int timeout) throws IPException {
		logger.log(Level.FINEST, "pingHost invoked with host : {0}, port : {1} and timeout value : {2}", new Object[]{host, new Integer(port), new Integer(timeout)});
		boolean b = false;
		try {
			Socket s = new Socket(Proxy.NO_PROXY);
			try {
				// The timeout is in milliseconds, and 0 waits without limit. A refused connection
				// still counts as reachable. Any other failure, such as a timeout or an
				// unresolvable host, returns false. Only a failure to close the socket is raised
				// as IPException.
				s.connect(new InetSocketAddress(host, port), timeout);
			} catch (ConnectException e) {
				// a refused connection still means the host answered
			} catch (Exception e1) {
				return b;
			} finally {
				if (s != null) {
					s.close();
				}
			}
		} catch (IOException e) {
			throw new IPException(e.getMessage(), e);
		}
		b = true;
		return b;
	}

	/**
	 * Method to ping to see whether a particular address is reachable from this system.
	 *
	 * @param host - the host to be pinged.
	 *
	 * @return boolean - the check if the ping was successful. if true it is.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */
	public static boolean pingHost(String host) throws IPException {
		// The first attempt waits 2 ms, then up to three retries wait 10 ms each. That makes at
		// most four connects to the fixed port, and the first success returns true.
		boolean alive = pingHost(host, 11000, 2);
		if (!alive) {
			for (int i = 0; i < 3; i++) {
				alive = pingHost(host, 11000, 10);
				if (alive) {
					return alive;
				}
			}
			return alive;
		} else {
			return alive;
		}
	}

	/**
	 * this method runs the configured ping command for the host and parses the response time from its output.
	 *
	 * @param input - the host to be pinged.
	 *
	 * @return float - the response time parsed from the last match, or -1 if none was found.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */
	public float specialPing(String input) throws IPException {
		logger.log(Level.FINEST, "specialPing invoked with input : {0}", input);
		boolean b = false;
		float responseTime = -1;
		try {
			DataObject dao = getCommand("ping");
			logger.log(Level.FINEST, "DataObject returned for the ping operation is {0}", dao);
			String str = executePingCommand(input, dao);
			logger.log(Level.FINEST, "String obtained after executePingCommand is : {0}", str);
			Row parserRow = dao.getFirstRow("Parser");
			Row boolParserRow = dao.getFirstRow("BooleanParser");
			Pattern p = Pattern.compile((String) parserRow.get("PATTERNSTRING"));
			Matcher m = p.matcher(str);
			// Every match overwrites the result, so the last match wins. If a match does not parse
			// as a float, the previous value is kept. With no match at all, -1 is returned. The
			// pattern must have at least one capturing group, because group 1 is read.
			while (m.find()) {
				b = true;
				logger.log(Level.FINEST, "match found is : {0}", m.group());
				logger.log(Level.FINEST, "grp count = {0}", new Integer(m.groupCount()));
				String temp = m.group(1);
				logger.log(Level.FINEST, "response time obtained is : {0}", temp);
				try {
					responseTime = Float.parseFloat(temp);
				} catch (NumberFormatException nfe) {
					logger.log(Level.WARNING, "NumberFormatException occured while converting responsetime : {0} to float : {1}", new String[]{temp, nfe.getMessage()});
				}
				logger.log(Level.FINEST, "float value obtained for responseTime is : {0}", new Float(responseTime));
			}
		} catch (DataAccessException e) {
			throw new IPException(e.getMessage(), e);
		} finally {
			logger.exiting("IpUtil", "specialPing", new Boolean(b));
		}
		return responseTime;
	}
	
	private String executePingCommand(String host, DataObject dao) throws IPException {
		logger.log(Level.FINEST, "executePingCommand invoked with host : {0} and input DO : {1}", new Object[]{host, dao});
		StringBuffer sBuf = new StringBuffer();
		try {
			String cmdStr = null;
			if (host != null) {
				cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
				// cmdStr is only logged. What runs is the stored command split into tokens, with
				// the host appended as a separate argument.
				cmdStr = cmdStr + host;
			} else {
				cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
			}
			logger.log(Level.FINEST, "command string formed to execute is : {0} ", cmdStr);
			Process p = Runtime.getRuntime().exec(buildCommand((String) dao.getFirstValue("Command", "COMMANDSTRING"), host));
			BufferedReader ip = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String value = null;
			// Only standard output is collected here, one line at a time, each ending in a
			// newline.
			while ((value = ip.readLine()) != null) {
				sBuf.append(value);
				sBuf.append("\n");
			}
			ip.close();
			p.destroy();
			return sBuf.toString();
		} catch (DataAccessException e) {
			throw new IPException(e.getMessage(), e);
		} catch (IOException e) {
			throw new IPException(e.getMessage(), e);
		} finally {
			logger.exiting("IpUtil", "executeCommand", sBuf);
		}
	}
	
	/**
	 * this is a utility method used in this library to check whether the output of command
	 * obtained after execution matches the pattern defined in the parser table.
	 *
	 * @param operation - the operation to be performed
	 *
	 * @param input - input if any to be passed to run along with the command. if no input is present, pass null
	 *
	 * @return boolean value - if the pattern matches the output obtained, it returns a true value else a false value is returned.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */

	public boolean evaluateResponse(String operation, String input) throws IPException {
		logger.log(Level.FINEST, "evaluate response invoked with operation : {0} and input : {1}", new Object[]{operation, input});
		boolean b = false;
		try {
			DataObject dao = getCommand(operation);
			logger.log(Level.FINEST, " DataObject {0} is returned for the operation {1}", new Object[]{dao, operation});
			String str = executeCommand(input, dao);
			Row parserRow = dao.getFirstRow("Parser");
			Row boolParserRow = dao.getFirstRow("BooleanParser");
			Pattern p = Pattern.compile((String) parserRow.get("PATTERNSTRING"));
			Matcher m = p.matcher(str);
			// Any match anywhere in the output counts. The NEGATE column then inverts the result,
			// and it must be a non-null Boolean because it is unboxed.
			b = m.find();
			Boolean negate = (Boolean) boolParserRow.get("NEGATE");
			if (negate) {
				return !b;
			} 
			return b;
		} catch (DataAccessException e) {
			throw new IPException(e.getMessage(), e);
		} finally {
			logger.exiting("IPAPIBean", "evaluateResponse", new Boolean(b));
		}
	}


    public static String executeCommand (String cmdStr ,  long timeout)
    {
       logger.entering("IpUtil", "executeCommand", new Object[]{cmdStr});
	   String completeBanner =null;
	   Process p = null;
	   try 
	   {  
		   logger.log(Level.FINEST,"cmdStr is {0}",cmdStr);
		   p = Runtime.getRuntime().exec(cmdStr);
		   InputStream tempStm = p.getInputStream();
		   BufferedReader br = new BufferedReader(new InputStreamReader(tempStm));
		   int c = -1;
		   // A timeout above 10000 skips the readiness wait and reads until end of stream.
		   // Otherwise each character gets the full timeout to become readable, so the total wait
		   // can be much longer than the timeout. The loop stops at the first character that does
		   // not arrive in time.
		   while ( timeout > 10000 || ready(br,timeout)){
		   if((c = br.read())!=-1)
		   {   	                                                                                                                                                             
			  	// returns -1 if stream is exhausted  
				if(completeBanner == null){
				   // The result stays null when no character was read, so callers must handle null
				   // as well as a partial banner.
				   completeBanner = new String();
			    }
				completeBanner  += (char)c;
		    }
			else{
				break;
			}
		   }
	  }
	  catch (IOException ioe) 
	  { 
			  logger.log(Level.FINEST,ioe.getMessage()); 
	  } 
	  finally{
		if(p!=null){
			// The process is destroyed even after a read failure, so it never outlives the call.
			p.destroy();
		}	
	    logger.exiting("IpUtil", "executeCommand", completeBanner);
	  }
	  return completeBanner;
	}
	
	public String executeCommand(String host, DataObject dao) throws IPException {
		logger.log(Level.FINEST, "executeCommand invoked with host : {0} and DO : {1}", new Object[]{host, dao});
		StringBuffer sBuf = new StringBuffer();
		try {
			String cmdStr = null;
			if (host != null) {
				cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
				cmdStr = cmdStr + host;
			} else {
				cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
			}
			logger.log(Level.FINEST, "Command String formed to execute is {0}", cmdStr);
			Process p = Runtime.getRuntime().exec(buildCommand((String) dao.getFirstValue("Command", "COMMANDSTRING"), host));
			// Standard error is drained on its own thread while standard output is read here, so
			// neither pipe fills and stalls the process. Both streams append to the same buffer,
			// so lines from them can interleave.
			ErrReader err = new ErrReader();
			err.sBuf = sBuf;
			err.proc = p;
			err.start();
			BufferedReader ip = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String value = null;
			while ((value = ip.readLine()) != null) {
				sBuf.append(value);
				sBuf.append("\n");
			}
			try {
				// Waits in 10 ms steps until the error reader finishes, so its lines are in the
				// buffer before it is returned. An interrupt ends the wait early.
				while (!err.finished) {
					Thread.sleep(10);
				}
			} catch (InterruptedException ie) {
			}
			ip.close();
			p.destroy();
			return sBuf.toString();
		} catch (DataAccessException e) {
			throw new IPException(e.getMessage(), e);
		} catch (IOException e) {
			throw new IPException(e.getMessage(), e);
		} finally {
			logger.exiting("IpUtil", "executeCommand", sBuf.toString());
		}
	}
	
	private static String[] buildCommand(String command, String host) {
		List args = new ArrayList();
		// Splits on whitespace with no quoting, so no single argument can contain a space. For
		// example, "ping -c 1" with host " h1 " gives ["ping", "-c", "1", "h1"]. A null or blank
		// host adds no argument.
		StringTokenizer st = new StringTokenizer(command);
		while (st.hasMoreTokens()) {
			args.add(st.nextToken());
		}
		if (host != null && host.trim().length() > 0) {
			args.add(host.trim());
		}
		return (String[]) args.toArray(new String[args.size()]);
	}

	/**
	 * this method forms a handle to the Persistence ejb on the server and returns the reference of that handle to the calling method.
	 *
	 * @return PersistenceRemote - returns a remote handle of the Persistence bean.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */
	public static PersistenceRemote getPersistence() throws IPException {
		try {
			// The bean is created on the first call and the same handle is reused afterwards.
			if (persistence == null) {
				InitialContext ic = new InitialContext();
				Object obj = ic.lookup("Persistence");
				PersistenceRemoteHome home = (PersistenceRemoteHome) PortableRemoteObject.narrow(obj, PersistenceRemoteHome.class);
				persistence = home.create();
			}
			return persistence;
		} catch (NamingException e) {
			throw new IPException(e.getMessage(), e);
		} catch (CreateException e) {
			throw new IPException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new IPException(e.getMessage(), e);
		}
	}

	private static PersistenceRemote getCachedPersistence() throws IPException {
		try {
			// Same lazy caching as getPersistence, but for the bean looked up as
			// "CachedPersistence". The command lookups use it.
			if (cachedPersistence == null) {
				InitialContext ic = new InitialContext();
				Object obj = ic.lookup("CachedPersistence");
				PersistenceRemoteHome home = (PersistenceRemoteHome) PortableRemoteObject.narrow(obj, PersistenceRemoteHome.class);
				cachedPersistence = home.create();
			}
			return cachedPersistence;
		} catch (NamingException e) {
			throw new IPException(e.getMessage(), e);
		} catch (CreateException e) {
			throw new IPException(e.getMessage(), e);
		} catch (RemoteException e) {
			throw new IPException(e.getMessage(), e);
		}
	}

	class ErrReader extends Thread {
		StringBuffer sBuf = null;
		Process proc = null;
		/**
		 * Volatile, so the thread polling it in executeCommand sees the change. It is set in
		 * finally, so the poller also stops after a read error.
		 */
		volatile boolean finished = false;

		public void run() {
			BufferedReader tst = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			try {
				String value = null;
				while ((value = tst.readLine()) != null) {
					sBuf.append(value);
					sBuf.append("\n");
				}
			} catch (IOException e) {
				logger.log(Level.WARNING, "Error running command: {0}", e);
			} finally {
				finished = true;
				try {
					tst.close();
				} catch (IOException ie) {
					logger.log(Level.WARNING, "Error closing ErrorStream {0}", ie);
				}
			}
		}
	}
	
	private String byteToString(byte[] bytes)
	{
		if(bytes == null || bytes.length == 0)
		{
			return null;
		}
		// Four characters per byte is the most one byte needs: three digits and a dot.
		char[] chars = new char[bytes.length*4];
		int i = 0;
		boolean flag = false;
		for(int k = 0; k < bytes.length; k++)
		{
			int j = bytes[k] & 0xff;
			if(j > 99)
			{
				chars[i++] = DIGIT[j / 100];
				j %= 100;
				chars[i++] = DIGIT[j / 10];
				j %= 10;
			} else
			if(j > 9)
			{
				chars[i++] = DIGIT[j / 10];
				j %= 10;
			}
			chars[i++] = DIGIT[j];
			chars[i++] = '.';
		}
		// i - 1 drops the trailing dot.
		return new String(chars, 0, i - 1);
	}

	/**
	 * This method performs a broadcast on the given broadcast address to get a list of ip address that respond.
	 * It returns a list of ip addresses that respond to the broadcast.
	 *
	 * @param bcAddress - the address where the broadcast is to be performed.
	 * 
	 * @return List - the list containing the ip addresses that responded to the broadcast ping.
	 * 
	 */

	public static List getBroadcastRespDevices(String bcAddress){
		List retList = new ArrayList();
		try{
			DatagramSocket sock = new DatagramSocket();
			sock.setSoTimeout(1000);
			// Sends a one-byte datagram to port 7 and collects each distinct sender address.
			sock.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(bcAddress), 7));
			// This loop ends only through an exception. Normally that is the 1000 ms receive
			// timeout after the last reply, and any other failure also returns whatever was
			// gathered so far.
			while(true)
			{
				DatagramPacket packet = new DatagramPacket(new byte[100], 100);
				sock.receive(packet);
				InetAddress inetAddr = packet.getAddress();
				String hostAddr = inetAddr.getHostAddress();
				if(!retList.contains(hostAddr)){
					retList.add(hostAddr);
				}
			}
		}
		catch(Exception e){
			logger.log(Level.FINE, " retList {0} ", retList);
			return retList;
		}
	}
	
	
	/**
	 * Utility method to convert a network address (as a string argument) to a long value.
	 * 
	 * @param address IP address to be converted to long (dotted notation)
	 * @return long value of the passed address
	 */
	public static long getAddrLong(String address) {
		logger.log(Level.FINEST, "getAddrLong invoked with address : {0}", address);
		int[] addr = getAddrArray(address);
		if (addr == null) {
			logger.log(Level.WARNING, "Invalid network address argument. {0}", address);
			return (long) 0;
		}
		long laddr = 0x00000000;
		for(int i = 0; i < 4; i++){ 
			laddr |= ((long)addr[i] << (8*(3-i))); 
		}
		logger.exiting("IpUtil", "getAddrLong", new Long(laddr));
		return laddr;
	}

	/**
	 * Utility method to convert a network address (as a string argument) to an integer array of octets.
	 * For example, the address 192.168.168.168 would return an array of integers {192,168,168,168}
	 *
	 * @param address IP address, in dotted notation, to be converted to an integer array
	 * @return integer array of the address
	 */
	public static int[] getAddrArray(String address) {
		logger.entering("IpUtil", "getAddrArray", address);
		if (address == null) {
			logger.log(Level.WARNING, "NULL Address passed as an argument");
			return null;
		}
		// StringTokenizer skips empty tokens, so "1..2.3.4" is read as 1.2.3.4.
		StringTokenizer st = new StringTokenizer(address, ".");
		if (st.countTokens() != 4) {
			logger.log(Level.WARNING, "Address {0} is not an IPv4 Address", address);
			return null;
		}
		int[] addr = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				addr[i] = Integer.parseInt(st.nextToken());
			}
		} catch (NumberFormatException ne) {
			logger.log(Level.WARNING, "Invalid IPv4 Address passed as an argument, should be a number");
			return null;
		}
		for (int i = 0; i < 4; i++) {
			if (addr[i] < 0 || addr[i] > 255) {
				logger.log(Level.WARNING, "Invalid IPv4 Address passed as an argument, more than a 8 bit value");
				return null;
			}
		}
		logger.exiting("IpUtil", "getAddrArray", addr);
		return addr;
	}

	/**
	 * Utility method to convert a network address in long to String for.
	 *  
	 * @param address IP address, in long, to be converted to String
	 * @return String representation of the address
	 */
	public static String convertAddr(long address) {
		logger.entering("IpUtil", "convertAddr", new Long(address));
		int[] addr = new int[4];
		for(int i = 0; i < 4; i++) {
			addr[i] = (int)((address >> (8*(3-i))) & 0x00ff);
		}
		String str = addr[0]+"."+addr[1]+"."+addr[2]+"."+addr[3];
		return str;
	}

	/**
	 * Utility method to determine the network address from an IP and netmask.  When given an 
	 * IP of 203.0.113.68 and a mask of 255.255.255.192, this method should return 203.0.113.64
	 * @param ipaddr IP address, in dotted notation
	 * @param netmask network mask, in dotted notation
	 * @return Network address, in dotted notation, given the two arguments
	 */
	public static  String getNetAddr(String ipaddr, String netmask){
		logger.log(Level.FINEST, "getNetAddr invoked with ipaddr : {0} and netmask : {1}", new Object[]{ipaddr, netmask});
		if (ipaddr != null && netmask != null) {
			if (ipaddr.equals(netmask)) {
				netmask = "255.255.255.0";
			}
			if (netmask.equals("255.255.255.255")) {
				netmask = "255.255.255.0";
			}
			if (netmask.equals("0.0.0.0")) {
				netmask = "255.255.255.0";
			}
		}
		long lNetmask = getAddrLong(netmask);
		long address = getAddrLong(ipaddr);
		long lNet = address & lNetmask;
		String convertedAddr = convertAddr(lNet);
		logger.exiting("IpUtil", "getNetAddr", convertedAddr);
		return convertedAddr;
	}
	
	/**
   	* Utility method to get the number of IP addresses within the net mask of a network
   	* @return number of IP addresses inside a network (number of devices that 
   	*   are possible using this mask).
   	* @param net Address of the network
   	* @param netmask The net mask 
   	*/
	public static long getNumIPs(String net, String netmask) {
		logger.entering("IpUtil", "getNumIPs", new Object[]{net, netmask});
		long allmask = getAddrLong("255.255.255.255");
		long lNetmask = getAddrLong(netmask);
		// A /32 mask has no host range and returns 0.
		if(lNetmask == allmask) { 
			return 0;
		}
		long lNet = getAddrLong(net);
		long nsize = (allmask ^lNetmask);
		// A zero or invalid mask or network is logged and returns 0.
		if (lNetmask == 0 || lNet == 0
				|| lNetmask > allmask || nsize > allmask) { 
			logger.log(Level.WARNING, "Invalid network address or netmask.  Net: {0} Mask: {1}", new Object[]{net, netmask});
			return 0;
		}
		logger.exiting("IpUtil", "getNumIPs", new Long(nsize));
		return nsize;
	}

	/**
	 * Utility method to return a IPRemoteAPI session bean.
	 * @return IPRemoteAPI session bean
 	 */
	public static IPRemoteAPI getIpAPI() throws IPException {
		// The bean is created once and reused by every later call.
		if (ipAPI != null) {
			return ipAPI;
		}
		try {
			InitialContext context = new InitialContext();
			IPRemoteHome ipHome = (IPRemoteHome) context.lookup("IPRemoteAPI");
			ipAPI = ipHome.create();
			return ipAPI;
		} catch (NamingException me) {
			throw new IPException(me.getMessage(), me);
		} catch (RemoteException me) {
			throw new IPException(me.getMessage(), me);
		} catch (CreateException me) {
			throw new IPException(me.getMessage(), me);
		}
	}

	/**
	 * Utility method to determine a default network mask when given a host address
	 * Class A devices are assigned the network mask 255.0.0.0, class B devices with 255.255.0.0 and
	 * class C devices with 255.255.255.0.
	 * @param net IP address
	 * @return network mask, in dotted notation
	 */
	public static String getDefaultNetMask(String net) {
		logger.entering("IpUtil", "getDefaultNetMask", net);
		String netMask = null;
		if (net == null || net.indexOf(".") == -1) {
			logger.log(Level.WARNING, "Get Network Mask: Invalid network argument. {0}", net);
			return null;
		}
		int[] addr = IpUtil.getAddrArray(net);
		if(addr == null) {
			logger.log(Level.WARNING, "Get Network Mask: Invalid network argument. {0}", net);
			return null;
		}
		// Classful guess from the first octet: below 128 gives /8, 128 to 191 gives /16, and
		// everything else gives /24, including 224 and above.
		if (addr[0] < 128) { // Class A
			netMask = "255.0.0.0"; /* 8 */
		} else if (addr[0] < 192) { // Class B
			netMask = "255.255.0.0"; /* 16 */
		} else {
			netMask = "255.255.255.0"; /* 24 */// Class C
		}
		logger.exiting("IpUtil", "getDefaultNetMask", netMask);
		return netMask;
	}
	
	/**
	 * Method to get the DNS Name for a particular address
	 *
	 * @param address - the address for which the DNS name has to be obtained
	 *
	 * @return the DNS Name for the address
	 * 
	 */
	public static String getDNSName(String address) {
		logger.entering("IpUtil", "getDNSName", address);
		if (!enableDNS) {
			logger.log(Level.FINEST, "DNS is not enabled, returning the same address");
			// When DNS is disabled the address is returned unchanged, without lowercasing.
			return address;
		}
		String name;
		try {
			if (System.getProperty("os.name").startsWith("Linux")) {
                // On Linux the lookups run one at a time through a shared lock. On other systems
                // they run in parallel.
                synchronized (syncDNSName) {
                    InetAddress addr = InetAddress.getByName(address);
                    name = addr.getHostName().trim();
                }
            } else {
                InetAddress addr = InetAddress.getByName(address);
                name = addr.getHostName().trim();
            }
		} catch (UnknownHostException uhe) {
			// An unresolvable address is returned as given, then lowercased like any name.
			name = address;
		}
		logger.log(Level.FINEST, " The DNS Name for the address {0} is {1}", new Object[]{address, name});
		return name.toLowerCase();
	}

	/**
	 * A method to determine if an address is inside a network
	 * @param laddr IP address
	 * @param lNet Network address
	 * @param lNetmask Network mask
	 * @return boolean value - whether a particular address is in a network.
	 */
	public static boolean inNet(long laddr, long lNet, long lNetmask){
		long allmask = IpUtil.getAddrLong("255.255.255.255");
		// The network is masked first, so any address inside it may be passed as lNet.
		lNet = lNet & lNetmask;
		long nsize = (allmask ^ lNetmask);
		if (laddr == 0) {
			return false; /* Device is non IP Device */
		}
		if (laddr < lNet + nsize && laddr >= lNet) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method to check whether an ip address is in the specified start ip range and end-ip range.
	 *
	 * @param ipAddr - the ip address to be checked for.
	 *
	 * @param lowAddr - the lowest ip address of the range.
	 *
	 * @param hiAddr - the highest ip address of the range.
	 *
	 * @return boolean - the check if the ipaddress is between the specified range. if true it is.
	 * 
	 */
	public static boolean isAddressInRange(String ipAddr, String lowAddr, String hiAddr) {
		logger.entering("IpUtil", "isAddressInRange", new Object[]{ipAddr, lowAddr, hiAddr});
		// With both bounds null every address passes, even an invalid one.
		if (lowAddr == null && hiAddr == null) {
			return true;
		}
		long currentIp = IpUtil.getAddrLong(ipAddr);
		if (currentIp == 0) {
			return false;
		}
		// A null or invalid bound becomes 0. With only hiAddr null the end is 0, so every valid
		// address fails. Both ends are inclusive.
		long startIp = IpUtil.getAddrLong(lowAddr);
		long endIp = IpUtil.getAddrLong(hiAddr);
		if (currentIp <= endIp && currentIp >= startIp) {
			return true;
		} 
		return false;
	}
	
	public List performBroadcast(String networkAddress, String netmask, int timeout)throws Exception {
		logger.entering("IpUtil", "performBroadcast", new Object[]{networkAddress, netmask, new Integer(timeout)});
		DatagramSocket socket = new DatagramSocket();
		DatagramPacket packet = new DatagramPacket(new byte[100], 100);
		long ipAddress = getAddrLong(networkAddress);
		long netMask = getAddrLong(netmask);
		long broadAddress = (ipAddress | ~netMask);
		packet.setAddress(InetAddress.getByName(convertAddr(broadAddress)));
		packet.setPort(7);
		// A 100-byte zero payload goes to port 7. Replies are gathered by receive.
		socket.send(packet);
		return receive(socket, timeout);
	}

	/**
	 * Internal utility method, to collect the addresses of the packets received on a Datagram Socket
	 */
	private List receive(DatagramSocket socket, int timeout) throws SocketException, IOException {
		int count = 0;
		List database = new ArrayList();
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(new byte[100], 100);
				socket.setSoTimeout(timeout);
				socket.receive(packet);
				String dataElements = byteToString(packet.getAddress().getAddress());
				if (!dataElements.equals("0.0.0.0")&&!database.contains(dataElements)) {
					logger.log(Level.FINEST, "Address recieved from broadcast is {0}", dataElements);
					database.add(dataElements.trim());
				}
			} catch (InterruptedIOException InIOEx) {
				// The count is never reset by a reply, so collection stops at the sixth timeout in
				// total, not the sixth in a row. The wait is therefore at least six times the
				// timeout.
				if (++count > 5) {
					return database;
				} 
			}
		}
	}
	
	/**
	 * Method to determine if the IP is a local IP address
	 * @param ipAddress IP address.
	 * @return boolean true if it is a local IP. 
	 * 
	 */
	public static boolean isLocalIP(String ipAddress) throws IPException {
		logger.entering("IpUtil", "isLocalIP", ipAddress);
		try {
			// The list is fetched once and cached for the life of the class, so later changes to
			// local addresses are not seen. Each entry is a list whose first element is the
			// address. ipAddress must not be null.
			if (ipList == null) {
				ipList = getIpAPI().getParsedResponse("localip", null);
				logger.log(Level.FINEST, "List of IPs returned are {0}", ipList);
			}
			for (int i = 0; i < ipList.size(); i++) {
				List tempList = (List)ipList.get(i);
				if (ipAddress.equals((String)tempList.get(0))) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			throw new IPException(e.getMessage(), e);
		} finally {
			logger.exiting("IpUtil", "isLocalIP");
		}
	}
	/**
	 * Method to get the required command to be run to the perform the specified operation along with 
	 * its related datatypes from the persistence layer.
	 * 
	 * @param operation - the operation to be performed
	 *
	 * @return DataObject - the dataobject comprising the Command entry and its related type in other tables.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */
	
	public static DataObject getCommand(String operation) throws IPException {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Command"));
			selectQuery.addSelectColumn(new Column("Command", "*"));
			selectQuery.addSelectColumn(new Column("Parser", "*"));
			selectQuery.addSelectColumn(new Column("BooleanParser", "*"));
			// Both joins use BOOLEANPARSERID. Rows are filtered by operation and by this JVM's
			// os.name, so each operating system has its own command rows.
			selectQuery.addJoin(new Join("Command", "Parser", new String[]{"BOOLEANPARSERID"}, new String[]{"PARSERID"}, 1));
			selectQuery.addJoin(new Join("Command", "BooleanParser", new String[]{"BOOLEANPARSERID"}, new String[]{"PARSERID"}, 1));
			Criteria one = new Criteria(new Column("Command", "OPERATION"), operation, 0);
			Criteria two = new Criteria(new Column("Command", "OSNAME"), System.getProperty("os.name"), 0);
			selectQuery.setCriteria(one.and(two));
			return getCachedPersistence().get(selectQuery);
		} catch (DataAccessException dae) {
			throw new IPException(dae.getMessage(), dae);
		} catch (RemoteException dae) {
			throw new IPException(dae.getMessage(), dae);
		}
	}
	
	/**
	 * Method to get the command to be run to the perform the specified operation along with
	 * its related datatypes from the persistence layer.
	 *
	 * @param operation - the operation to be performed
	 *
	 * @return DataObject - the dataobject comprising the Command entry and its related type in other tables.
	 *
	 * @throws com.adventnet.protocol.ip.IPException
	 */

	public static DataObject getGroupParserCommand(String operation) throws IPException {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Command"));
			selectQuery.addSelectColumn(new Column("Command", "*"));
			selectQuery.addSelectColumn(new Column("Parser", "*"));
			selectQuery.addSelectColumn(new Column("GroupParser", "*"));
			// Same lookup as getCommand, but joined through GROUPPARSERID to the Parser and
			// GroupParser tables.
			selectQuery.addJoin(new Join("Command", "Parser", new String[]{"GROUPPARSERID"}, new String[]{"PARSERID"}, 2));
			selectQuery.addJoin(new Join("Command", "GroupParser", new String[]{"GROUPPARSERID"}, new String[]{"PARSERID"}, 2));
			Criteria one = new Criteria(new Column("Command", "OPERATION"), operation, 0);
			Criteria two = new Criteria(new Column("Command", "OSNAME"), System.getProperty("os.name"), 0);
			selectQuery.setCriteria(one.and(two));
			return getCachedPersistence().get(selectQuery);
		} catch (DataAccessException dae) {
			throw new IPException(dae.getMessage(), dae);
		} catch (RemoteException dae) {
			throw new IPException(dae.getMessage(), dae);
		}
	}


   /**
	* Utility method to wait up to the given timeout for a Reader to become ready.
	*/
	private static boolean ready(Reader in, long timeout) throws IOException {
		logger.log(Level.FINER, "Timeout value is {0} for reader {1}", new Object[] {String.valueOf(timeout), in});
		while (true) {
			try {
				// Polls every 100 ms until the reader is ready or the timeout is spent. A timeout
				// of zero or less checks only once.
				while ((!in.ready()) && (timeout > 0)) {
					Thread.sleep(100);
					timeout -= 100;
				}
				return in.ready();
			}
			catch (IOException e) {
				throw e;
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Method to get  the IP address for the given DNS name.
	 *
	 * @param dnsname - the DNS name whose IP address has to be obtained
	 *
	 * @return the IP Address for the host name
	 * 
	 */
	public static String getIPAddress(String dnsname) {
		String address = null;
		try {
			address = InetAddress.getByName(dnsname).getHostAddress();
		} catch (UnknownHostException uhe) {
			logger.log(Level.FINEST, "Unknown Host {0} ", new Object[] {dnsname});
		}
		return address;
	}
}
