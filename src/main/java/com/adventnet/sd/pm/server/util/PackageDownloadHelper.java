/*
 * Makes Linux package files available in a local store and records each package's paths and status
 * in PackageStoreLocation. The public entry points read the store configuration and call
 * startDownloadOfPackages. For each package id, it looks up the source location in LinuxExtPackage
 * and either reuses a file already in the store or downloads it through DownloadHelper. It then
 * writes the web and store paths, or "NA" with DLOAD_FAILED, through storePathToDB, which inserts
 * or updates one row per package.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PackageDownloadHelper
{
	private static Logger logger = Logger.getLogger(PatchDownloadHelper.class.getName());
	private String storeDir	= null;
	private String webUrl	= null;
	
	/**
	 * Creates the store directory, including missing parents, when it does not exist. The result
	 * of mkdirs is not checked.
	 */
	public PackageDownloadHelper(String storeDir, String webUrl)
	{
		this.storeDir = storeDir;
		File file = new File(storeDir);
		if(!file.exists())		file.mkdirs();
		this.webUrl = webUrl;
	}

	/**
	 * Returns null for a null id. Otherwise it returns a Properties holding a Boolean "status" and
	 * the "remarks" text from the single download attempt.
	 */
	public static Properties externalDownloadOfPackage(Long packageId, Long taskId)
	{
		if (packageId == null)	return null;
		ArrayList packageIdList = new java.util.ArrayList();
		packageIdList.add(packageId);
		Properties storeConfProp = PMUtil.getPatchStoreConfiguration(); 
		StringBuffer remarks = new StringBuffer();
		boolean status = startDownloadOfPackages(packageIdList,storeConfProp,taskId,remarks);
		Properties prop = new Properties();
		prop.put("status",new Boolean(status));
		prop.put("remarks",remarks.toString());
		return prop;
	}

	/**
	 * Returns false for a null or empty list without touching the store.
	 */
	public static boolean externalDownloadOfPackage(ArrayList packageIds, Long taskId)
	{
		if (packageIds == null || packageIds.size() < 1)	return false;
		Properties storeConfProp = PMUtil.getPatchStoreConfiguration(); 
		StringBuffer remarks = new StringBuffer();
		return startDownloadOfPackages(packageIds, storeConfProp, taskId, remarks);
	}

	/**
	 * The returned flag and the remarks reflect only the last package processed, because both are
	 * reset on each pass. Entries in the list must be Long, or the cast throws ClassCastException.
	 */
	private static boolean startDownloadOfPackages(ArrayList packageIds,Properties storeConfProp,Long taskId, StringBuffer remarks)
	{
		// getProperty returns null when STOREDIR is missing, and the toString call then throws
		// NullPointerException.
		String storeDir = storeConfProp.getProperty("STOREDIR").toString();
		String webUrl = "/store";
		PackageDownloadHelper pdHelper = new PackageDownloadHelper(storeDir, webUrl);
		boolean isPackageAvailable = false, isDownloaded = false;

		for(int i=0; i<packageIds.size(); i++)
		{
			Long packageId = (Long)packageIds.get(i);
			String path = pdHelper.getPackageFileUrl(packageId);
			isPackageAvailable = DownloadHelper.checkFileAvailable(packageId.toString(), storeDir, path);
			isDownloaded = false;
			// Clears remarks left over from the previous package.
			remarks.delete(0, remarks.length());
			if(isPackageAvailable)
			{
				// Worked example: package 42 with location ".../foo.rpm" gives the file name
				// "42-foo.rpm", the web path "/store/42-foo.rpm" and the store path storeDir +
				// separator + "42-foo.rpm".
				String fileName = path.substring(path.lastIndexOf('/') + 1);
				fileName = packageId + "-" + fileName;
				String webPathUrl = webUrl+"/"+fileName;
				String storeFilePath = storeDir + File.separator + fileName;
				try
				{
					storePathToDB(packageId, webPathUrl, storeFilePath, "AVAILABLE");
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				try
				{
					Properties prop = DownloadHelper.downloadFile(packageId.toString(), storeDir, webUrl, path);
					// The result must contain "isDownloaded", or toString throws and the catch
					// below records a failure remark.
					isDownloaded = Boolean.valueOf(prop.get("isDownloaded").toString()).booleanValue();
					if(isDownloaded)
					{
						String webPathUrl = prop.getProperty("webPathUrl");
						String storeFilePath = prop.getProperty("storeFilePath");
						storePathToDB(packageId, webPathUrl, storeFilePath, "AVAILABLE");
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					remarks.append("The download of the package failed. "+ex.getMessage());
				}
				// A failed download still gets a row, with "NA" paths and DLOAD_FAILED status.
				if(!isDownloaded)
				{
					try
					{
						storePathToDB(packageId, "NA", "NA", "DLOAD_FAILED");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		return isPackageAvailable || isDownloaded;
	}

	/**
	 * Returns the LOCATION of the first LinuxExtPackage row for the id. Any exception, including a
	 * missing row, is printed and yields null.
	 */
	private String getPackageFileUrl(Long packageId)
	{
		Criteria crt = new Criteria(new Column("LinuxExtPackage","PACKAGEID"),packageId,0);
		PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
		try
		{
			DataObject dobj = perAPI.get("LinuxExtPackage",crt);
			Row row = dobj.getFirstRow("LinuxExtPackage");
			String path = row.get("LOCATION").toString();
			logger.log(Level.INFO,"The Url for the Patch : "+path);
			return path;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Upsert keyed on PACKAGEID. A new row is added when none exists, otherwise the first matching
	 * row is overwritten.
	 */
	public static void storePathToDB(Long packageId,String webPathUrl,String storeFilePath, String status) throws DataAccessException
	{
		try
		{
			PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("PackageStoreLocation"));
			Column col1 = new Column("PackageStoreLocation","*");
			selectQuery.addSelectColumn(col1);
			Criteria crt = new Criteria(new Column("PackageStoreLocation","PACKAGEID"),packageId,0);
			selectQuery.setCriteria(crt);
			DataObject dobj = persistenceAPI.get(selectQuery);
			if (dobj.isEmpty())
			{
				Row newRow = new Row("PackageStoreLocation");
				newRow.set("PACKAGEID",packageId);
				newRow.set("WEBPATH",webPathUrl);
				newRow.set("STOREPATH",storeFilePath);
				newRow.set("STATUS", status);
				DataObject newDO = persistenceAPI.constructDataObject();
				newDO.addRow(newRow);
				persistenceAPI.add(newDO);
			}
			else
			{
				Row existRow = dobj.getFirstRow("PackageStoreLocation");
				existRow.set("WEBPATH",webPathUrl);
				existRow.set("STOREPATH",storeFilePath);
				existRow.set("STATUS", status);
				dobj.updateRow(existRow);
				persistenceAPI.update(dobj);
			}
		}
		catch(RemoteException dae)
		{
			dae.printStackTrace();
			throw new DataAccessException(dae.getMessage());
		}
	}
}
