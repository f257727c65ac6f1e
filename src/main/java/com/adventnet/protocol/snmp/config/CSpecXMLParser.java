package com.adventnet.protocol.snmp.config;

import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse the connection specs from the xml file. <br>
 * The objects are built in this order:
 * <br>1. TransportParams, by a TransportParamsParser
 * <br>2. SnmpConnectionSpecs, linked to their TransportParams
 * <br>3. USMParams
 * <br>4. SnmpV3ConnectionSpecs, which complete already loaded SnmpConnectionSpecs
 *  with their USMParams and context settings.
 */

public class CSpecXMLParser
{
	/**
	 * Holds TransportParams and SnmpUSMParams in parse order, followed by every connection spec
	 * once setConnectionSpec runs.
	 */
	ArrayList snmpCSpec = null;

	Hashtable transportParamsTable=null;
	Hashtable connectionTable =null; //to store the SnmpConnection Spec
	Hashtable usmParamsTable = null;//to store the UserDefined USMParams

	public CSpecXMLParser()
	{
		connectionTable = new Hashtable();
		transportParamsTable = new Hashtable();
		usmParamsTable = new Hashtable();
		snmpCSpec = new ArrayList();
	}

	/**
	 * The connection and USM tables keep entries from earlier calls on this instance. A second
	 * call therefore sees IDs registered before and throws on any repeat.
	 */
	public ArrayList getSnmpCSpec(Element elm) throws Exception
	{
		parseInfo( elm );
		setConnectionSpec();
		return snmpCSpec;
	}//end getSnmpCSpec

	/**
	 * Hashtable enumeration order is unspecified, so connection specs are appended in no fixed
	 * order relative to the document.
	 */
	private void setConnectionSpec() throws Exception
	{	
		Enumeration e = connectionTable.elements();
		while(e.hasMoreElements())
		{
			snmpCSpec.add( e.nextElement() );
		}
	}
	private void parseInfo( Element elm ) throws Exception
	{	                                                 
		// The order here is required. Connection specs resolve TransportParamsID against the
		// transport table. V3 specs need both the connection table and the USM table filled first.
		NodeList list = elm.getElementsByTagName("TransportParamsList");
		transportParamsTable = getTransportParamsList( list );

		list = elm.getElementsByTagName("SnmpConnectionSpecList");
		getSnmpConnectionList( list );

		//get each USMParams list
		list = elm.getElementsByTagName("USMParamsList");
		getUSMParamsList( list );

		list = elm.getElementsByTagName("SnmpV3ConnectionSpecList");
		getSnmpV3ConnectionList( list );

	}

	//fn to get the all SnmpV3ConnectionSpec from the xml file
	private void getSnmpV3ConnectionList(NodeList list) throws Exception
	{
		int len =  list.getLength();
		for(int i=0;i<len;i++)
		{
			getSnmpV3Parameters( list.item(i) );
		}
	}

	//fn to get the each connections
	private void getSnmpV3Parameters(Node item) throws Exception
	{
		NodeList list =  item.getChildNodes();
		int len =  list.getLength();
		for(int i=0;i<len;i++)
		{
			Node tNode = list.item(i);
			int nodeType = tNode.getNodeType();
			if(nodeType == Node.ELEMENT_NODE)
			{
				String tag = tNode.getNodeName();
				if( tag.equals("SnmpV3ConnectionSpec") )
				{
					//get a list of params inside the tag
					getSnmpV3Params( tNode );
				}
			}
		}
	}

	//fn to get the params of the connectionSpec
	private void getSnmpV3Params(Node node) throws Exception
	{
		NamedNodeMap map = node.getAttributes();
		SnmpV3ConnectionSpec snmpV3CSpec =null;
		// Every attribute read here is required: getNamedItem returns null for a missing
		// attribute, and getNodeValue then throws. The referenced spec must have been declared
		// with SnmpVersion "v3", otherwise the cast fails.
		String id =map.getNamedItem("ConnectionID").getNodeValue(); 
		if(connectionTable.containsKey(id))
		{
			snmpV3CSpec = (SnmpV3ConnectionSpec)connectionTable.get( id );
			// id is reused for each attribute value in turn.
			id =map.getNamedItem("SecurityModelParamsID").getNodeValue(); 
			if( usmParamsTable.containsKey(id) )
			{
				SnmpUSMParams usmParams=(SnmpUSMParams)usmParamsTable.get(id);
				snmpV3CSpec.setSnmpSecurityModelParams(usmParams);
				snmpV3CSpec.setSnmpSecurityModelParamsID(id);

				id =map.getNamedItem("ContextID").getNodeValue();
				snmpV3CSpec.setContextID(id);

				id =map.getNamedItem("ContextName").getNodeValue();
				snmpV3CSpec.setContextName(id);

				id =map.getNamedItem("SecurityLevel").getNodeValue();
				// Only the exact strings AUTH_NO_PRIV (1) and AUTH_PRIV (3) are mapped; any other
				// value leaves 0.
				int secLevel = 0 ; 
				if(id.equals("AUTH_NO_PRIV"))
					secLevel =1;
				else if( id.equals("AUTH_PRIV") )
					secLevel = 3;
				snmpV3CSpec.setSecurityLevel(secLevel);
			}
			else
			{
				throw new Exception("SnmpV3ConnectionSpec cannot be defined without SecurityParams.");
			}
		}
		else
		{
			throw new Exception("SnmpV3ConnectionSpec cannot be defined without SnmpConnectionSpec.");
		}
	}
	//fn to get all set of UserDefined SnmpUSMParams defined in the xml file
	private void getUSMParamsList(NodeList list) throws Exception
	{
		int len =  list.getLength();
		for(int i=0;i<len;i++)
		{
			getUSMParameters( list.item(i) );//list of usmParams
		}
	}
	//fn to get the set of UserDefinedUSMParams defined inside each USMParamsList tag
	private void getUSMParameters(Node item) throws Exception
	{
		NodeList list =  item.getChildNodes();
		int len =  list.getLength();
		SnmpUSMParams snmpUSMParams =null;
		for(int i=0;i<len;i++)
		{
			Node tNode = list.item(i);
			int nodeType = tNode.getNodeType();
			if(nodeType == Node.ELEMENT_NODE)
			{
				String tag = tNode.getNodeName();
				if( tag.equals("USMParams") )
				{
					snmpUSMParams = getUSMParams( tNode );
					String usmID = snmpUSMParams.getSnmpSecurityModelParamsID();
					// A SecurityModelParamsID may appear only once across all USMParamsList
					// elements.
					if(usmParamsTable.containsKey( usmID ) )
					{
						throw new Exception("The ConnectionID has been already"+
								"present : "+ usmID );
					}
					else
						usmParamsTable.put(usmID, snmpUSMParams);
				}
			}
		}
	}
	//gets a new UserDefinedUSMParams obj from the Node and adds it to snmpCSpec
	private SnmpUSMParams getUSMParams(Node node)
	{
		// This adds the object to the result list before the caller checks for a duplicate ID.
		SnmpUSMParams snmpUSMParams = new SnmpUSMParams();
		NamedNodeMap map = node.getAttributes();
		String id =map.getNamedItem("SecurityModelParamsID").getNodeValue(); 
		snmpUSMParams.setSnmpSecurityModelParamsID( id );

		//get the securityModel params.
		String text =map.getNamedItem("SecurityModel").getNodeValue(); 
		// Kept when SecurityModel is not an integer; the parse error is swallowed.
		int securityModel = 3;
		try
		{
			securityModel = Integer.parseInt(text);
		}
		catch(Exception exp)
		{
		}
		snmpUSMParams.setSecurityModel( securityModel );

		//getting other params
		text =map.getNamedItem("UserName").getNodeValue(); 
		snmpUSMParams.setUserName(text);
		text =map.getNamedItem("AuthProtocol").getNodeValue();
		// Anything other than exactly "MD5" or "SHA" keeps 20.
		int authProtocol = 20;
		if( text.equals("MD5") )
			authProtocol =21;
		else if( text.equals("SHA") )
			authProtocol =22;
		snmpUSMParams.setAuthProtocol(authProtocol);

		text =map.getNamedItem("AuthPassword").getNodeValue();
		snmpUSMParams.setAuthPassword( text );

		text =map.getNamedItem("PrivProtocol").getNodeValue(); 
		// Only "DES" gives 50; every other value keeps 51.
		int privProtocol = 51;
		if( text.equals("DES") )
			privProtocol =50;
		snmpUSMParams.setPrivProtocol( privProtocol );
		text =map.getNamedItem("PrivPassword").getNodeValue(); 
		snmpUSMParams.setPrivPassword(text);
		snmpCSpec.add( snmpUSMParams );
		return snmpUSMParams;

	}
	//fn to get all SnmpConnection Spec defined in the xml file.
	private void getSnmpConnectionList(NodeList list) throws Exception
	{
		int len =  list.getLength();
		for(int i=0;i<len;i++)
		{
			getConnectionSpecs( list.item(i) );
		}

	}
	//fn to get the each connectionSpecs within a SnmpConnectionSpecList tag.
	private void getConnectionSpecs(Node nd ) throws Exception
	{
		NodeList list =  nd.getChildNodes();
		int len =  list.getLength();
		// This shadows the result-list field, so connection specs reach the list only through
		// setConnectionSpec.
		SnmpConnectionSpec snmpCSpec =null;
		for(int i=0;i<len;i++)
		{
			Node tNode = list.item(i);
			int nodeType = tNode.getNodeType();
			if(nodeType == Node.ELEMENT_NODE)
			{
				String tag = tNode.getNodeName();
				if( tag.equals("SnmpConnectionSpec") )
				{
					//get a list of params inside the tag
					snmpCSpec = getConnectionSpec( tNode );
					String connectionID = snmpCSpec.getConnectionID();
					// ConnectionIDs must be unique across all SnmpConnectionSpecList elements. The
					// TransportParamsID must name params parsed from any TransportParamsList.
					if( connectionTable.containsKey( connectionID ) )
					{
						throw new Exception("The ConnectionID has been already"+
								"present : "+ connectionID );
					}
					String transportID = snmpCSpec.getTransportParamsID();
					if(!transportParamsTable.containsKey( transportID ) )
					{
						throw new Exception("TransportParams is not"+
								" present for the id "+transportID);

					}
					TransportParams tpParams = (TransportParams)transportParamsTable.get( transportID );
					snmpCSpec.setTransportParams( tpParams );
					connectionTable.put( connectionID,snmpCSpec);
				}
			}

		}//end for
	}//end getConnectionSpecs

	private Hashtable getTransportParamsList(NodeList nodeList)throws Exception
	{
		//as an xml schema can contain more than one set of transportParamsList tag,
		//we will use different TransportParamsParser to parse each.
		//TransportParamsParser defines an interface for typical transportParamsParsers
		Hashtable tpList = new Hashtable();

		int len = nodeList.getLength();
		// The default parser is instantiated once and shared by every list that names no parser
		// class.
		String className= "com.adventnet.protocol.snmp.config.UDPParser"; //default parser
		TransportParamsParser udpParser = getTransportParamsParser( className );
		// The parser is reset to the default for each list, so a class named on one list does not
		// carry over to the next.
		TransportParamsParser parser = udpParser;
		for(int i=0;i<len;i++)
		{
			//each list falls back to the default parser unless it names its own
			parser = udpParser;
			Collection c = null;
			Node nd = nodeList.item(i);
			NamedNodeMap map = nd.getAttributes();
			if(map != null)
			{
				Node node = map.getNamedItem("TransportParamsParserClassName");
				if( node != null) //if TransportParamsParserClassName tag is present
				{
					className = node.getNodeValue();
					parser = getTransportParamsParser( className );
				}
			}//end if node !=null
			// The parser must return a non-null collection.
			c = parser.getTransportParams( nd );
			Iterator it = c.iterator();
			while(it.hasNext())
			{
				TransportParams tParams = (TransportParams)it.next();
				String id = tParams.getTransportParamsID();
				// IDs must be unique across all lists, not just within one.
				if( tpList.containsKey( id ) )
				{
					throw new Exception("The TransportParams " +
							"with ID "+id+" is already present.");
				}
				else
					tpList.put( tParams.getTransportParamsID(),tParams );
				snmpCSpec.add( tParams );
			}

		}//end for
		return tpList;
	}//end getTransportParamsList( nodelist )   

	private TransportParamsParser getTransportParamsParser(String className)throws Exception
	{
		// The named class must be loadable and have an accessible no-arg constructor, or
		// reflection throws.
		Class clazz = Class.forName( className );
		Object obj = clazz.newInstance();
		if( ( obj instanceof TransportParamsParser) )
		{
			return (TransportParamsParser)obj;
		}
		else
			throw new Exception("The className "+className+" is not an instance of TransportParamsParser");
	}//end getTransportParamsParser( String className )

	//returns the connectionspec described by the Node. 
	private SnmpConnectionSpec getConnectionSpec(Node node)
	{

		//map contains the attribute properties of SnmpConnectionSpec tag								 
		NamedNodeMap map = node.getAttributes();

		// Version 3 produces an SnmpV3ConnectionSpec, which getSnmpV3Params later casts to.
		int snmpVersion=getSnmpVersion(map);
		SnmpConnectionSpec snmpCSpec = null;
		if( snmpVersion== 3 )
			snmpCSpec = new SnmpV3ConnectionSpec();
		else 
			snmpCSpec = new SnmpConnectionSpec(); 

		snmpCSpec.setSnmpVersion(snmpVersion);

		String connectionID = getConnectionID( map );
		snmpCSpec.setConnectionID( connectionID );

		boolean isDedicatedConnection = isDedicatedConnection( snmpCSpec,map);
		snmpCSpec.setDedicatedConnection( isDedicatedConnection );

		String transportParamsID = getTransportParamsID( map );
		snmpCSpec.setTransportParamsID( transportParamsID );

		String community = map.getNamedItem("Community").getNodeValue();
		snmpCSpec.setCommunity( community );

		String packetDelay = map.getNamedItem("InterPacketDelay").getNodeValue();
		// A non-numeric InterPacketDelay throws NumberFormatException.
		int interPacketDelay =  new Integer( packetDelay );
		snmpCSpec.setInterPacketDelay( interPacketDelay );
		return snmpCSpec;

	}//end getConnectionSpec(Node)


	private String getConnectionID(NamedNodeMap map)
	{
		String connectionID =map.getNamedItem("ConnectionID").getNodeValue();
		return connectionID;
	}

	private String getTransportParamsID(NamedNodeMap map)
	{
		String transportParamsID = map.getNamedItem("TransportParamsID").getNodeValue();
		return transportParamsID;
	}
	private boolean isDedicatedConnection(SnmpConnectionSpec snmpCSpec, NamedNodeMap map)
	{
		boolean isDedicatedConnection =false;
		String v =map.getNamedItem("DedicatedConnection").getNodeValue();
		// The match is case-sensitive: only "True" enables it, so "true" gives false.
		if(v!=null && v.equals("True"))
		{
			isDedicatedConnection=true;
		}
		return isDedicatedConnection;
	}

	private int getSnmpVersion(NamedNodeMap map) 
	{
		String version =map.getNamedItem("SnmpVersion").getNodeValue();                    
		// Stays -1 for any value other than v1 (0), v2c (1) or v3 (3).
		int  snmpVersion = -1; 
		if( version.equals("v1") )
			snmpVersion= 0;    
		if(version.equals("v2c") )
			snmpVersion = 1;
		else if( version.equals("v3"))
			snmpVersion = 3;
		return snmpVersion;
	}

}//end class CSpecXMLParser
