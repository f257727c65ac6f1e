package com.adventnet.protocol.snmp.config;

import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;

import java.util.Collection;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides UDP protocol specific parsing of the resource adapter config xml
 */
public class UDPParser implements TransportParamsParser{

	/**
	 * The method returns the Collection of IPParameters objects constructed from the given DOM node.
	 *
	 * @param  transportParamsListNode the DOM node containing the  config.
	 * @return the Collection of IPParameters objects constructed from the transportParamsListNode.
	 */
	public Collection getTransportParams(Node transportParamsListNode) throws Exception{
		// Keyed by TransportParamsID so a repeated ID can be detected. The returned values come in
		// Hashtable order, not in document order.
		Hashtable transpTable = new Hashtable();

		NodeList nodeList = transportParamsListNode.getChildNodes();
		int length = nodeList.getLength();
		TransportParams tp = null;
		for (int i = 0; i < length; i++) {
			Node tnode = nodeList.item(i);

			if (tnode == null) continue;
			int nodeType = tnode.getNodeType();
			// Text, comment and whitespace children are skipped, so only elements are checked
			// against the IPParameters name.
			if (nodeType != Node.ELEMENT_NODE) continue;
			String nodeName = tnode.getNodeName();

			if (nodeName.equals("IPParameters")) {
				tp = parseTransportParams(tnode);

				String transportParamsID = tp.getTransportParamsID();
				// A duplicate ID fails the whole parse and no entries are returned.
				if (transpTable.containsKey(transportParamsID)) {
					throw new Exception("The TransportParamsID has been already present : "+transportParamsID);
				}
				transpTable.put(transportParamsID, tp);
			}
		}
		// This is a view of the table's values. It is empty when no IPParameters element is
		// present.
		return transpTable.values();
	}


	/**
	 * construct the IPParameters from the given DOM node.
	 * @param transportParamsNode the transport params node
	 * @return the IPParameters constructed.
	 */
	private TransportParams parseTransportParams(Node transportParamsNode)
	throws Exception {
		NamedNodeMap nodeMap = transportParamsNode.getAttributes();

		// TransportParamsID and TransportProtocol are required. The remaining attributes are
		// optional and keep the IPParameters defaults when absent.
		Node node = nodeMap.getNamedItem("TransportParamsID");
		if (node == null) {
			throw new Exception("The Attribute TransportParamsID should be present under TransportParams tag.");
		}
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID(node.getNodeValue());

		node = nodeMap.getNamedItem("TransportProtocol");
		if (node == null) {
			throw new Exception("The Attribute TransportProtocol should be present under TransportParams tag.");
		}
		ip.setTransportProtocol(node.getNodeValue());

		node = nodeMap.getNamedItem("LocalHost");
		if (node != null) {
			ip.setLocalHost(node.getNodeValue());
		}
		node = nodeMap.getNamedItem("LocalPort");
		if (node != null) {
			// Integer.parseInt throws NumberFormatException on a non-numeric port, and that
			// exception propagates out of getTransportParams.
			ip.setLocalPort(Integer.parseInt(node.getNodeValue()));
		}

		node = nodeMap.getNamedItem("RemoteHost");
		if (node != null) {
			ip.setRemoteHost(node.getNodeValue());
		}
		node = nodeMap.getNamedItem("RemotePort");
		if (node != null) {
			ip.setRemotePort(Integer.parseInt(node.getNodeValue()));
		}

		node = nodeMap.getNamedItem("SubNetMask");
		if (node != null) {
			ip.setSubNetMask(node.getNodeValue());
		}
		return ip;
	}

}
