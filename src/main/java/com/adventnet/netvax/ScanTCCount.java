package com.adventnet.netvax;

/**
 * One line of the job status list: a scan, its state (2 running, 3 finished, 5 stopped) and how
 * many vulnerability checks it has run and how many vulnerabilities they found.
 */
public class ScanTCCount
{
    public Long scanId;
    public String scanName;
    public int status;
    public String statusString;
    public int tccount;
    public int vulnCount;
}
