/*
 * Expands placeholder entries in a seed discovery configuration into concrete networks, then
 * stores the configuration. populate reads the XML at the given URL into a DataObject. For each
 * Ipv4AddressConfiguration row whose IPADDRESS is "localNet" or "LAN", it fetches a list of
 * [address, netmask] pairs, either from the IP API's "localip" response or from a UDP probe in
 * getOtherNetworks. getAddressfilledDO then writes those pairs into the DataObject. The filled
 * DataObject goes to the configuration API's addRecord, and the result is kept in
 * seedConfiguration. getLocalNetAddress and isEqual build a de-duplicated list of rows from such
 * pairs.
 */
package com.adventnet.nms.topo.discovery.config.internal;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.cis.xml.ConfigurationPopulator;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalNetPopulator implements ConfigurationPopulator
{
	private String className = LocalNetPopulator.class.getName();
	private Logger logger = Logger.getLogger(className);
	/**
	 * Holds the DataObject returned by addRecord at the end of the last successful populate; it
	 * stays null until then.
	 */
	private DataObject seedConfiguration = null;

	public LocalNetPopulator() throws ConfigurationPopulationException
	{
	}

	/**
	 * Rows with any other IPADDRESS value pass through unchanged. Any failure, including a null
	 * URL, is logged as a warning with its cause and then leaves as a
	 * ConfigurationPopulationException that carries only the original message.
	 */
	public void populate(SegmentationParameters segParam, URL url) throws ConfigurationPopulationException
	{
		logger.entering("LocalNetPopulator", "populate", new Object[]{url});

		try{
			if (url == null){
				throw new ConfigurationPopulationException("Input URL is null for Menu file");
			}
			else{
				DataObject fullDataObject = Xml2DoConverter.transform(url);
				Iterator it = fullDataObject.getRows("Ipv4AddressConfiguration");
				while(it.hasNext()){
					Row row = (Row)it.next();
					String ipAddress = (String)row.get("IPADDRESS");
					List ipList = null;
					// Matching ignores case, so "LOCALNET" or "lan" select the same sources.
					if(ipAddress.equalsIgnoreCase("localNet")){
						ipList = DiscoveryUtil.getIpAPI().getParsedResponse("localip",null);
					}else if(ipAddress.equalsIgnoreCase("LAN")){
						ipList = getOtherNetworks();
					}
					// A null or empty list leaves the placeholder row as it was, so the stored
					// configuration still holds the literal keyword.
					if(ipList != null && ipList.size() != 0){
						fullDataObject = getAddressfilledDO(fullDataObject, row, ipList);
					}
				}
				// Runs once, after every row has been handled, so rows added by getAddressfilledDO
				// are stored together with the originals.
				seedConfiguration = DiscoveryUtil.getConfigurationAPI().addRecord(segParam, fullDataObject);
			}
			
		} catch (Exception e){
            logger.logp(Level.WARNING,"LocalNetPopulator","populate",e.getMessage(),e);
			throw new ConfigurationPopulationException(e.getMessage());
		}
	}

	/**
	 * Writes ipList into the DataObject around one placeholder row; each element is a two-item
	 * list with the address at index 0 and the netmask at index 1. The first pair overwrites the
	 * placeholder in place. Each further pair adds a new AddressConfiguration row, copying
	 * NETWORKNAME and ADDRESSTYPE from the row the placeholder points to by ADDRESSID, plus a new
	 * Ipv4AddressConfiguration row that shares the placeholder's ISDHCP. With three pairs: one
	 * updated row and two new row pairs.
	 */
	private DataObject getAddressfilledDO(DataObject fullDataObject, Row ipv4addrRow, List ipList) throws DataAccessException
	{
		for(int i=0;i<ipList.size();i++){
			List addrList = (List)ipList.get(i);
			String address = (String)addrList.get(0);
			String netmask = (String)addrList.get(1);
			if(i == 0){
				ipv4addrRow.set("IPADDRESS",IpUtil.getNetAddr(address,netmask));
				ipv4addrRow.set("NETMASK",netmask);
				fullDataObject.updateRow(ipv4addrRow);
			}else{
				Object addressId = ipv4addrRow.get("ADDRESSID");
				Row addressRow = new Row("AddressConfiguration");
				addressRow.set("ADDRESSID",addressId);
				// findRow looks up by the ADDRESSID key alone, so the placeholder's
				// AddressConfiguration row must already be in the DataObject.
				addressRow = fullDataObject.findRow(addressRow);
				String networkName = (String)addressRow.get("NETWORKNAME");
				String addressType = (String)addressRow.get("ADDRESSTYPE");
				Boolean isDhcp = (Boolean)ipv4addrRow.get("ISDHCP");
				Row newAddrRow = new Row("AddressConfiguration");
				newAddrRow.set("NETWORKNAME",networkName);
				newAddrRow.set("ADDRESSTYPE",addressType);
				Row newipv4AddrRow = new Row("Ipv4AddressConfiguration");
				newipv4AddrRow.set("IPADDRESS",IpUtil.getNetAddr(address,netmask));
				newipv4AddrRow.set("NETMASK",netmask);
				newipv4AddrRow.set("ISDHCP",isDhcp);
				// Links the new Ipv4 row to its new address row through whatever ADDRESSID
				// newAddrRow holds after construction; both rows are added only after this link is
				// set.
				newipv4AddrRow.set("ADDRESSID",newAddrRow.get("ADDRESSID"));
				fullDataObject.addRow(newAddrRow);
				fullDataObject.addRow(newipv4AddrRow);
			}
		}
		return fullDataObject;
	}

	private List getLocalNetAddress(Row ipvo,List ipList) throws ConfigurationPopulationException
	{
		Object[] param = new Object[]{ipvo};
		logger.entering(className,"getLocalNetAddress",param);
		List retList = null;
		try{
			if(ipList == null || ipList.size() == 0){
				String msg = "Could not find localNet address assuming 192.168.1.0 as default net"; 
				logger.log(Level.WARNING,msg);
				ipList = new ArrayList();
				List tempList = new ArrayList();
				tempList.add("192.168.1.0");
				tempList.add("255.255.255.0");
				ipList.add(tempList);
			}
			retList = new ArrayList();
			for(int i=0;i<ipList.size();i++){
				Row tempipvo = new Row("Ipv4AddressConfiguration");
				tempipvo.set("DOMAINNAME",tempipvo.get("DOMAINNAME"));
				List tempList = (List)ipList.get(i);
				String ipAddress = (String)tempList.get(0);
				String netmask = (String)tempList.get(1);
				tempipvo.set("IPADDRESS",IpUtil.getNetAddr(ipAddress,netmask));
				tempipvo.set("NETMASK",netmask);
				if(ipvo.get("DOMAINNAME")!= null){
					tempipvo.set("DOMAINNAME",ipvo.get("DOMAINNAME"));
				}
				boolean alreadyExist = false;
				// Linear scan of the rows kept so far; for n pairs this costs up to n*(n-1)/2
				// comparisons.
				for(int j=0;j<retList.size();j++){
					if(isEqual((Row)retList.get(j),tempipvo)){
						alreadyExist = true;
						break;
					}
				}
				if(!alreadyExist){
					retList.add(tempipvo);
				}
			}
			return retList;
		}finally{
			logger.exiting(className,"getLocalNetAddress",retList);
		}
	}

	/**
	 * Rows match only when IPADDRESS, NETMASK and DOMAINNAME are all equal by equals.
	 */
	private boolean isEqual(Row prevIPv4, Row newIPv4)
	{
		if(prevIPv4.get("IPADDRESS").equals(newIPv4.get("IPADDRESS")) &&
				prevIPv4.get("NETMASK").equals(newIPv4.get("NETMASK")) &&
				prevIPv4.get("DOMAINNAME").equals(newIPv4.get("DOMAINNAME"))){
			return true;
		}
		return false;
	}

	
	private List getOtherNetworks()
	{
		List retList = new ArrayList();	
		List ipList = new ArrayList();
		List netList = new ArrayList();
		DatagramSocket sock = null;
		try{
			sock = new DatagramSocket();
			// Each receive waits at most 1000 ms, so collection stops one second after the last
			// reply.
			sock.setSoTimeout(1000);
			// The broadcast address is a setting (nms.lan.probe.address), this machine unless set.
			sock.send(new DatagramPacket( new byte[1],1, InetAddress.getByName(System.getProperty("nms.lan.probe.address", "127.0.0.1")),7));
			// collect responders until the receive times out
			while(true)
            {
                DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                sock.receive(packet);
                InetAddress addr = packet.getAddress();

                // A host that answers more than once is counted once.
                if (ipList.contains(addr.getHostAddress()))
                {
                    continue;
                }

                ipList.add(addr.getHostAddress());
				String netmask = "255.255.255.0";
				String netAddr = IpUtil.getNetAddr(addr.getHostAddress(),netmask); 
                // Responders that yield the same network address add only one entry; netList keeps
                // the networks already seen.
                if (!netList.contains(netAddr))
                {
					List tempList = new ArrayList();
					tempList.add(netAddr);
					tempList.add(netmask);
					netList.add(netAddr);
					retList.add(tempList);
                }
			}

		}catch(Exception e){
			logger.log(Level.WARNING," Exception "+e);
			logger.log(Level.INFO," ipList {0} size {1} ",new Object[]{ipList,String.valueOf(ipList.size())});
			logger.log(Level.INFO," netList {0} size {1} ",new Object[]{netList,String.valueOf(netList.size())});
			return retList;
		}
	}
}
