package com.adventnet.protocol.snmp.connector.cci;

/**
 * The input record of a get, getnext, getbulk or table get; max repetitions and non repeaters are
 * those of GETBULK.
 */
public class SnmpGetRecord extends SnmpRecord
{
    private int maxRepetitions = 10;
    private int nonRepeaters = 0;

    public SnmpGetRecord()
    {
        setType("GET");
    }

    public void setMaxRepetitions(int maxRepetitions) { this.maxRepetitions = maxRepetitions; }
    public int getMaxRepetitions() { return maxRepetitions; }
    public void setNonRepeaters(int nonRepeaters) { this.nonRepeaters = nonRepeaters; }
    public int getNonRepeaters() { return nonRepeaters; }
}
