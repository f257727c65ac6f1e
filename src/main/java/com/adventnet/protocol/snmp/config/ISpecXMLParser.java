/*
 * Builds one SnmpInteractionSpec for each SnmpInteractionSpec element under the given element, in
 * document order, and returns them as a list. parseInfo collects the matching elements, and
 * getInteractionSpec copies each element's attributes into a new spec, using getInteractionVerb to
 * turn the verb name into a number. Each call to getSnmpISpec replaces the previous list.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ISpecXMLParser
{
	ArrayList snmpISpec;
	public ISpecXMLParser()
	{
	}

	public ArrayList getSnmpISpec(Element ele) throws Exception
	{
		parseInfo(ele);
		return snmpISpec;
	}

	void parseInfo(Element ele) throws Exception
	{		
		NodeList nl =  ele.getElementsByTagName("SnmpInteractionSpec");
		int len = nl.getLength(); 
    snmpISpec = new ArrayList();
		for(int i=0;i<len;i++)
		{
			snmpISpec.add(getInteractionSpec( nl.item(i) ));
		}

	}

	SnmpInteractionSpec getInteractionSpec(Node nl)
	{
		SnmpInteractionSpec snmpISpec = new SnmpInteractionSpec();    
		NamedNodeMap map = nl.getAttributes();
		Node interactionID = map.getNamedItem("InteractionID");
    Node functionName = map.getNamedItem("FunctionName");
		Node interactionVerb = map.getNamedItem("InteractionVerb");
		Node retries = map.getNamedItem("Retries");
		Node requestTimeout = map.getNamedItem("RequestTimeout");
		Node varBindCount = map.getNamedItem("VarBindCount");

		// Every attribute is optional, and an absent one leaves the spec's own default in place. A
		// RequestTimeout, Retries or VarBindCount that is present but not a whole number makes
		// Integer.parseInt throw NumberFormatException.
		if(interactionID != null){
			snmpISpec.setInteractionID(interactionID.getNodeValue());
		}
		if(functionName != null){
			snmpISpec.setFunctionName(functionName.getNodeValue());
		}
		if(interactionVerb != null){
			snmpISpec.setInteractionVerb(getInteractionVerb(interactionVerb.getNodeValue()));
		}
		if(requestTimeout != null){
			snmpISpec.setRequestTimeout(Integer.parseInt(requestTimeout.getNodeValue()));
		}
		if(retries != null){
			snmpISpec.setRetries(Integer.parseInt(retries.getNodeValue()));
		}
		if(varBindCount != null){
			snmpISpec.setVarBindCount(Integer.parseInt(varBindCount.getNodeValue()));
		}
		return snmpISpec;
	}

	/**
	 * Maps a verb name to its number: SYNC_SEND_RECEIVE gives 1 and DISABLE_ASYNC_RECEIVE gives 6.
	 * Any other name, including a different letter case, returns -1.
	 */
	int getInteractionVerb(String verb){
		int interactionVerb=-1;
    if(verb.equals("ASYNC_SEND_RECEIVE")){
      interactionVerb =4;
    }
    else if(verb.equals("ASYNC_RECEIVE")){
      interactionVerb =5;
		}
		else if(verb.equals("SYNC_SEND_RECEIVE")){
			interactionVerb =1;
		}
		else if(verb.equals("ASYNC_SEND_RECEIVE")){
			interactionVerb =4;
		}
		else if(verb.equals("ASYNC_RECEIVE")){
			interactionVerb =5;
		}
		else if(verb.equals("DISABLE_ASYNC_RECEIVE")){
			interactionVerb =6;
		}
		return interactionVerb;
	}
}//end class
