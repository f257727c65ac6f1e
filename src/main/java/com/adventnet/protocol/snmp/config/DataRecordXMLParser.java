/*
 * Turns every SnmpRecord element under a given DOM element into an SnmpGetRecord or SnmpSetRecord,
 * kept in document order. getInputRecord runs parseInfo, which passes each record node to
 * getSnmpRecord. That method reads the record's attributes, then walks its child elements and
 * sends each GetParam or SetParam, direct or inside a GetParams or SetParams wrapper, to
 * setGetParams or setSetParams. Both build a param and hand it to setIndexOIDParams, which
 * attaches any per-param IndexOIDParam children and appends the param to the shared records list.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.protocol.snmp.connector.cci.IndexOIDParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;

import java.util.ArrayList;

import javax.resource.ResourceException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses the SnmpRecord tags into get and set records.
 */
public class DataRecordXMLParser {
	ArrayList snmpRecord;
	public ArrayList getInputRecord(Element elm) throws Exception
	{
		parseInfo( elm );
		return this.snmpRecord;
	}
	void parseInfo(Element elm) throws Exception
	{		
		// getElementsByTagName matches SnmpRecord elements at any depth below elm, in document
		// order, so nested records are parsed as well.
		NodeList nl =  elm.getElementsByTagName("SnmpRecord");
		int len = nl.getLength();
		// A fresh list on each call keeps records from an earlier parse out of this result.
		snmpRecord = new ArrayList();
		for(int i=0;i<len;i++ )
		{
			Node item = nl.item(i);
			snmpRecord.add( getSnmpRecord( item ) );
		}

	}
	Object getSnmpRecord(Node item) throws Exception
	{
		SnmpRecord snmpRecord=null;
		NodeList nl  =  item.getChildNodes();
		ArrayList records = new ArrayList();
		boolean getRecord = false;
		// One counter serves the whole record: every GetParam or SetParam, direct or wrapped,
		// takes the next value, so two GetParams followed by one SetParam get indexes 0, 1 and 2.
		int paramIndex=0;

		NamedNodeMap map = item.getAttributes();
		String recordType = map.getNamedItem("type").getNodeValue();
		String recordID = map.getNamedItem("RecordID").getNodeValue();
		Object result;
		// Only "get" and "set" are accepted; any other type ends the parse with a
		// ResourceException before any child element is read.
		if(recordType.equals("get"))
		{
			SnmpGetRecord getRec = new SnmpGetRecord();
			String maxRepetitions=null, nonRepeaters = null;
			Node maxNode = map.getNamedItem("maxRepetitions");
			if(maxNode != null){
				maxRepetitions = maxNode.getNodeValue();
			}
			// maxRepetitions and nonRepeaters are optional; when absent the setter is not called,
			// and a non-numeric value makes Integer.parseInt throw NumberFormatException.
			if(maxRepetitions != null){
				int maxRs = Integer.parseInt(maxRepetitions);
				getRec.setMaxRepetitions(maxRs);
			}
			Node nonRNode = map.getNamedItem("nonRepeaters");
			if(nonRNode != null){
				nonRepeaters = nonRNode.getNodeValue();
			}
			if(nonRepeaters != null){
				int nonRs = Integer.parseInt(nonRepeaters);
				getRec.setNonRepeaters(nonRs);
			}
			result = getRec;
		}
		else if(recordType.equals("set"))
		{
			SnmpSetRecord setRec = new SnmpSetRecord();
			result = setRec;
		}
		else{
			throw new ResourceException("Unsupported Record Type="+recordType);
		}
		
		for(int i = 0 ;i <nl.getLength();i++)
		{
			Node cnode = nl.item(i);
			if(cnode.getNodeType() == Node.ELEMENT_NODE) {
				String paramName = cnode.getNodeName();  		//GetParam(s), SetParam(s) or IndexOIDParamList
				if( paramName.equals("GetParam"))
				{
					setGetParams(records,cnode,recordID,paramIndex++);
				}
        else if( paramName.equals("SetParam"))
        {
					setSetParams(records,cnode,recordID,paramIndex++);
        }
				else if( paramName.equals("GetParams"))
				{
					NodeList getParams  =  cnode.getChildNodes();
					for(int k = 0 ;k <getParams.getLength();k++)
					{
						Node getParam = getParams.item(k);
						if(getParam.getNodeType() == Node.ELEMENT_NODE) {
							String getParamName = getParam.getNodeName();  		
							if( getParamName.equals("GetParam"))
							{
								setGetParams( records , getParam ,recordID,paramIndex++);
							}
						}
					}
				}
				else if( paramName.equals("SetParams"))
        {
					 NodeList setParams  =  cnode.getChildNodes();
           for(int k = 0 ;k <setParams.getLength();k++)
           {
             Node setParam = setParams.item(k);
             if(setParam.getNodeType() == Node.ELEMENT_NODE) {
               String setParamName = setParam.getNodeName();
               if( setParamName.equals("SetParam"))
               {
                 setSetParams( records , setParam ,recordID,paramIndex++);
               }
             }
					 }
        }
        else if( paramName.equals("IndexOIDParamList"))
        {
          // Each IndexOIDParamList builds its own list and passes it to setCommonIndices, so with
          // several lists the last one in document order is kept; these entries carry no param
          // index, unlike the per-param ones.
          ArrayList idxList = new ArrayList();
          NodeList comIndices   = cnode.getChildNodes();
          for(int k = 0 ;k <comIndices.getLength();k++)
          {
            Node ioParam = comIndices.item(k);
						if(ioParam.getNodeType() == Node.ELEMENT_NODE) {
							String ioParamName = ioParam.getNodeName(); 
							if( ioParamName.equals("IndexOIDParam"))
							{
								NamedNodeMap nmap = ioParam.getAttributes();
								Node name = nmap.getNamedItem("name");
								Node value = nmap.getNamedItem("value");
								idxList.add(new IndexOIDParam(name.getNodeValue(),value.getNodeValue()));
							}
  					}
					}
          ((SnmpRecord)result).setCommonIndices(idxList);
        }
			}
		}
		((SnmpRecord)result).setParams(records);
		((SnmpRecord)result).setRecordID(recordID);                          
		return (Object) result;

	}
	private void setGetParams(ArrayList records,Node node,String recID,int paramIndex) throws Exception
	{
		NamedNodeMap map = node.getAttributes();
		Node oidName = map.getNamedItem("OIDName");
		SnmpGetParam snmpGetParam = new SnmpGetParam(paramIndex,oidName.getNodeValue());
  	// The param is added to records here, before its optional Label is read; the label still shows
  	// up because the list holds this same object.
  	setIndexOIDParams(snmpGetParam,records,node,recID,paramIndex);
		Node labelName = map.getNamedItem("Label");
		if(labelName != null){
			snmpGetParam.setLabel(labelName.getNodeValue());
		}
	}

	private void setSetParams(ArrayList records,Node node,String recID,int paramIndex) throws Exception
	{
		NamedNodeMap map = node.getAttributes();
		Node oidName = map.getNamedItem("OIDName");
		Node type = map.getNamedItem("Type");
		Node value = map.getNamedItem("Value");
		SnmpSetParam snmpSetParam = new SnmpSetParam(paramIndex,oidName.getNodeValue(),type.getNodeValue(),value.getNodeValue());
		Node label = map.getNamedItem("Label");
		if(label != null){
			snmpSetParam.setLabel(label.getNodeValue());
		}
		snmpSetParam.setRecordID(recID);
		// setIndexOIDParams takes an SnmpGetParam, so SnmpSetParam must extend it; this shared
		// path sets the record ID again and does the append.
		setIndexOIDParams(snmpSetParam,records,node,recID,paramIndex);
	}
	private void setIndexOIDParams(SnmpGetParam snmpGetParam,ArrayList records,Node node,String recID,int paramIndex) throws Exception
	{
		snmpGetParam.setRecordID(recID);
		NodeList nodeList = node.getChildNodes();
		ArrayList idxList = new ArrayList();
		for(int i=0;i<nodeList.getLength();i++){
			Node cnode = nodeList.item(i);
			// Only element children named IndexOIDParam count; text and comment nodes between
			// elements are skipped.
			if( (cnode.getNodeType() != Node.ELEMENT_NODE) || ( cnode.getNodeName() == null) || !(cnode.getNodeName().equals("IndexOIDParam"))){
				continue;
			}
			NamedNodeMap nmap = cnode.getAttributes();
			Node name = nmap.getNamedItem("name");
			Node value = nmap.getNamedItem("value");
			idxList.add(new IndexOIDParam(paramIndex,name.getNodeValue(),value.getNodeValue()));
		}
		// Guarding on size means setIndexes is never handed an empty list.
		if( idxList.size() > 0 )
			snmpGetParam.setIndexes(idxList);
		records.add(snmpGetParam);
	}
}//end class
