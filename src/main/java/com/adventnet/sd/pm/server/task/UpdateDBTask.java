/*
 * Refreshes the stored patch information for each bulletin type from a central repository server,
 * keeping the task's PMTaskDetails status and the message board current. For each TYPE in
 * BulletinDatastore it sends the stored DATAVERSION to the server, which answers with either a
 * plain message or a download URL. A downloaded file is decrypted with PC1_InputStream and
 * gunzipped, then loaded either as an SQL dump through CommandExecutor or as XML written through
 * the persistence API. A static flag stops a second run from starting while one is in progress,
 * and temporary files are deleted after every type.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.util.CommandExecutor;
import com.adventnet.sd.pm.server.util.PC1_InputStream;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.SSLUtil;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;

public class UpdateDBTask implements Task
{
	private Logger logger = Logger.getLogger(UpdateDBTask.class.getName());
	/**
	 * Shared by all instances. It is set while the type loop runs, so an overlapping call reports
	 * that the database is busy instead of updating. It is reset after the loop and when a type
	 * fails.
	 */
	private static boolean isUpdateRunning = false;

	public UpdateDBTask()
	{
		
	}
	public void executeTask(TaskContext task)
    throws TaskExecutionException
    {
		logger.log(Level.INFO,"*********************Executing Update DB Task***************************");
		ObjectStore objStore = task.getObjectStore();
		Long taskId = (Long)objStore.getObject("taskId");
		// Only scheduled runs carry isScheduledMode. They mark the PMTaskDetails row RUNNING with
		// a start time here, and a failure doing so is logged without stopping the update.
		if(objStore.getObject("isScheduledMode") != null)
		{
			try
			{
				PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
				Row theRow = new Row("PMTaskDetails");
                  theRow.set("TASKID", taskId);
                  DataObject pmTaskDetailsDO = perAPI.get("PMTaskDetails", theRow);

				Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
				String status = "RUNNING";
				Long startTime = new Long(System.currentTimeMillis());
				pmTaskDetailsRow.set("STATUS",status);
				pmTaskDetailsRow.set("STARTTIME",startTime);
				pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
				pmTaskDetailsDO = perAPI.update(pmTaskDetailsDO);					
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO,"Exception : ",ex);
			}
		}
		// isScan may be absent, and null is treated as false wherever it is checked.
		Boolean isScan = (Boolean)objStore.getObject("isScan");
		String remarks = "";
		String outFile = null;
		Properties prop = new Properties();
		if(!isUpdateRunning)
		{
			isUpdateRunning = true;
			DataObject dO = null;
			ArrayList typeList = getBulletinDataStoreType();
			int size = typeList.size();		
			// With no types found, both the Windows and Linux progress bars are hidden with a
			// notice, and the loop below does nothing.
			if(size < 1)
			{
				sendToMessageBoard(taskId,"hide","Windows","Bulletin type not available");
				sendToMessageBoard(taskId,"hide","Linux","Bulletin type not available");
			}
			for(int i = 0 ; i < size; i++)
			{
				String type = (String)typeList.get(i);
				logger.log(Level.INFO," Updating patch information for "+type+"...");
				remarks = remarks+"Updating patch information for "+type+"...\n";
				sendToMessageBoard(taskId,"start",type,"Updating patch information for "+type+"...");
				try
				{
			 		// Each type first records RUNNING along with the remarks gathered so far, so
			 		// earlier types' results stay in the task details.
			 		prop = getUpdateDetailsProp("RUNNING",false,remarks,isScan);
					updatePMTaskDetails(taskId,prop);			
					
					PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
					Table dataTable = new Table("BulletinDatastore");
					SelectQuery sq = new SelectQueryImpl(dataTable);
					Column col = new Column("BulletinDatastore","DATAVERSION");	
					sq.addSelectColumn(col);
					Column col1 = new Column("BulletinDatastore","TYPE");	
					sq.addSelectColumn(col1);
					// Reads this type's stored data version, which is sent as the version
					// parameter of the server request.
					Criteria crt = new Criteria(new Column("BulletinDatastore","TYPE"),type,0);
					sq.setCriteria(crt);
				
					DataObject dataobj = perAPI.get(sq);
				
					String dataVersion = null;
					Row dataStoreRow= dataobj.getFirstRow("BulletinDatastore");
					dataVersion = (String)dataStoreRow.get("DATAVERSION");
				
					logger.log(Level.INFO,"Connecting to the Central Repository Server to fetch the latest information...");	
					sendToMessageBoard(taskId,"start",type,"Connecting to the Central Repository Server to fetch the latest information...");
		
					String crsservername = PMUtil.getCRSServerName();
					String connectionUrl = "https://"+crsservername+"/crs/updates.do?version="+dataVersion+"&ostype="+type;
					if(crsservername.indexOf("http")!=-1)
						connectionUrl = crsservername+"/crs/updates.do?version="+dataVersion+"&ostype="+type;
					URLConnection connection = SSLUtil.getHttpsConnection(connectionUrl);
					DataInputStream in = new DataInputStream( new BufferedInputStream (connection.getInputStream () ) );
					logger.log(Level.INFO,"Connection established..."+connectionUrl);
	
					sendToMessageBoard(taskId,"stop",type,"Connection established...");
					String urlStr = null;
					// The whole response body is read and trimmed. A body that does not start with
					// http is a status message from the server; anything else is the URL of the
					// data file.
					byte[] b = in.readAllBytes();
					urlStr = new String(b);
					urlStr = urlStr.trim();
					System.out.println("The urlStr is "+urlStr);
					if(!(urlStr.startsWith("http")))
					{
						// The server's up-to-date reply is replaced by an in-sync message before
						// it is shown.
						if(urlStr.indexOf("Server is updated with latest data") != -1)
						{
							urlStr = "PatchQuest database is in sync with the latest patch information";
							
						}
						logger.log(Level.INFO,"Message from Central Repository Server : "+urlStr);
						sendToMessageBoard(taskId,"hide",type,"Message from Central Repository Server : "+urlStr);
						remarks = remarks + "Message from Central Repository Server : "+urlStr +". \n";
						String status = "COMPLETED";
						boolean setCompletionTime = true;
						// Only the last type closes the task. With two types, i=0 records RUNNING
						// without a completion time and i=1 records COMPLETED with one.
						if(i != size-1)
						{
							status = "RUNNING";
							setCompletionTime = false;
						}
						prop = getUpdateDetailsProp(status,setCompletionTime,remarks,isScan);
						updatePMTaskDetails(taskId,prop);
					}
					else
					{
						logger.log(Level.INFO,"Reading data from Central Repository Server, this may take some time...");	
						sendToMessageBoard(taskId,"start",type,"Reading data from Central Repository Server, this may take some time...");
						URLConnection xmlUrlConnection = SSLUtil.getHttpsConnection(urlStr);
					
						// indexOf > 0 picks the SQL branch whenever .sql appears anywhere after
						// the first character of the URL, not only as its extension. Every other
						// URL is handled as XML.
						if (urlStr.trim().indexOf(".sql") >0)
						{
							// The download is first written decrypted to <name>_decrypted in the
							// working directory. It is then gunzipped into <name>, the file
							// CommandExecutor.dumpData loads.
							String file = getFileName(urlStr);
							outFile = "./"+file;
							
							String decryptedFile = outFile+"_decrypted";
							PC1_InputStream dec_in  = new PC1_InputStream(xmlUrlConnection.getInputStream(), "PC1_KEY_PLACEHOLDER".getBytes());
							OutputStream dec_out = new FileOutputStream(decryptedFile);
							int c;
							for (c = dec_in.read(); c != -1; c = dec_in.read())
							{
							    dec_out.write(c);
							}
							dec_in.close();
							dec_out.close();
							InputStream bis = new BufferedInputStream(new GZIPInputStream(new FileInputStream(decryptedFile)));
							FileOutputStream fos = new FileOutputStream(outFile);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
   							int read;
   							while ((read = bis.read()) != -1) 
								bos.write(read);
							if(bis != null)
				            {
		  		                    try
		  		                     {
		  		                        bis.close();
		  		                     }
	  		                      catch(Exception e){}
	  	                        }
	  	                     if(bos != null)
	  		                {
	  		                    try
	  		                    {
	  		                       bos.close();
	  		                    }
	  	                     	  catch(Exception e){}
	  	                          }
							logger.log(Level.INFO,"Updating PatchQuest database with latest patch information...");	
							sendToMessageBoard(taskId,"start",type,"Updating PatchQuest database with latest patch information...");	
							CommandExecutor.dumpData(outFile);
							
						}
						else
						{
							String file = getFileName(urlStr);
							outFile = "./"+file;
							String decryptedFile = outFile+"_decrypted";
							PC1_InputStream dec_in  = new PC1_InputStream(xmlUrlConnection.getInputStream(), "PC1_KEY_PLACEHOLDER".getBytes());
							OutputStream dec_out = new FileOutputStream(decryptedFile);
							int c;
							for (c = dec_in.read(); c != -1; c = dec_in.read())
							{
							    dec_out.write(c);
							}
							dec_in.close();
							dec_out.close();
							// The decrypted file is gunzipped straight into the XML parser. Its
							// root element becomes a WritableDataObject, and perAPI.update writes
							// that to the database.
							InputStream inXml = new GZIPInputStream(new FileInputStream(decryptedFile));
							Document doc = XmlUtil.parseAndCreateDocument(inXml);
							DataObject doRead = new WritableDataObject(doc.getDocumentElement());
							logger.log(Level.INFO,"Updating PatchQuest database with latest patch information...");	
							sendToMessageBoard(taskId,"start",type,"Updating PatchQuest database with latest patch information...");	
							dO = perAPI.update(doRead);
						}
						logger.log(Level.INFO,"Patch information updated successfully for "+type+". \n");	
						sendToMessageBoard(taskId,"hide",type,"Patch information updated successfully for "+type);
	
						remarks = remarks + " Patch information updated successfully for "+type+". \n\n";
	
						String status = "COMPLETED";
						boolean setCompletionTime = true;
						if(i != size-1)
						{
							status = "RUNNING";
							setCompletionTime = false;
						}
						prop = getUpdateDetailsProp(status,setCompletionTime,remarks,isScan);
						updatePMTaskDetails(taskId,prop);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					logger.log(Level.INFO,"Error occured ",ex);
					String msg = ex.getMessage();
					// Double quotes in the error text are escaped with a backslash, so an error
					// reading say "x" is sent as say \"x\".
					if(msg != null)
						msg = msg.replaceAll("\"","\\\\\"");
					sendToMessageBoard(taskId,"hide",type,"Update of latest patch information failed : "+msg);
					// An error message beginning with Connection timed out adds a hint about the
					// proxy setting.
					if(ex.getMessage() != null && ex.getMessage().startsWith("Connection timed out"))
						sendToMessageBoard(taskId,"hide",type,"Please ensure that the proxy server setting has been specified properly.");
					isUpdateRunning = false;
					remarks = remarks + " The update of latest patch information failed. "+ex.getMessage();
					
					prop = getUpdateDetailsProp("COMPLETED",true,remarks,isScan);	
					updatePMTaskDetails(taskId,prop);
				}
				finally
				{
					// Runs after success and failure alike, removing the gunzipped file and its
					// _decrypted source. outFile keeps its value across types, and the exists()
					// checks skip files that are already gone.
					if(outFile != null)
					{
						File toDelFile = new File(outFile);
						if(toDelFile.exists())
							toDelFile.delete();
						toDelFile = new File(outFile+"_decrypted");
						if(toDelFile.exists())
							toDelFile.delete();
					}
				}
			}
			isUpdateRunning = false;
		}
		else
		{
			// A concurrent run shows the busy message on the Windows progress bar only and closes
			// its own task as COMPLETED.
			remarks = "Currently some other process is updating the PatchQuest database. Try again later.";
			sendToMessageBoard(taskId,"hide","Windows",remarks);
			prop = getUpdateDetailsProp("COMPLETED",true,remarks,isScan);
			updatePMTaskDetails(taskId,prop);	
				
		}
		// For a scan run, the board is sent the showScanStatus() callback. Otherwise this task's
		// message board listener is removed.
		if(isScan != null && isScan == true)
		{
			sendToMessageBoard(taskId,"showScanStatus()");
		}
		else
		{
			logger.log(Level.INFO,"Removing the MessageBoard Listener ");
			MessageBoard.getInstance().removeListener(taskId);
		}
		  logger.log(Level.INFO,"*******************Completed execute of UpdateDBTask*****************************");
	    }
 
       public void stopTask()
    	    throws TaskExecutionException
       {

       }

	private String getFileName(String url)
	{
		// Takes the text after the last slash and passes it through File.getName to drop any
		// remaining path separator. A URL ending in /data/bulletin.xml.gz gives bulletin.xml.gz,
		// while one ending in a slash, . or .. is rejected.
		String name = new File(url.substring(url.lastIndexOf("/") + 1)).getName();
		if(name.length() == 0 || name.equals(".") || name.equals(".."))
			throw new IllegalArgumentException("Invalid file name in download URL : "+url);
		return name;
	}

	private void updatePMTaskDetails(Long taskId,Properties prop)
	{
		try
		{
			PMUtil.updatePMTaskDetails(taskId,prop);
		}
		catch(Exception ex1)
		{
			logger.log(Level.INFO,"Error occured ",ex1);
		}
	}

	/**
	 * Returns every TYPE value in BulletinDatastore, sorted on that column. A query failure is
	 * printed and yields an empty list, which executeTask reports as no bulletin type available.
	 */
	private ArrayList getBulletinDataStoreType()
	{
		ArrayList list = new ArrayList();
		Table tbl = new Table("BulletinDatastore");
		SelectQuery sq = new SelectQueryImpl(tbl);
		Column col =  new  Column("BulletinDatastore","TYPE");
		sq.addSelectColumn(col);
		SortColumn sortCol = new SortColumn(col,false);
		sq.addSortColumn(sortCol);
		try
		{
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dObj = perAPI.get(sq);
			if(!dObj.isEmpty()) 
			{
				Iterator itr = dObj.getRows("BulletinDatastore");
				while(itr.hasNext())
				{
					Row row = (Row) itr.next();
					String type = (String)row.get("TYPE");
					list.add(type);
				}
			}
        }
		catch(DataAccessException dae)
		{
			dae.printStackTrace();
		}
		catch(RemoteException re)
		{
			re.printStackTrace();
		}
		logger.log(Level.INFO,"The Bulletin Type List : "+list);
		return list;
	}

	private Properties getUpdateDetailsProp(String status,boolean setCompletionTime,String remarks,Boolean isScan)
	{
		Properties prop = new Properties();
		// For scan runs, COMPLETED is rewritten as RUNNING so the task status stays open after the
		// update. COMPLETIONTIME is still set whenever setCompletionTime is true.
		if(isScan != null && isScan == true && status.equals("COMPLETED"))
		{
			status = "RUNNING";
		}
		if(setCompletionTime)
			prop.put("COMPLETIONTIME",new Long(System.currentTimeMillis()));
		prop.setProperty("STATUS",status);
		prop.put("REMARKS",remarks);
		return prop;
	}
	/**
	 * Progress update for one type's bar. pBarStatus is start, stop or hide, as executeTask uses
	 * it.
	 */
	private void sendToMessageBoard(Long taskId,String pBarStatus,String type,String remarks)
	{
		Properties prop = new Properties();
		prop.put("taskType","UpdateDB");
		prop.put("pBarStatus",pBarStatus);
		prop.put("type",type);
		prop.put("message",remarks);
		PMUtil.sendToMessageBoard(taskId.longValue(),prop);
	}

	/**
	 * Sends only a callback name for the board to run, with no progress message or type.
	 */
	private void sendToMessageBoard(Long taskId,String callBackFN)
	{
		Properties prop = new Properties();
		prop.put("taskType","UpdateDB");
		prop.put("callBackFN",callBackFN);
		PMUtil.sendToMessageBoard(taskId.longValue(),prop);
	}
}
