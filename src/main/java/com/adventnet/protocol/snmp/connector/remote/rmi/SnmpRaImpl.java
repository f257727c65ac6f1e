/*
 * Serves SNMP connector operations to remote clients; each public operation except getClientID and
 * close looks up the SnmpConnectionFactory bound at java:/connector/SNMP and delegates to it. A
 * client first takes an ID from getClientID, then calls createInteraction with it, which stores a
 * Value record for that ID in the listeners table. registerForNotifications and close find that
 * record by the same ID, so they do nothing for an ID that createInteraction has not stored.
 * getMibElements returns the raw bytes of the XML files for a module and the modules it imports,
 * using getElements to pick and, when needed, produce those files.
 */
package com.adventnet.protocol.snmp.connector.remote.rmi;

import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteraction;
import com.adventnet.protocol.snmp.mibtoxmlconvertor.MibToXmlConvertor;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.resource.cci.Connection;

import org.w3c.dom.Document;

public class SnmpRaImpl implements java.rmi.Remote, SnmpRa
{
	/**
	 * Shared by all instances because it is static; it starts at 1, so the first ID handed out is
	 * 1, then 2, and so on.
	 */
	private static int uniqueNumberGenerator                               =  0x1;

	/**
	 * Maps Integer client IDs to Value records holding each client's remote interaction;
	 * createInteraction writes entries and close removes them.
	 */
	private transient Hashtable listeners                                  =  new Hashtable();

	/**
	 * Created on the first file match in getElements and reused afterwards to convert XML files
	 * that are missing.
	 */
	private MibToXmlConvertor convertor;

	public SnmpRaImpl() throws RemoteException {}

	public int getClientID() throws RemoteException
	{
		// Post-increment returns the current value and advances the counter for the next caller.
		int clientID                                                       =  uniqueNumberGenerator++;
		return clientID;
	}

	public Vector getLoadedMibs() throws RemoteException
	{
		try
		{
			InitialContext initialcontext                                      =  new InitialContext();
			// A new JNDI context is made and the factory looked up on every call; a lookup or cast
			// failure lands in the catch below.
			Object obj                                                         =  initialcontext.lookup("java:/connector/SNMP");
			SnmpConnectionFactory snmpConnectionfactory                        =  (SnmpConnectionFactory)obj;
			return snmpConnectionfactory.getLoadedMibs();
		}
		catch ( Throwable th )
		{
			// Any Throwable, including errors, becomes a RemoteException carrying only its
			// message, so the cause's type and stack trace do not reach the client.
			throw new RemoteException(th.getMessage());
		}
	}

	public Vector getMibElements(String s) throws RemoteException
	{
		try
		{
			InitialContext initialcontext                                       =  new InitialContext();
			Object obj                                                          =  initialcontext.lookup("java:/connector/SNMP");
			SnmpConnectionFactory snmpConnectionfactory                         =  (SnmpConnectionFactory)obj;
			MibOperations mibops                                                =  snmpConnectionfactory.getMibOperations();
			Vector files                                                        =  snmpConnectionfactory.getLoadedMibFiles();
			// File names come back in token order, imported modules first and the requested module
			// last, each ending in .xml.
			String[] xmlfile                                                    =  getElements(s,mibops,files);
			Vector v                                                            =  new Vector(xmlfile.length);

			for (int i = 0; i < xmlfile.length; i++ )
			{
				InputStream in                                                      =  null;
				// Starts empty so the first chunk is appended by the same copy logic as later
				// ones.
				byte []  out                                                        =  new byte[0];
				try
				{
					in                                                                  =  new BufferedInputStream(new FileInputStream(xmlfile[i]));
					int bufLen                                                          =  10000;
					byte[] buf                                                          =  new byte[bufLen];
					byte[] tmp                                                          =  null;
					int len                                                             =  0;
					// Each pass copies into a new array exactly the len bytes just read; a
					// 25000-byte file read in full 10000-byte chunks grows out to 10000, 20000 and
					// then 25000 bytes, and a shorter read simply appends fewer bytes.
					while ((len = in.read(buf, 0, bufLen)) != -1)
					{
						tmp                                                                 =  new byte[out.length + len];
						System.arraycopy(out, 0, tmp, 0, out.length);
						System.arraycopy(buf, 0, tmp, out.length, len);
						out                                                                 =  tmp;
						tmp                                                                 =  null;
					}
					// One byte[] per file, in the same order as the file names.
					v.addElement(out);
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (Exception e)
						{
							// A close failure becomes a RemoteException, which the outer catch
							// wraps again with the same message.
							throw new RemoteException(e.getMessage());
						}
					}
				}
			}
			return v;
		}
		catch ( Throwable th )
		{
			throw new RemoteException(th.getMessage());
		}
	}

	// Returns the XML file names for the given module and the modules it imports,
	// converting a MIB file to XML when its XML file is missing.
	private String[] getElements(String m, MibOperations mibops, Vector mibloader) throws RemoteException
	{
		Document dom                                                       = null;
		String[] files                                                     = null;
		String xmlFile                                                     = new String();
		MibModule mod                                                      = mibops.getMibModule(m);
		String s                                                           = mod.getImportedModules();
		// we add the module in question at the end always
		if (s.length() == 0)
		{
			s                                                               = m+" ";
		}
		else
		{
			s                                                               = s.concat(" "+m);
		}
		// Tokens are split on spaces: with imports "A B" and module "C" the string is "A B C" and
		// the array gets three slots, while an empty import list gives "C " and one slot.
		StringTokenizer st                                                 = new StringTokenizer(s, " ");
		files                                                              = new String [st.countTokens()];
		int j                                                              = 0;
		while (st.hasMoreElements())
		{
			String tok                                                         = (String)st.nextToken();
			// Scans the loaded MIB files for the one whose defined module name equals the token; a
			// match fills the next slot and the break ends the scan, while a token with no match
			// fills none, so later slots stay null.
			for (int i=0; i<mibloader.size(); i++)
			{
				try
				{
					String filename                                                    = mibops.getModuleNameDefinition( (String)mibloader.elementAt(i) );
					if (filename.equals(tok))
					{
							xmlFile                                                            = (String)mibloader.elementAt(i);
							// need not convert all the time
							// we should convert only if the XML file is not there
							if ( convertor == null )
							{
								// On the first match the convertor is only constructed with this
								// file; the existence check below applies from the second match
								// onward.
								convertor                                                          = new MibToXmlConvertor(xmlFile, mibops);
							}
							else
							{
								// verify if the XML file present
								if ( new File(xmlFile+".xml").exists() == false )
								{
									// does not exist
									// so convert it
									convertor.convert(xmlFile, mibops);
								}
								// go on
							}
							// we are here, that means, the XML file is there. We set it to the array
							files[j++]                                                       = xmlFile +".xml";
							break;
					}
				}
				catch ( Throwable e)
				{
					// A failure while matching or converting any file ends the whole lookup.
					throw new RemoteException(e.getMessage());
				}
			}
		}
		return files;
	}

/**
 * Creates a new interaction on a connection obtained for the given spec and
 * records it in the table of client interactions under the given clientID.
 */

	public SnmpRmiInteraction createInteraction(SnmpConnectionSpec cspec, int clientID) throws RemoteException
	{
		SnmpRmiInteractionImpl rmi                                         = null;
		try
		{
			InitialContext initialcontext                                      =  new InitialContext();
			Object obj                                                         =  initialcontext.lookup("java:/connector/SNMP");
			SnmpConnectionFactory snmpConnectionfactory                        =  (SnmpConnectionFactory)obj;
			// A new connection is obtained for the spec on every call, whether or not the client
			// already has a record.
			Connection connection                                              =  snmpConnectionfactory.getConnection(cspec);
			Integer id                                                         = new Integer(clientID);
			Value val                                                          = (Value)listeners.get(id);
			// Both branches build the interaction the same way; an existing record has its
			// interaction replaced, otherwise a new Value is made, and the same
			// SnmpRmiInteractionImpl is stored and returned.
			if ( val != null )
			{
				// found the client
				SnmpInteraction interaction                                        = (SnmpInteraction)connection.createInteraction();
				rmi                                                                = new SnmpRmiInteractionImpl(clientID, interaction);
				// assign
				val.setRmiImpl(rmi);
				// register
				listeners.put(id, val);
				val.getRmiImpl();
			}
			else
			{
				// client entry is new
				// then manufacture a new record.....
				SnmpInteraction interaction                                        = (SnmpInteraction)connection.createInteraction();
				rmi                                                                = new SnmpRmiInteractionImpl(clientID, interaction);
				val                                                                = new Value();
				val.setRmiImpl(rmi);
				listeners.put(id, val);
			}
			return rmi;
		}
		catch ( Throwable th )
		{
			throw new RemoteException(th.getMessage());
		}
	}

	/**
	 * Attaches the remote listener to the interaction stored for clientID, so it must follow
	 * createInteraction for that ID; with no record or no interaction it returns without effect,
	 * and exceptions from setInteractionListener are ignored.
	 */
	public void registerForNotifications(SnmpRmiListener srl, int clientID) throws RemoteException
	{
		Integer id                                                         = new Integer(clientID);
		Value val                                                          = (Value)listeners.get(id);
		// get the handle if possible
		if ( val != null )
		{
			SnmpInteraction si                                                 = val.getInteraction();
			if ( si != null )
			{
				// and register if successful
				InteractionListenerImpl impl                                       = new InteractionListenerImpl(srl);
				try
				{
					si.setInteractionListener(impl);
				}
				catch (Exception exp)
				{
				}
			}
		}
	}

	/**
	 * The record is removed before it is closed, so a second close for the same ID, or an unknown
	 * ID, does nothing.
	 */
	public void close(int clientID)
	{
		Integer id                                                         = new Integer(clientID);
		Value val                                                          = (Value)listeners.remove(id);
		// get the handle if possible
		if ( val != null )
			val.close();
	}
}
