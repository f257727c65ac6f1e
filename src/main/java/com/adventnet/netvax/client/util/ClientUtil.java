/*
 * Validates and normalises user input, escapes text for HTML, builds and mails scan reports and
 * notifications, raises per-host ticket mails, checks whether addresses fall in an allowed set,
 * and posts user feedback over HTTP. The mail paths share one route: a caller reads its settings
 * from persistence, builds a summary map with getScanSummary, turns that map into plain text with
 * getMessage, and passes it to the four-argument sendMail, which reads SMTP settings from
 * ACMailConfig. The six-argument sendMail first renders a PDF from a view, attaches it, and so
 * sits between the report callers and that final send. All isInFreeIps overloads end in the
 * single-address check. The static fields are shared state: errorMsg is rewritten by
 * getFormatedIPList, and serverName and serverPort feed the link in per-host ticket messages.
 */
package com.adventnet.netvax.client.util;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;

public class ClientUtil
{
	
    /**
     * Pattern.matches needs the whole input to match. The * form therefore accepts an empty name,
     * while the NNULL form needs at least one letter, digit, underscore, dash, dot, comma or
     * space.
     */
    public static String USER_NAME_PAT = "[a-zA-Z0-9_\\-\\.,\\ ]*";
	public static String USER_NAME_PAT_NNULL = "[a-zA-Z0-9_\\-\\.,\\ ]+$";
	
	public static String HOST_PAT = "[a-zA-Z0-9_\\-\\.,\\ ]+$";
	/**
	 * Differs from HOST_PAT only by \s, which also admits tabs and line breaks, for example a list
	 * typed one host per line. HOST_PATOREMPTY admits neither commas nor spaces and accepts the
	 * empty string.
	 */
	public static String HOST_PAT_ENTER = "[a-zA-Z0-9_\\-\\.,\\s]+$";
	public static String HOST_PATOREMPTY = "[a-zA-Z0-9_\\-\\.]*";
	public static String ALPHANUMERICDOTDASH = "[a-zA-Z0-9_\\-\\.]+$";
	public static String NUM_NULL = "[0-9]*";
	public static String NUM_NNULL = "[0-9]+$";
	public static String NUM_ONLY = "[0-9]+";
	/**
	 * Accepts any non-empty text that contains none of <, &, >, single quote or slash.
	 */
	public static String SCRIPT_PAT = "[^<&>'/]+";
	public static String MAIL_PAT="(?i)[a-z0-9]([a-z0-9_\\-\\.]*)@([a-z0-9_\\-\\.]*)(\\.[a-z]{2,3}(\\.[a-z]{2}){0,2})$";
	/**
	 * These are case-insensitive substring tests, consumed by getOsImage.
	 */
	public static String WINDOWS_PAT = "(?i).*Windows.*";
	public static String WINDOWSXP_PAT = "(?i).*XP.*";
	public static String WINDOWSNT_PAT = "(?i).*NT.*";
	public static String WINDOWS2000_PAT = "(?i).*2000.*";
	public static String LINUX_PAT = "(?i).*Linux.*";
	public static String LINUXREDHAT_PAT = "(?i).*Red Hat.*";
	public static String LINUXDEBIAN_PAT = "(?i).*Debian.*";
	public static String SOLARIS_PAT = "(?i).*Solaris.*";
	/**
	 * Two one- or two-digit fields and a four-digit year, separated by slashes, each captured as a
	 * group.
	 */
	public static String DATE = "(\\d{1,2})/(\\d{1,2})/(\\d{4})";

	/**
	 * Holds the quoted tokens that the last getFormatedIPList call could not resolve, and is read
	 * by callers after that call returns.
	 */
	public static String errorMsg = "";
	public static String serverName = "";
	/**
	 * Used together with serverName to build the https link that getMessage adds to per-host
	 * messages.
	 */
	public static int serverPort = 6565;
	
	private static Logger log = Logger.getLogger(ClientUtil.class.getName());
   
    /**
     * Splits a comma-separated list and resolves each entry with InetAddress.getByName to its
     * numeric address, keeping first-seen order without duplicates. Failures do not stop the loop;
     * they are collected in errorMsg, which is cleared first so it reflects this call only.
     */
    public static List getFormatedIPList(String input)
    {
		errorMsg = "";
		
		List ipList = new ArrayList();
		StringTokenizer tokenIzer = new StringTokenizer(input, ",", false);		
		InetAddress ip = null;
		while(tokenIzer.hasMoreTokens())
		{
			String temp = tokenIzer.nextToken();
			temp = temp.trim();
			
			// StringTokenizer already drops the empty pieces between consecutive commas, so this
			// catches tokens made only of spaces, such as the middle of "a, ,b".
			if(temp.equals(""))
			{
				//Nothing to Do - To avoid (empty string/Spaces)..
			}
			else
			{
				try
				{
					ip = InetAddress.getByName(temp);
					// The duplicate check below compares resolved addresses, so a host name given
					// together with its own numeric address yields one entry.
					temp = ip.getHostAddress();
					
					// To avoid repeated ipAddress
					if(!ipList.contains(temp))
					{
						ipList.add(temp);
					}
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
					// Entries are quoted and comma-joined. Unresolvable tokens foo then bar leave
					// errorMsg as "foo", "bar", each in double quotes.
					if(errorMsg.equals(""))
					{
						errorMsg = errorMsg + "\"" + temp + "\"";
					}
					else
					{
						errorMsg = errorMsg + ", \"" + temp + "\"";
					}
				}
			}
		}
		return ipList;	
    }
	
	/**
	 * Returns true only if the whole input matches patternStr, not just a part of it.
	 */
	public static boolean validateInput(String patternStr, String inputString)
	{
		return Pattern.matches(patternStr, inputString);
	}

	/**
	 * For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. None of the replaced characters
	 * is special in a regex, so replaceAll acts as a literal replace here.
	 */
	public static String encodeToHtml(String input) {
		// The ampersand must be replaced first; otherwise the "&" inside "&quot;", "&lt;" and
		// "&gt;" would be escaped again, e.g. "<" would end up as "&amp;lt;". Newlines become
		// "<br>" last, so the inserted tag is not itself escaped.
		input = input.replaceAll("&", "&amp;");
		input = input.replaceAll("\"", "&quot;");
		input = input.replaceAll("<", "&lt;");
		input = input.replaceAll(">", "&gt;");
		input = input.replaceAll("\n", "<br>");
		return input;
	}

	public static void mailReport(String scanID)throws Exception
	{
		// Parsed first, so a non-numeric scanID throws before any settings are read.
		Long scanIdLong = new Long(scanID);
		String mailFor = null;
		String[] toAddress = null;
		Long templateID = null;

		DataObject mailDo = PersistenceHandler.persistence.get("ReportMailSettings", (Criteria)null);
		if(mailDo.containsTable("ReportMailSettings"))
		{
			Row temp=mailDo.getRow("ReportMailSettings");
			mailFor = (String)temp.get("MAILFOR");

			// A missing MAILFOR or the value "None" turns automatic report mail off completely.
			if((mailFor != null) && (!"None".equals(mailFor)))
			{
				String toAddr = (String)temp.get("MAILTO");

				// Recipients are only trimmed here, not checked against MAIL_PAT as the other
				// mailReport does. The array is sized from countTokens before the loop fills it.
				StringTokenizer tokenIzer = new StringTokenizer(toAddr, ",", false);
				List ipList = new ArrayList();
				toAddress = new String[tokenIzer.countTokens()];
				int i = 0;
				while(tokenIzer.hasMoreTokens())
				{
					String temp2 = tokenIzer.nextToken();		

					temp2 = temp2.trim();
					toAddress[i] = temp2;
					i++;
				}
				// TEMPLATEID picks the ReportTemplate row. When none is found, the view name and
				// title keep the remediation defaults set just below.
				templateID = (Long)temp.get("TEMPLATEID");

				String viewName = "RemediationReport";
				String title = "Remediation Report";
				Column colc = new Column("ReportTemplate","TEMPLATEID");
				Criteria crit1 = new Criteria(colc,templateID,0);	
				DataObject repTemplateDo =  PersistenceHandler.persistence.get("ReportTemplate",crit1);

				if(repTemplateDo.containsTable("ReportTemplate"))
				{
					Row tt = repTemplateDo.getRow("ReportTemplate");						
					viewName= (String)tt.get("VIEWNAME");
					title= (String)tt.get("REPORTTITLE");
				}
				// Get ScanDetails for the given scanId...
				DataObject dobj = NVCPersistenceUtil.getVulScanDetails(scanID);
				Row vulScanRow = dobj.getFirstRow("VulnerabilityScan");
				String scanname = "--";
				boolean isScheduleScan = false;
				// A scan whose details carry ScanInputs is a direct scan. Otherwise it is looked
				// up as a sub-scan through ScheduledScan.SUBSCANID, and that sets isScheduleScan
				// for the mail condition further down.
				if(dobj.containsTable("ScanInputs"))
				{
					Row scanInRow = dobj.getFirstRow("ScanInputs");
					scanname = scanInRow.get("SCANNAME").toString();
					isScheduleScan = false;
				}
				else
				{
					Column col = new Column("ScheduledScan","SUBSCANID");
					Criteria crit = new Criteria(col,scanIdLong,0);

					List tables = new ArrayList();
					tables.add("ScheduledScan");
					tables.add("ScanInputs");
					DataObject dobj1 = PersistenceHandler.persistence.get(tables,crit);

					Row scanInRow = dobj1.getFirstRow("ScanInputs");
					scanname = scanInRow.get("SCANNAME").toString() + " (Scheduled)";
					isScheduleScan = true;
				}
				// Only "Scheduled" settings skip scans that were not scheduled
				if((mailFor.equals("All")) || (!mailFor.equals("Scheduled")) || isScheduleScan)
				{
					// "\n" is the separator getScanSummary puts between address-group entries in
					// the text.
					HashMap hash = getScanSummary(scanIdLong,"\n");
					String scanName = (String)hash.get("SCANNAME");

					String message = getMessage(scanIdLong,hash,null);
					sendMail(title,scanID,viewName,toAddress,message,scanName);
				}
			}
		}
	}

	//Mail the report to the configuered mail address.
	public static boolean sendMail(String title,String scanID,String viewName,String[] toAddress,String message,String scanName)throws Exception
	{
		// Renders the view to a PDF under the reports folder of jboss.home.dir and mails it as an
		// attachment. The four-argument sendMail deletes the file after a successful send. This
		// method returns true unless an exception escapes; the boolean from the inner call is not
		// passed on.
		String subject="ScanFi Report for Scan Name: " + scanName;
		String home =System.getProperty("jboss.home.dir");

		File ftmp = new File(home+"/reports");
		// mkdirs creates the reports folder on first use and is harmless when it already exists.
		ftmp.mkdirs();

		SimpleDateFormat df = new SimpleDateFormat("MMM d, H:mm:ss");
		// The file name is the title, a dash, a timestamp in the form "MMM d, H:mm:ss", and
		// ".pdf". Two reports with the same title in the same second would share a name.
		String fname = title+"-"+ df.format(new Date())+".pdf";

		File f = new File(ftmp,fname);


		// The credential for the admin account is installed before the PDF is rendered below.
		DataObject accDO = AuthDBUtil.getAccountDO("admin","NetVAXServer");
		Credential cr = AuthDBUtil.constructCredential(accDO,"localhost",new Properties());
		AuthUtil.setUserCredential(cr);
			
		Map m = new HashMap();
		// The view receives these as request parameters through the wrapped request.
		m.put("SCANID", scanID);
		m.put("REPORTTITLE", title);
		FileOutputStream fos = null;
		try{
			HttpReqWrapper requestWrapper = new HttpReqWrapper("/", m, new HashMap());
			fos = new FileOutputStream(f);
			PDFUtil.generatePDF(viewName, requestWrapper, fos);

		}catch(Exception ex){
			// A rendering failure is only printed, so the mail below is still sent with whatever
			// the file holds.
			ex.printStackTrace();
		}finally{
			if(fos != null) fos.close();
		}

		sendMail(toAddress,subject,message,f);
		return true;

	}


	//Mail the report to the configuered mail address.
	public static boolean sendMail(String[] toAddress,String subject,String message,File file)throws Exception
	{
		//Checking whether Mail Server Details are Entered or not
		DataObject dobj2 = NVCPersistenceUtil.getTable("ACMailConfig");
		
		// Without an ACMailConfig row these empty strings go to SmtpMailer unchanged.
		String mailServer = "";
		String port = "";
		String fromAddress = "";
		String userName = "";
		String passWord = "";

		if(dobj2.containsTable("ACMailConfig"))
		{
			Row confRow = dobj2.getFirstRow("ACMailConfig");

			mailServer = (String)confRow.get("SERVER");
			port = confRow.get("PORT").toString();
			
			//Setting the From Address
			fromAddress = (String)confRow.get("FROMADDRESS");
			userName = (String)confRow.get("USERNAME");
			passWord = (String)confRow.get("PASSWORD");
		}
		// The default applies only when the row holds a null FROMADDRESS. If the table is missing,
		// fromAddress stays "" instead.
		if(fromAddress == null)
		{
			fromAddress = "reports@mailer.example";
		}

		SmtpMailer smtp = null;
		try
		{
			smtp = new SmtpMailer(mailServer,port,fromAddress,toAddress,subject,null,userName,passWord);

			// With a file the message goes out with that attachment path; without one it is sent
			// as plain text.
			if(file != null)
			{
				smtp.sendMessage(message,file.getAbsolutePath());
			}
			else
			{
				smtp.sendMessage(message,null,"text/plain");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On failure the attachment is left on disk and the caller gets false.
			return false;
		}
		if(file != null)
		{
			// The generated PDF is removed only after a successful send.
			file.delete();
		}
		return true;
	}

	//pdf report for remediation report.
	public static boolean mailReport(String scanid,String emailid,String title, String templateid)throws Exception
	{
		// Sends the template's PDF report for one scan to a comma-separated address list.
		// Addresses that fail MAIL_PAT are silently dropped, and a null or blank scanid returns
		// false without sending anything.
		List toAddress =  new ArrayList();

		//parsing mailaddress
		StringTokenizer st = new StringTokenizer(emailid, ",");
		while(st.hasMoreTokens()) 
		{		
			String mailId=st.nextToken();
			if(validateInput(ClientUtil.MAIL_PAT,mailId))
			{
				toAddress.add(mailId);
			}
			
		}

		if((scanid != null) && (!scanid.trim().equals("")))
		{
			String viewName = "RemediationReport";
			// The title argument is replaced here by the default, and then by the template's
			// REPORTTITLE if a template row exists.
			title = "Remediation Report";
			Column colc = new Column("ReportTemplate", "TEMPLATEID");
			Criteria crit1 = new Criteria(colc, templateid, 0);
			DataObject repTemplateDo = PersistenceHandler.persistence.get("ReportTemplate", crit1);

			if (repTemplateDo.containsTable("ReportTemplate"))
			{
				Row tt = repTemplateDo.getRow("ReportTemplate");
				viewName = (String) tt.get("VIEWNAME");
				title = (String) tt.get("REPORTTITLE");
			}
			// Get ScanDetails for the given scanId...
			DataObject dobj = NVCPersistenceUtil.getVulScanDetails(scanid);
			// Parsed after the scan details are read, so a non-numeric id fails here.
			Long scanIdLong = new Long(scanid);
			Row vulScanRow = dobj.getFirstRow("VulnerabilityScan");
			String scanname = "--";
			boolean isScheduleScan = false;
			if (dobj.containsTable("ScanInputs"))
			{
				Row scanInRow = dobj.getFirstRow("ScanInputs");
				scanname = scanInRow.get("SCANNAME").toString();
				isScheduleScan = false;
			} else
			{
				Column col = new Column("ScheduledScan", "SUBSCANID");
				Criteria crit = new Criteria(col, scanIdLong, 0);

				List tables = new ArrayList();
				tables.add("ScheduledScan");
				tables.add("ScanInputs");
				DataObject dobj1 = PersistenceHandler.persistence.get(tables, crit);

				Row scanInRow = dobj1.getFirstRow("ScanInputs");
				scanname = scanInRow.get("SCANNAME").toString() + " (Scheduled)";
				isScheduleScan = true;
			}
			
			HashMap hash = getScanSummary(scanIdLong, "\n");
			String scanName = (String) hash.get("SCANNAME");
			String message = getMessage(scanIdLong, hash, null);

			int size = toAddress.size();
			String[] toAdd = new String[size];
			// Copies the list into the String[] the mail methods take. If every address was
			// dropped, the array is empty.
			for (int i = 0; i < size; i++)
			{
				toAdd[i] = (String) toAddress.get(i);
			}

			return(sendMail(title, scanid, viewName, toAdd, message, scanName));
		} 
		else
		{
			return false;
		}
	}

	// retrieve os image for Link
	public static String getOsImage(String os) throws Exception
	{
		// Returns an image name for an OS string. The family is Windows, then Linux, then Solaris,
		// and the first family that matches wins. Inside a family, later checks overwrite earlier
		// ones: a Windows string containing both "NT" and "2000" gets the 2000 image, and a Linux
		// string with both distro names gets the Debian one. Anything else keeps the unknown
		// image.
		String imgName = "logo_unknown.gif";

    	if(Pattern.matches(ClientUtil.WINDOWS_PAT, os))
		{
			imgName = "logo_win.gif";
	
			if(Pattern.matches(ClientUtil.WINDOWSNT_PAT, os))
			{
				imgName = "logo_windowsnt.gif";
			}
	
			if(Pattern.matches(ClientUtil.WINDOWSXP_PAT, os))
			{
				imgName = "logo_windowsxp.gif";
			}
	
			if(Pattern.matches(ClientUtil.WINDOWS2000_PAT, os))
			{
				imgName = "logo_windows2000.gif";
			}
			return imgName;
	    }
		
	    if(Pattern.matches(ClientUtil.LINUX_PAT, os))
		{
			imgName = "logo_linux.gif";
	
			if(Pattern.matches(ClientUtil.LINUXREDHAT_PAT, os))
			{
				imgName = "logo_linuxredhat.gif";
			}
	
			if(Pattern.matches(ClientUtil.LINUXDEBIAN_PAT, os))
			{
				imgName = "logo_linuxdebian.gif";
			}
			return imgName;
	    }
	
		if(Pattern.matches(ClientUtil.SOLARIS_PAT, os))
		{
			imgName = "log_solaris.gif";
			return imgName;
		}
		return imgName;
	}

	public static void generateTicket(String scanId) throws Exception
	{
		// No id means nothing to do. This keeps new Long from throwing on null.
		if (scanId == null)
		{
			return;
		}
		Long scanIdLong = new Long(scanId);
		Long schScanIdLong = null;

		// The scan inputs DataObject also carries ScheduledScan and TicketCriteria when they apply
		// to this scan.
		DataObject sch = NVCPersistenceUtil.getScanInputs(scanId);
		//Check whether this is Scheduled scan 
		if(sch.containsTable("ScheduledScan"))
		{
			schScanIdLong = (Long)sch.getFirstValue("ScheduledScan", "SCANID");
		}
		
		String ticketrisklevel = "";
		Integer ticketcount = null;
		if(sch.containsTable("TicketCriteria"))
		{
			Row row = sch.getFirstRow("TicketCriteria");
			ticketrisklevel = (String)row.get("RISK");
			ticketcount = (Integer)row.get("COUNT");
		}
		else
		{
			// Ticket mails are raised only for scans that have a TicketCriteria row.
			return;
		}
		generateTicketForEachResource(scanIdLong, ticketrisklevel, ticketcount);
	}
	
	/**
	 * Sends one ticket mail per resource in the scan's ResourceScanStatus rows, to the single
	 * TICKET_MAIL address. A resource gets a mail when count is -1 or checkCriteria passes on that
	 * resource's own low, medium and high counts.
	 */
	private static void generateTicketForEachResource(Long scanIdLong, String risk, Integer count) throws Exception
	{
		// "" is used as the group separator, so group entries in the summary run together on one
		// line.
		HashMap hash = getScanSummary(scanIdLong, "");
		String toAddress = getToAddressForTicketGenertion();
		if(toAddress == null)
		{
			return;
		}
		String[] toAdd = {toAddress};

		DataObject resScanStatusDO = NVCPersistenceUtil.getResscanStatus(scanIdLong.toString());

		if (resScanStatusDO.containsTable("ResourceScanStatus"))
		{
			Iterator itr = resScanStatusDO.getRows("ResourceScanStatus");
			while (itr.hasNext())
			{
				boolean isCriteria = false;

				Row row = (Row) itr.next();
				Long rid = (Long) row.get("RESOURCEID");

				String hostName = PersistenceHandler.getHostName(rid);
				// risk levels: 1 = low, 2 = medium, 3 = high
				int  low = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid, 1);
				int medium = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid, 2);
				int high = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid, 3);

				isCriteria = checkCriteria(low, medium, high, risk, count);
			
				// A count of -1 means every scanned resource gets a ticket whatever its counts.
				// For example, risk "H" with count 2 sends for a host with 3 high findings but not
				// for one with exactly 2.
				if((count.intValue() == -1) || (isCriteria == true))
				{	
					String scanName = (String) hash.get("SCANNAME");
					String message = getMessage(scanIdLong, hash, rid);
					ClientUtil.sendMail(toAdd, "Trouble Ticket for : " + hostName, message, null);
				}
			}
		}
	}
	
	/**
	 * Reads all Configuration rows and returns the CONFVALUE of the one whose CONFKEY is
	 * TICKET_MAIL. It returns null when the table has no rows, and the caller then sends no
	 * tickets.
	 */
	private static String getToAddressForTicketGenertion() throws Exception
	{
		DataObject dataObject = NVCPersistenceUtil.getTable("Configuration");
		if(dataObject.containsTable("Configuration"))
		{
			Column col = new Column("Configuration", "CONFKEY");
			Criteria crit = new Criteria(col, "TICKET_MAIL", 0);
			
			Row row = dataObject.getRow("Configuration", crit);
			String address = (String)row.get("CONFVALUE");
			return address;
		}
		return null;
	}
	
	/**
	 * Risk code L, M or H compares the matching count, and T compares the sum of all three. The
	 * test is strictly greater than count. For example, T with 1, 2 and 3 gives 6, so count 5
	 * passes and count 6 fails. A null count or an unknown code gives false.
	 */
	private static boolean checkCriteria(int low, int medium, int high, String risk, Integer count)
	{
		boolean isCriteria = false;
		int total = low+medium+high;
		
		if(risk.equals("L"))
		{
			if ((count != null) && ((low > count.intValue())))
						{
							isCriteria = true;
						}
		}
		else if(risk.equals("M"))
		{
			if ((count != null) && ((medium > count.intValue())))
						{
							isCriteria = true;
						}
		}
		else if(risk.equals("H"))
		{
			if ((count != null) && ((high > count.intValue())))
						{
							isCriteria = true;
						}
		}
		else if(risk.equals("T"))
		{
			if ((count != null) && ((total > count.intValue())))
						{
							isCriteria = true;
						}
		}
		return isCriteria;
	}
	/**
	* Used to send mail while scan is complete if configured under ScanMail Table.
	*
	*/
	public static void sendMailNotification(String scanId) throws Exception
	{
		// Sends a completion mail when the scan has a ScanMail row and the row's risk threshold is
		// exceeded or its count is -1. It returns quietly for a null id or when no ScanMail row
		// exists.
		if (scanId == null)
		{
			return;
		}
		String mailid = "";
		String risk = "";
		Integer count = null;
		Long scanIdLong = new Long(scanId);
		Long orgScanId = new Long(scanId);
		String[] toAdd = null;

		DataObject sch = NVCPersistenceUtil.getScanInputs(scanId);
		//Check whether this is Scheduled scan 
		if(sch.containsTable("ScheduledScan"))
		{
			// For a sub-scan of a schedule, scanIdLong becomes the schedule's SCANID and orgScanId
			// keeps the id that was passed in. For a direct scan orgScanId is cleared.
			scanIdLong = (Long)sch.getFirstValue("ScheduledScan", "SCANID");
		}
		else
		{
			orgScanId = null;
		}
	
		if(sch.containsTable("ScanMail"))
		{
					Row row = sch.getFirstRow("ScanMail");
					mailid = (String)row.get("MAILIDS");
					risk = (String)row.get("RISK");
					count = (Integer)row.get("COUNT");

					List toAddress =  new ArrayList();

					//parsing mailaddress
					StringTokenizer st = new StringTokenizer(mailid, ",");
					while(st.hasMoreTokens()) 
					{		
						String mailId=st.nextToken();
						// Same filtering as the other mailReport: untrimmed tokens that fail
						// MAIL_PAT are dropped.
						if(validateInput(ClientUtil.MAIL_PAT,mailId))
						{
							toAddress.add(mailId);
						}
			
					}
					int size = toAddress.size();
					toAdd = new String[size];
					for (int i = 0; i < size; i++)
					{
						toAdd[i] = (String) toAddress.get(i);
					}

					boolean isCriteria = false;
					int low = 0;
					int medium = 0;
					int high = 0;
					int total = 0;
					Long sIdLong = null;
					// Both branches end up with the scanId argument. For a scheduled scan
					// orgScanId holds it, and otherwise scanIdLong still does. The counts are
					// therefore always those of the scan that just finished.
					if(orgScanId != null)
					{
						sIdLong = orgScanId;
					}
					else
					{
						sIdLong = scanIdLong;
					}
					low = PersistenceHandler.getVulnerabilityCount(sIdLong, 1);
					medium = PersistenceHandler.getVulnerabilityCount(sIdLong, 2);
					high = PersistenceHandler.getVulnerabilityCount(sIdLong, 3);

					if(risk.equals("L"))
					{
							if ((count != null) && ((low > count.intValue())))
							{
								isCriteria = true;
							}	
					}	
					else if(risk.equals("M"))
					{
						if ((count != null) && ((medium > count.intValue())))
						{
							isCriteria = true;
						}
					}
					else if(risk.equals("H"))
					{
						if ((count != null) && ((high > count.intValue())))
						{
							isCriteria = true;
						}
					}
					else if(risk.equals("T"))
					{
						total = high + medium + low;
						if ((count != null) && ((total > count.intValue())))
						{
							isCriteria = true;
						}
					}
					// The -1 count means notify on every completion. The threshold test matches
					// checkCriteria but uses whole-scan counts.
					if((isCriteria == true) || (count.intValue() == -1))
					{
						HashMap hash = null;
						String message = "";
						// As with sIdLong above, both branches summarise the scanId argument.
						if(orgScanId != null)
						{
							hash = getScanSummary(orgScanId, "\n");
							message = getMessage(orgScanId, hash, null);
						}
						else
						{
							hash = getScanSummary(scanIdLong, "\n");
							message = getMessage(scanIdLong, hash, null);

						}
						String scanName = (String) hash.get("SCANNAME");	
						ClientUtil.sendMail(toAdd,"Scan completed notification for Scan Name : " + scanName, message, null);
					}
		}
	}
	
	/**
	 * Builds the plain-text mail body from a getScanSummary map. With a null rid it reports
	 * whole-scan counts, the number of systems scanned and the targets. With a rid it reports that
	 * resource's counts, starts with the scan name and ends with a link to the host's PDF. A null
	 * ENDDATE marks an unfinished scan: the timing lines are skipped and the credential is
	 * labelled as selected, not used.
	 */
	public static String getMessage(Long scanIdLong,HashMap hash, Long rid) throws Exception{
		String message = "";
		String scanInputs = (String)hash.get("SCANINPUTS");
		String scanPolicy=(String)hash.get("SCANPOLICY");
		String userName = (String)hash.get("USERNAME");
		String initiator = (String)hash.get("INITIATOR");
		Date startDate = (Date)hash.get("STARTDATE");
		Date endDate = (Date)hash.get("ENDDATE");
		String gcName = (String)hash.get("GCNAME");
		String scanName = (String)hash.get("SCANNAME");
		String scanInputsType = (String)hash.get("SCANINPUTSTYPE");
		String neCount = (String)hash.get("NECOUNT");

		int highCount = 0;
                int medcount = 0;
                int lowcount = 0;
		int totalVuln = 0;
		if(rid == null){
			highCount = PersistenceHandler.getVulnerabilityCount(scanIdLong, 3);
			medcount = PersistenceHandler.getVulnerabilityCount(scanIdLong, 2);
			lowcount = PersistenceHandler.getVulnerabilityCount(scanIdLong, 1);
			totalVuln = PersistenceHandler.getVulnerabilityCount(scanIdLong);
		}else{
			highCount = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid, 3);
                	medcount = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid, 2);
                	lowcount = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid, 1);
			totalVuln = PersistenceHandler.getVulnerabilityCount(scanIdLong, rid);
			message = message + "Scan Name                  : " + scanName + "\n";
		}

		// The fallback summary has both dates null, so this block never touches its null
		// STARTDATE.
		if(endDate != null){
			message = message + "Start Time                    : " + startDate.toString() + "\n";
			message = message + "End Time                      : " + endDate.toString() + "\n";
			message = message + "Time taken                    : " + ReportUtil.getTimeTaken(startDate,endDate)+"\n\n";
			if(rid == null){
				message = message + "No of Systems Scanned         : " + neCount + "\n";
			}
		}
		if(rid == null){
			// The target label already comes padded from getScanSummary, for example "Hosts
			// Scanned ".
			message = message + scanInputsType +"                : " + scanInputs+"\n\n";
		}
		if(endDate != null){
			message = message + "Credential Used               : " + gcName+"\n";
		}else{
			message = message + "Credential Selected           : " + gcName+"\n";
		}
		message = message + "Vulnerability Group           : " + scanPolicy+"\n";
		message = message + "Initiator                     : " + initiator+"\n\n";
		message = message + "Total Vulnerabilities         : " + totalVuln+"\n";
		message = message + "High Risk Vulnerabilities     : " + highCount+"\n";
		message = message + "Medium  Risk Vulnerabilities  : " + medcount+"\n";
		message = message + "Low  Risk Vulnerabilities     : " + lowcount+"\n";
		if(rid != null){
			message = message + "The vulnerability details can be obtained from the below link \n\n";
			// The link is built from the static serverName and serverPort, so these must be set
			// before per-host messages are generated.
			message = message + "https://"+ ClientUtil.serverName+":"+ ClientUtil.serverPort+"/RepHostBasedVulDetails.pdf?SCANID="+scanIdLong+"&RESOURCEID="+rid+"&SHOWFORONEHOST=true";
			message = message + "\n\n";
		}
		message = message + "\n\n--This is an Auto Generated Mail from ScanFi";

		message = message + "\n\n\n-----------------Disclaimer--------------------\n";
		message = message + "This mail contains confidential information about your network infrastructure and should be treated as such. Examplesoft's liability on any misuse of this information shall be in accordance to the section \"Limitation of Liability\" of the license agreement entered to before using ScanFi.\n";
		message = message + "-----------------------------------------------";
		return message;

	
	}
	
	/**
	 * Returns a map keyed STARTDATE, ENDDATE, SCANNAME, USERNAME, INITIATOR, GCNAME,
	 * SCANINPUTSTYPE, SCANINPUTS, SCANPOLICY and NECOUNT. newLine separates address-group entries.
	 * When the scan has no VulnerabilityScan row, every key gets a placeholder instead, with
	 * NECOUNT "0" and null dates.
	 */
	public static HashMap getScanSummary(Long scanID,String newLine) throws Exception
	{

		DataObject dobj = NVCPersistenceUtil.getScanInputs(scanID.toString());
		if(dobj.containsTable("VulnerabilityScan"))
		{
			Row scanRow=dobj.getFirstRow("VulnerabilityScan");
			// STARTTIME is unboxed into the Date constructor, so a row without it throws here.
			Date startDate=new Date((Long)scanRow.get("STARTTIME"));
			Date endDate = null;
			Long endtime = (Long)scanRow.get("ENDTIME");
			// A null ENDTIME marks a scan still in progress. The wording below switches to "to be
			// Scanned" and "Not Selected." in that case.
			if(endtime != null)
			{
				endDate = new Date(endtime);
			}
			String neCount = scanRow.get("NECOUNT").toString();
			
			String scanName = "";
			String initiator = "";
			String userName = "";
			String gcName = "";
			
			if(dobj.containsTable("ScanInputs"))
			{
				Row scanInputRow = dobj.getFirstRow("ScanInputs");
				scanName = (String)scanInputRow.get("SCANNAME");
				initiator = (String)scanInputRow.get("INITIATOR");
				userName = (String)scanInputRow.get("USERNAME");
				// Stored as "<user> from <initiator>". If no ScanInputs row exists, it stays "".
				initiator = userName + " from " + initiator;
				gcName = (String)scanInputRow.get("GCNAME");
				if(gcName == null)
				{
					gcName = "Not Used";
					if(endDate == null)
					{
						gcName = "Not Selected.";
					}
				}
			}

			String scanInputsType="";
			String scanInputs="";
			String scanPolicy="Complete Scan";
			
			// ScanHosts, ScanRange and AddressGroup are checked in this order, and each later
			// section overwrites the label set by an earlier one.
			if(dobj.containsTable("ScanHosts"))
			{
				scanInputsType = "Hosts Scanned ";
				if(endDate == null)
				{
					scanInputsType = "Hosts to be Scanned :";
				}
				Iterator rrit = dobj.getRows("ScanHosts");
				while(rrit.hasNext())
				{
					Row srRow = (Row)rrit.next();
					String host = (String)srRow.get("HOST");
					String hostName = host;
					try		{

						// Each host is resolved and written as "name [ address ] ". A host that
						// cannot be resolved is logged and written as given, so one bad entry does
						// not stop the summary.
						InetAddress inetaddr = InetAddress.getByName(host);
						hostName = inetaddr.getHostName();
						String ipaddr = inetaddr.getHostAddress();
						scanInputs = scanInputs + hostName + " [ " + ipaddr + " ] ";
					}catch(Exception ex){
	                        log.log(Level.INFO, "Unable to resolve {0}", host);
						scanInputs = scanInputs + " "+host+" ";
					}

					// Adds a comma only when another row follows, so the list has no trailing
					// separator.
					if(rrit.hasNext())
					{
						scanInputs = scanInputs + ", ";
					}
				}
			}
			
			if(dobj.containsTable("VulnerabilityGroup"))
			{
				Row row = dobj.getFirstRow("VulnerabilityGroup");
				// The group name replaces the "Complete Scan" default only when a
				// VulnerabilityGroup row exists.
				scanPolicy = (String)row.get("GROUPNAME");
			}	

			if(dobj.containsTable("ScanRange"))
			{
				scanInputsType = "Range Scanned ";
				if(endDate == null)
				{
					scanInputsType = "Range to be Scanned :";
				}
				Iterator rrit = dobj.getRows("ScanRange");
				while(rrit.hasNext())
				{
					Row srRow = (Row)rrit.next();
					String from = (String)srRow.get("FROMADDRESS");
					String to  = (String)srRow.get("TOADDRESS");
					
					scanInputs = from + "-" + to;
				}
			}

			if(dobj.containsTable("AddressGroup"))
			{
				scanInputsType = "Group Scanned ";
				if(endDate == null)
				{
					scanInputsType = "Asset Group to be Scanned : ";
				}
				Iterator rrit = dobj.getRows("AddressGroup");
				while(rrit.hasNext())
				{
					Row srRow = (Row)rrit.next();
					String gName = (String)srRow.get("GROUPNAME");

					List srRisk = new ArrayList();
					srRisk.add("AddressGroup");
					srRisk.add("AddressGroupHosts");
					srRisk.add("AddressGroupRange");
					// Narrows the hosts and ranges to those linked to this group's row, so each
					// group lists only its own members.
					DataObject srRiskDO = dobj.getDataObject(srRisk,srRow);

					scanInputs = scanInputs + "GroupName :" + gName + newLine + newLine;
					
					if(dobj.containsTable("AddressGroupHosts"))
					{
						scanInputs = scanInputs + "  Hosts - ";
						Iterator rrit4 = srRiskDO.getRows("AddressGroupHosts");
						while(rrit4.hasNext())
						{
							Row srRow2 = (Row)rrit4.next();
							String host = (String)srRow2.get("HOST");
							Boolean b = (Boolean)srRow2.get("OMIT");
							// Entries marked OMIT are left out of the listed targets.
							if(!b)
							{
								scanInputs = scanInputs +  host;
							}

							if(rrit4.hasNext())
							{
								scanInputs = scanInputs + ", ";
							}
						}	
					}
					if(dobj.containsTable("AddressGroupRange"))
					{
						scanInputs = scanInputs + "  Range - ";
						Iterator rrit5 = srRiskDO.getRows("AddressGroupRange");
						while(rrit5.hasNext())
						{
							Row srRow3 = (Row)rrit5.next();
							String from = (String)srRow3.get("FROMADDRESS");
							String to  = (String)srRow3.get("TOADDRESS");
							Boolean b = (Boolean)srRow3.get("OMIT");
							if(!b)
							{
								scanInputs = scanInputs + from + "-" + to;
							}
							if(rrit5.hasNext())
							{
								scanInputs = scanInputs + ", ";
							}
						}
					}
					scanInputs = scanInputs + newLine + newLine;
				}
			}
			
			HashMap toRet = new HashMap();
			toRet.put("STARTDATE",startDate);
			toRet.put("ENDDATE",endDate);
			toRet.put("SCANNAME",scanName);
			toRet.put("USERNAME",userName);
			toRet.put("INITIATOR",initiator);
			toRet.put("GCNAME",gcName);
			toRet.put("SCANINPUTSTYPE",scanInputsType);
			toRet.put("SCANINPUTS",scanInputs);
			toRet.put("SCANPOLICY",scanPolicy);
			toRet.put("NECOUNT",neCount);
			return toRet;
		}
		HashMap toRet = new HashMap();
		toRet.put("STARTDATE",null);
		toRet.put("ENDDATE",null);
		toRet.put("SCANNAME","-");
		toRet.put("USERNAME","-");
		toRet.put("INITIATOR","_");
		toRet.put("GCNAME","-");
		toRet.put("SCANINPUTSTYPE","-");
		toRet.put("SCANINPUTS","-");
		toRet.put("SCANPOLICY","-");
		toRet.put("NECOUNT","0");
		return toRet;
	}

	// Method to check whether IPList/Asset group is under free ips.
	public static boolean isInFreeIps(List ipList, boolean isGroup) throws Exception 
	{
		// With isGroup false the list holds address strings, and every one must pass. With isGroup
		// true it holds address-group ids, which toArray stores into a Long[]. Every range and
		// every host of those groups must pass. The first failure returns false, and an empty list
		// returns true.
		if(!isGroup)
		{
			Iterator it = ipList.iterator();
			while(it.hasNext())
			{
				String ip = (String)it.next();
				if(!isInFreeIps(ip))
				{
					return false;
				}
			}
			return true;
		}
		Object arr[] = ipList.toArray(new Long[0]);
		Column col = new Column("AddressGroup", "GROUPID");
		Criteria crit = new Criteria(col,arr,8);

		List tablesList = new ArrayList();
		tablesList.add("AddressGroup");
		tablesList.add("AddressGroupRange");
		tablesList.add("AddressGroupHosts");

		// Hosts and ranges are optional, so a group that has only one kind of member is still
		// returned.
		List optionalTables = new ArrayList();
		optionalTables.add("AddressGroupHosts");
		optionalTables.add("AddressGroupRange");

		DataObject addrGrps = PersistenceHandler.persistence.get(tablesList, optionalTables,crit);
		Iterator it = addrGrps.getRows("AddressGroupRange");
		while(it.hasNext())
		{
			Row row = (Row)it.next();
			String fromAddr = (String)row.get("FROMADDRESS");
			String toAddr = (String)row.get("TOADDRESS");
			if(!isInFreeIps(fromAddr, toAddr))
			{
				return false;
			}
		}
		it = addrGrps.getRows("AddressGroupHosts");
		while(it.hasNext())
		{
			Row row = (Row)it.next();
			String host = (String)row.get("HOST");
			// Group hosts may be names, so each is resolved to its numeric address before the
			// check.
			InetAddress ip = InetAddress.getByName(host);
			host = ip.getHostAddress();
			if(!isInFreeIps(host))
			{
				return false;
			}
		}
		return true;
	}

	// Method to check whether resource list is under free ips.
	public static boolean isInFreeIps(List ridList) throws Exception
	{
		// Every address of every resource must pass. The first failure returns false, and an empty
		// list or resources without addresses return true.
		Iterator it = ridList.iterator();
		while(it.hasNext())
		{
			Long rid = (Long)it.next();
			Iterator ips = PersistenceHandler.getIpAddresses(rid).iterator();
			while(ips.hasNext())
			{
				String ipAddr = (String)ips.next();
				if(!isInFreeIps(ipAddr))
				{
					return false;
				}
			}
		}
		return true;
	}

	// Method to check whether ipAddress is under free ips.
	public static boolean isInFreeIps(String ipAdd) throws Exception
	{
		// When the isDemoServer system property is set to any value, the allowed set is the
		// NEInterface rows matched on INTERFACENAME. Otherwise it is the Free5IPs rows matched on
		// HOST.
		String str = System.getProperty("isDemoServer");
		if(str != null)
		{
			log.log(Level.INFO, "Demo Server and ipAddress requested is {0}", ipAdd);
			DataObject dobj = PersistenceHandler.getObjects("NEInterface","INTERFACENAME",ipAdd);
			if(dobj.containsTable("NEInterface"))
			{
				log.log(Level.INFO, "Scan allowed for {0}", ipAdd);
				return true;
			}
			log.log(Level.INFO, "Scan not allowed for {0}", ipAdd);
			return false;
			
		}
		DataObject freeDo = PersistenceHandler.getObjects("Free5IPs","HOST", ipAdd);
		Iterator it = freeDo.getRows("Free5IPs");
		if(it.hasNext())
		{
			return true;
		}
		return false;
	}

	// Method to check whether two ip addresses are under free ips.
	public static boolean isInFreeIps(String fromAddress, String toAddress) throws Exception 
	{
		// This early exit only fires when neither endpoint passes.
		if(!isInFreeIps(fromAddress) && !isInFreeIps(toAddress))
		{
			return false;
		}
		long rangecurrentIp = IpUtil.getAddrLong(fromAddress);
		long endip = IpUtil.getAddrLong(toAddress);

		rangecurrentIp = rangecurrentIp + 1;
		endip = endip - 1;
		while(rangecurrentIp<= endip)
		{
			if(!isInFreeIps(IpUtil.convertAddr(rangecurrentIp)))
			{
				return false;
			}
			rangecurrentIp++;
		}
		return true;
	}
	
	//sending feedBack
	public static String sendFeedBack(HttpServletRequest request)throws Exception 
	{
		// Returns "none" on success or "ERROR :" plus the exception message. Any failure,
		// including the network calls, is logged instead of thrown.
		String error = "none";
		// The feedback.url system property overrides the default endpoint.
		String url=System.getProperty("feedback.url", "http://feedback.example/cgi-bin/mail");
		try
		{
			HttpClient httpclient = new HttpClient();
			// Connect and read timeouts are both 20 seconds, so an unreachable endpoint fails
			// within bounded time.
			httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
			httpclient.getHttpConnectionManager().getParams().setSoTimeout(20000);

			DataObject dobj = PersistenceHandler.persistence.get("ProxyConfiguration", (Criteria)null);
			if(dobj.containsTable("ProxyConfiguration"))
			{
				Row row = dobj.getFirstRow("ProxyConfiguration");
				String proxyHost = (String)row.get("HTTPPROXYHOST");
				Integer proxyPort = (Integer)row.get("HTTPPROXYPORT");
				String user = (String)row.get("HTTPPROXYUSER");
				String passwd = (String)row.get("HTTPPROXYPASSWORD");
				// The stored proxy password is decoded with PMUtil before it is used as a proxy
				// credential for any scope.
				passwd = PMUtil.getDecodedString(passwd);
				httpclient.getHostConfiguration().setProxy(proxyHost, proxyPort);
				httpclient.getState().setProxyCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user,passwd));
			}
			PostMethod httpPost = new PostMethod(url);
			
			String fromAddress = request.getParameter("FROMADDRESS");
			if((fromAddress != null) && (!fromAddress.trim().equals("")))
			{
				httpPost.setParameter("From", fromAddress);
				// The sender is copied only when the cc_check parameter is present, and only if a
				// sender address was given.
				if(request.getParameter("cc_check") != null)
				{
					httpPost.setParameter("cc", fromAddress);
				}
			}
			else
			{
				httpPost.setParameter("From", "noreply@sender.example");
			}
			httpPost.setParameter("Email", request.getParameter("FROMADDRESS"));
			httpPost.setParameter("To", "support@receiver.example");
			httpPost.setParameter("subject", request.getParameter("SUBJECT"));
			httpPost.setParameter("message", request.getParameter("COMMENTS"));

			httpPost.setParameter("JavaVersion", request.getParameter("JavaVersion"));
			httpPost.setParameter("OperatingSystem", request.getParameter("OperatingSystem"));
			httpPost.setParameter("BrowserVersion", request.getParameter("BrowserVersion"));
			httpPost.setParameter("PageURI", request.getParameter("pageURI"));
			httpPost.setParameter("rate", request.getParameter("rate"));
			httpPost.setParameter("RemoteHost",request.getRemoteHost());

			httpclient.executeMethod(httpPost);
			log.info(httpPost.getStatusLine().toString());
			log.info(""+httpPost.getStatusCode());
			Header serverHeader = httpPost.getResponseHeader("Server");
			if(serverHeader != null)
			{
				log.info(serverHeader.getValue());
			}
			
			Header[] headers = httpPost.getResponseHeaders();
			for (int i = 0; i < headers.length; i++) 
			{
				log.info(headers[i].getName()+"===="+headers[i].getValue());
			}
			byte[] response2 = httpPost.getResponseBody();
			// The response body is decoded with the platform default charset, for logging only.
			log.info("response=======" + new String(response2));
			httpPost.releaseConnection();
		}catch(Exception e)
		{
			log.log(Level.INFO,e.getMessage(),e);
			error = "ERROR :" + e.getMessage();
		}
		return error;
	}
}
