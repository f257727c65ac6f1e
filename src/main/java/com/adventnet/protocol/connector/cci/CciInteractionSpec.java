package com.adventnet.protocol.connector.cci;

import java.util.HashMap;

/*
 * This is only a skeleton class representing <code> CciInteraction </code>.
 */

public class CciInteractionSpec extends HashMap implements ProtocolInteractionSpec
{
  
public static final int ASYNC_SEND_RECEIVE = 4;
public static final int ASYNC_RECEIVE = 5;
public static final int DISABLE_ASYNC_RECEIVE = 6;
	long crid = 0L;
	// Structure:
	// For each field, there is a setXXX() and getXXX() method
	// Each field is stored into hashmap with the field name as key

	public CciInteractionSpec()
	{              
		// Every field is stored as a String under its field name, so getters parse it back. Only
		// these two keys get defaults: verb 1 and timeout 5000.
		this.put("InteractionVerb", String.valueOf(1));
		this.put("Timeout",String.valueOf(5000) );
        } 
	
	public void setInteractionID(String interactionID) 
	{
		this.put("InteractionID",interactionID);	
	}
	
	public String getInteractionID() 
	{
 		return (String)this.get("InteractionID");
	}
	
	public void setInteractionVerb(int interactionVerb) 
	{
		this.put("InteractionVerb", String.valueOf(interactionVerb));	
	}
	
	public int getInteractionVerb() 
	{
 		// Returns 1 until setInteractionVerb is called.
 		return Integer.parseInt((String)this.get("InteractionVerb"));
	}
	
	public void setFunctionName(String functionName) 
	{
		this.put("FunctionName",functionName);	
	}
	
	public String getFunctionName() 
	{
		return (String)this.get("FunctionName");
	}
	
        // Non-positive values leave the current timeout unchanged
        public void setTimeout(int timeout) 
	{
                if(timeout > 0)
		{
		this.put("Timeout", String.valueOf(timeout));	
		}
	}
	
	public int getTimeout() 
	{
 		return Integer.parseInt((String)this.get("Timeout"));
	}
	
       
        public void setRetries(int numRetries) 
	{
		this.put("Retries", String.valueOf(numRetries));	
	}
	
	public int getRetries() 
	{
 		// Retries has no default, so calling this before setRetries passes null to parseInt and
 		// throws NumberFormatException.
 		return Integer.parseInt((String)this.get("Retries"));
	}

        public String getProtocol() 
	{
            return (String)this.get("Protocol");
	}
	
        public void setProtocol(String protocol) 
	{
            this.put("Protocol",protocol);	
	}

	

}
