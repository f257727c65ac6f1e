package com.adventnet.netvax;

/**
 * The vulnerabilities one scan found on one host, by risk.
 */
public class ScanRidCount
{
    public String nename;
    public int highCount;
    public int medCount;
    public int lowCount;
}
