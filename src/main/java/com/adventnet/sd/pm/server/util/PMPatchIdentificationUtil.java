/*
 * Decides whether an agent's reported file or package state satisfies a patch's expected state,
 * and turns the resulting status code into display text. For Windows files, isFileUptodate
 * dispatches on commandId and falls through a checksum test, then an exact version test, then a
 * greater-or-equal version test. For Linux packages, isRPMUptodate checks the version first and
 * compares the release only when the version passes. Both share a token-wise numeric comparison,
 * and checkAppVersion also uses compareTo to order mixed digit and letter segments. The status
 * codes come back as ints and are mapped to text by getWindowsFileCheckRemarks or
 * getLinuxAppCheckRemarks.
 */
package com.adventnet.sd.pm.server.util;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPatchIdentificationUtil
{
	// Windows Constants
	
	// Constants for Checksum, File Version and all
	public static final int CHECKSUM_MATCH =0;
	public static final int FILE_VERSION_MATCH=1;
	public static final int FILE_AVAILABLE=2;
	public static final int FILE_ADDED=3;
	public static final int FILE_DELETED=4;
	public static final int FILE_VERSION_MATCH_CHECKSUM_MISMATCH=5;
	public static final int CHECKSUM_NOT_MATCHED=6;
	public static final int FILE_VERSION_NOT_MATCHED=7;
	public static final int FILE_NOT_AVAILABLE=8;
	public static final int FILE_NOT_ADDED=9;
	public static final int FILE_NOT_DELETED=10;
	public static final int FILE_IGNORE=11;
	
	//Linux Constants
	public static final int APP_VERSION_MATCH=0;
	public static final int APP_RELEASE_MATCH=1;
	public static final int APP_VERSION_NOT_MATCHED=2;
	public static final int APP_RELEASE_NOT_MATCHED=3;
	
	private static Logger logger = Logger.getLogger(PMPatchIdentificationUtil.class.getName());
	
	
	/**
	 * Precondition: commandId and fileVersion are non-null, since equals is called on both. An
	 * agent reports a file as absent with an empty version together with date and checksum both
	 * -1, and each branch tests that same signature. The date arguments feed only that absence
	 * test; they are never compared with each other.
	 */
	public static int isFileUptodate(String version,long date,long checksum,String fileVersion,long fileDate,long fileChecksum,String commandId)
	{
		if(commandId.equals("a"))
		{
			// For "a", the file merely being present counts as success; nothing further is
			// compared.
			if(fileVersion.equals("") && fileDate==-1 && fileChecksum==-1)
			{
				return FILE_NOT_ADDED;
			}
			else return FILE_ADDED;
			
		}
		else if(commandId.equals("c") || commandId.equals("e"))
		{
			// For "e", an absent file is not a failure. For "c", the next check reports the same
			// signature as FILE_NOT_AVAILABLE.
			if(commandId.equals("e") && fileVersion.equals("") && fileDate==-1 && fileChecksum==-1)	return FILE_IGNORE;
			
			if(fileVersion.equals("") && fileDate==-1 && fileChecksum==-1)
			{
				logger.log(Level.INFO,"File not available in the Agent ... so returning false");
				return FILE_NOT_AVAILABLE;
			}
			
			// An exact checksum match wins outright, even if the versions differ.
			boolean checkSumStatus = checkForCheckSum(checksum,fileChecksum);
			logger.log(Level.INFO, "Checksum checking ... dbchecksum "+checksum+" : agentchecksum "+fileChecksum+" status : "+checkSumStatus);
			if(checkSumStatus)	 return CHECKSUM_MATCH;
			boolean versionStatus = checkForVersionEqual(version,fileVersion);
			// A stored checksum of 0 skips this branch. For example, checksum 0, agent checksum 5
			// and equal versions fall through to the ordering check and return FILE_VERSION_MATCH.
			if(checksum!=0 && !checkSumStatus && versionStatus)
			{
				logger.log(Level.INFO,"Checksum is not matched ... Checking for file version equality ... dbversion "+version+" : agentversion "+fileVersion);
				logger.log(Level.INFO,"Checksum is not matched ...but version is matched... Status : false");
				return FILE_VERSION_MATCH_CHECKSUM_MISMATCH;
			}
			
			// This second test accepts an agent version equal to or newer than the expected one,
			// not only an equal version.
			versionStatus = checkForVersion(version,fileVersion);
			logger.log(Level.INFO,"Checking for file version... dbversion "+version+" : agentversion "+fileVersion+": Status : "+versionStatus);
			if(versionStatus)	return FILE_VERSION_MATCH;
			else 	return FILE_VERSION_NOT_MATCHED;
		}
		else if(commandId.equals("d"))
		{
			if(fileVersion.equals("") && fileDate==-1 && fileChecksum==-1)
			{
				return FILE_DELETED;
			}
			else return FILE_NOT_DELETED;
		}
		else return FILE_NOT_AVAILABLE;
	}
	
	public static boolean checkForCheckSum(long checksum,long fileChecksum)
	{
		return checksum==fileChecksum;
	}
	
	/**
	 * Returns true for every input; neither argument is read.
	 */
	public static boolean checkForDate(long date, long fileDate)
	{
		return true;
	}
	
	/**
	 * Returns true when the expected version is null, empty, "na" or "v". Otherwise it compares
	 * the parts left to right and the first difference decides the result. For example, "5.1"
	 * against "5,2" returns true, and "5.2" against "5,1" returns false.
	 */
	public static boolean checkForVersion(String version,String fileVersion)
	{
		if(version==null || "na".equals(version) || "v".equals(version) || "".equals(version))	return true;
		else
		{
			StringTokenizer strToken1 = new StringTokenizer(version,".");
			// The expected version is split on dots but the agent version on commas. Every token
			// must parse as an int, or a NumberFormatException is thrown.
			StringTokenizer strToken2 = new StringTokenizer(fileVersion,",");
			while(strToken1.hasMoreTokens() && strToken2.hasMoreTokens())
			{
				int v = Integer.parseInt(strToken1.nextToken());
				int fileV = Integer.parseInt(strToken2.nextToken());
				if(v > fileV)
				{
					return false;
				}
				else if(v < fileV)
				{
					return true;
				}
			}
			// Reached when all compared tokens are equal or one side runs out first, so "5.1.3"
			// against "5,1" counts as up to date.
			return true;
		}
	}
	/**
	 * Uses the same placeholder values and mixed separators as checkForVersion, but any unequal
	 * pair fails. Extra tokens on either side are ignored, so "5.1" equals "5,1,7".
	 */
	public static boolean checkForVersionEqual(String version,String fileVersion)
	{
		if(version==null || "na".equals(version) || "v".equals(version) || "".equals(version))	return true;
		else
		{
			StringTokenizer strToken1 = new StringTokenizer(version,".");
			StringTokenizer strToken2 = new StringTokenizer(fileVersion,",");
			while(strToken1.hasMoreTokens() && strToken2.hasMoreTokens())
			{
				int v = Integer.parseInt(strToken1.nextToken());
				int fileV = Integer.parseInt(strToken2.nextToken());
				if(v != fileV)
				{
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * The release is compared only when the version passes and the expected release is non-empty
	 * and does not start with "Not". A release result therefore always implies the version
	 * matched.
	 */
	public static int isRPMUptodate(String appName,String appVersion,String appRelease,String appNameAgent,String appVersionAgent,String appReleaseAgent)
	{
		boolean statusVersion = checkAppVersion(appVersion,appVersionAgent);
		logger.log(Level.INFO,"appname,appversion,agentappversion,status :  "+appName+" , "+appVersion+" , "+appVersionAgent+" , "+statusVersion);
		
		if(statusVersion && appRelease!=null && !appRelease.equals("") && !appRelease.startsWith("Not"))
		{
			boolean statusRelease  = checkAppVersion(appRelease,appReleaseAgent);
			if(statusRelease)	return APP_RELEASE_MATCH;
			else return APP_RELEASE_NOT_MATCHED;
		}
		if(statusVersion)	return APP_VERSION_MATCH;
		else return APP_VERSION_NOT_MATCHED;	
	}
	/**
	 * Returns true when the agent value is at least the expected value. A null or blank agent
	 * value always fails.
	 */
	private static boolean checkAppVersion(String appVersion,String appVersionAgent)
	{
		if(appVersionAgent==null || appVersionAgent.trim().equals(""))	return false;
		else
		{
			// Fails when exactly one side contains a character other than digits and dots, for
			// example "1.2a" against "1.2".
			boolean anyChar = isContainsChar(appVersion)^isContainsChar(appVersionAgent);
			if(anyChar)
			{
				logger.log(Level.INFO, " EXOR appversion, appversionagent "+appVersion+" , "+appVersionAgent);
				return false;
			}
			StringTokenizer strTokenP = new StringTokenizer(appVersion,".");
			StringTokenizer strTokenA = new StringTokenizer(appVersionAgent,".");
			
			int dbTokenCount = strTokenP.countTokens();
			int agentTokenCount = strTokenA.countTokens();
			
			// Two-part purely numeric versions are compared as floats, so "2.6" against "2.10"
			// compares 2.6 with 2.1 and returns false.
			if(dbTokenCount==2 && agentTokenCount==2)
			{
				boolean isContainsChar = isContainsChar(appVersion) || isContainsChar(appVersionAgent);
				if(!isContainsChar)
				{
					float floatF = Float.parseFloat(appVersion);
					float floatS = Float.parseFloat(appVersionAgent);
					System.out.println("FloatF : "+floatF+" : floatS : "+floatS);
					if(floatF > floatS)	return false;
					else return true;
				}
			}
			
			// Dot-separated parts are compared pairwise, and the first unequal part decides the
			// result.
			while(strTokenP.hasMoreTokens() && strTokenA.hasMoreTokens())
			{
				String patchVer = strTokenP.nextToken();
				String agentVer = strTokenA.nextToken();
				System.out.println("The patchVer "+patchVer);
				System.out.println("The agentVer "+agentVer);
				int compare = compareTo(patchVer,agentVer);
				System.out.println("The compare value is "+compare);
				if(compare == 0)	continue;
				else if(compare>0)	return false;
				else return true;
			}
			// When all shared parts are equal, the side with more parts is treated as newer. For
			// example, expected "1.2.3" against agent "1.2" returns false.
			if(dbTokenCount > agentTokenCount)	return false;
			else return true;
		}
	}
	// Splits each value into numeric and non-numeric runs and compares them pairwise
	private static int compareTo(String first, String second)
	{
		// Digits and other characters are collected into separate buffers. A ':' marks each new
		// run, so the StringTokenizers below recover the runs in order.
		StringBuffer strBuffFirstNum = new StringBuffer();
		StringBuffer strBuffFirstChar = new StringBuffer();
		StringBuffer strBuffSecondNum = new StringBuffer();
		StringBuffer strBuffSecondChar = new StringBuffer();
		int firstLen = first.length();
		int secondLen = second.length();
		byte b;
		boolean isNumber = true;	
		for(int i=0;i<firstLen;i++)
		{
			b = (byte)first.charAt(i);
			// Byte values 48 to 57 are the ASCII digits '0' to '9'.
			if((47 < b) && (b < 58))
			{
				if( !(isNumber) && (i>0) && (strBuffFirstNum.length() > 0)) strBuffFirstNum.append(":");//char to num 
				isNumber = true;
				strBuffFirstNum.append((char)b);
			}
			else
			{
				if( (isNumber) && (i>0) && (strBuffFirstChar.length() > 0)) strBuffFirstChar.append(":");//num to char
				isNumber = false;
				strBuffFirstChar.append((char)b);
			}
		}
		
		for(int i=0;i<secondLen;i++)
		{
			b = (byte)second.charAt(i);
			if((47 < b) && (b < 58))
			{
				if( !(isNumber) && (i>0) && (strBuffSecondNum.length() > 0)) strBuffSecondNum.append(":");//char to num 
				isNumber = true;
				strBuffSecondNum.append((char)b);
			}
			else
			{
				if( (isNumber) && (i>0) && (strBuffSecondChar.length() > 0)) strBuffSecondChar.append(":");//num to char
				isNumber = false;
				strBuffSecondChar.append((char)b);
			}
		}
		StringTokenizer strTokenFirstNum = new StringTokenizer(strBuffFirstNum.toString(),":");
		StringTokenizer strTokenFirstChar = new StringTokenizer(strBuffFirstChar.toString(),":");
		StringTokenizer strTokenSecondNum = new StringTokenizer(strBuffSecondNum.toString(),":");
		StringTokenizer strTokenSecondChar = new StringTokenizer(strBuffSecondChar.toString(),":");
		// Numeric runs are compared as ints. When a pair is equal, the next pair of letter runs,
		// if both exist, is compared by String.compareTo.
		while(strTokenFirstNum.hasMoreTokens() && strTokenSecondNum.hasMoreTokens())
		{
			int f = Integer.parseInt(strTokenFirstNum.nextToken());
			int s = Integer.parseInt(strTokenSecondNum.nextToken());
			if(f > s) return 1;
			else if(f < s) return -1;
			else
			{
				if(strTokenFirstChar.hasMoreTokens() && strTokenSecondChar.hasMoreTokens())
				{
					String fs = strTokenFirstChar.nextToken();
					String ss = strTokenSecondChar.nextToken();
					int compare = fs.compareTo(ss);
					if(compare != 0) return compare; 
				}
			}
		}
		// countTokens counts only unread tokens, so the first value is greater when it has more
		// letter runs left over.
		if(strTokenFirstChar.countTokens() > strTokenSecondChar.countTokens()) return 1;
		
		return 0;
	}
	private static boolean isContainsChar(String str)
	{
		int strLen = str.length();
		byte b;
		for(int i=0;i<strLen;i++)
		{
			b = (byte)str.charAt(i);
			// 46 is '.', so only characters that are neither digits nor dots count.
			if( (b != 46) && !((47 < b) && (b < 58))) return true;
		}
		return false;
	}

	
	/**
	 * Several codes share a text: ADDED and AVAILABLE read "File available", as do NOT_ADDED and
	 * NOT_AVAILABLE. Unknown codes give "None".
	 */
	public static String getWindowsFileCheckRemarks(int constant)
	{
		if(constant==CHECKSUM_MATCH)	return "Checksum qualified";
		else if(constant==FILE_VERSION_MATCH) return "File version qualified";
		else if(constant==FILE_AVAILABLE) return "File available";
		else if(constant==FILE_ADDED) return "File available";
		else if(constant==FILE_DELETED) return "File required to be removed. No such file available or removed.";
		else if(constant==FILE_VERSION_MATCH_CHECKSUM_MISMATCH) return "File version matched. Checksum mismatch";
		else if(constant==CHECKSUM_NOT_MATCHED) return "File version matched but checksum not matched";
		else if(constant==FILE_VERSION_NOT_MATCHED) return "File version not matched";
		else if(constant==FILE_NOT_AVAILABLE) return "File not available";
		else if(constant==FILE_NOT_ADDED) return "File not available";
		else if(constant==FILE_NOT_DELETED) return "File required to be removed. File not removed";
		else if(constant==FILE_IGNORE) return "No such file found";
		else return "None";
	}
	/**
	 * APP_VERSION_MATCH and APP_RELEASE_MATCH both read as qualified.
	 */
	public static String getLinuxAppCheckRemarks(int constant)
	{
		if(constant==APP_VERSION_MATCH)	return "Application version qualified";
		else if(constant==APP_RELEASE_MATCH) return "Application version qualified";
		else if(constant==APP_VERSION_NOT_MATCHED) return "Application version not matched";
		else if(constant==APP_RELEASE_NOT_MATCHED) return "Application release not matched";
		else return "None";
	}
	
	/**
	 * Prints "1 : 1". Numeric runs 1, 2, 5 are compared with 1, 2 and letter runs "-", "woody"
	 * with "-". The numbers and the first letter runs tie, and "woody" is left over, so the first
	 * value is greater.
	 */
	public static void main(String[] args)
	{
		System.out.println("1 : "+compareTo("1-2woody5","1-2"));
	}
}
