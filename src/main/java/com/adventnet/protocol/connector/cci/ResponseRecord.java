/*
 * Holds the outcome of a service call as a Record: a status code plus separate result and error
 * records, along with the name and short description that the Record interface asks for. Status
 * starts as ERROR (3), so a default-constructed response reads as failed until a constructor or
 * setStatus changes it.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.cci.Record;

/*
 * This is only a skeleton class representing <code> Record </code>.
 * This holds the result and error data returned from the service. 
 */

public class ResponseRecord implements Record
{
   /**
    * Allowed status codes; setStatus and the constructor store any int without checking it against
    * these.
    */
   public static final int SUCCESS = 1;
   public static final int PARTIAL = 2;
   public static final int ERROR = 3;
	private int status = 3;
	private Record resultRecord = null;
        // Specific Error record is returned
	private Record errorRecord = null;	
	private String recordName = null;
	private String description = null;

        public ResponseRecord()
        {
        }

        /**
         * Record name and description stay null with this constructor and must be set separately.
         */
        public ResponseRecord(int status, Record resultRecord, Record errorRecord)
        {
            this.status = status;
            this.resultRecord = resultRecord;
            this.errorRecord = errorRecord;
        }

	public void setStatus(int status) 
	{
		this.status = status;	
	}
	
	public int getStatus() 
	{
		return status;
	}
	
	public void setResultRecord(Record resultRecord) 
	{
		this.resultRecord = resultRecord;	
	}
	
	public Record getResultRecord() 
	{
		return resultRecord;
	}

        public void setErrorRecord(Record errorRecord) 
	{
		this.errorRecord = errorRecord;	
	}
	
	public Record getErrorRecord() 
	{
		return errorRecord;
	}

        public void setRecordName(String recordName) 
	{
		this.recordName = recordName;
	}
	
	public String getRecordName() 
	{
		return recordName;
	}

	
	public void setRecordShortDescription(String description) 
	{
		this.description = description;
	}
	
	public String getRecordShortDescription() 
	{
		return description;
	}

	public boolean equals(Object obj)
	{
		return false;
	}

	public int hashCode()
	{
		return -1;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return null;
	}

}
