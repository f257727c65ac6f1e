/*
 * Changes the type of stored column values in the resource's DataObject, driven by
 * DataTypeConversion rows found by the converter row's CONVERSIONID. For each configuration row,
 * every MAPPEDTABLE row that getRows returns for relRow has its MAPPEDCOLUMN value passed through
 * convertValue and written back with updateRow. Any exception, including a failed conversion, is
 * logged and ends the loop, yet true is still returned.
 */
package com.adventnet.nms.topo.mapper.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts the values of mapped columns from one data type to another.
 */
public class SimpleDataTypeConverter implements DataTypeConverter
{

    private static Logger logger = Logger.getLogger(SimpleDataTypeConverter.class.getName());

    /**
     * Entry point from the dataTypeConverterClassName.
     */
    public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow)
    {
        Object [] param = {prop,relRow,converterRow};
        logger.entering("SimpleDataTypeConverter", "convertData",param);
        try
        {
            String recordid = (String)converterRow.get("CONVERSIONID");

            Table ent = new Table("DataTypeConversion");
            SelectQuery selectquery = new SelectQueryImpl(ent);
            Column selectAtt = new Column("DataTypeConversion","*");
            selectquery.addSelectColumn(selectAtt);

            Criteria ct =
                    new Criteria( new Column("DataTypeConversion","CONVERSIONID"),recordid,0 );
            selectquery.setCriteria(ct);

            DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);

            Iterator dcList = convDO.getRows("DataTypeConversion");

            while(dcList.hasNext())
            {
            	Row dataConverterRow = (Row)dcList.next();
            	String mappedtable = (String)dataConverterRow.get("MAPPEDTABLE");
            	String mappedcolumn = (String)dataConverterRow.get("MAPPEDCOLUMN");
            	String sourceDataType = (String)dataConverterRow.get("SOURCEDATATYPE");
                String destDataType = (String)dataConverterRow.get("DESTINATIONDATATYPE");

            	// Rows are selected by passing relRow itself to getRows, not by a RESOURCEID
            	// criterion as in ColumnConverter and ListConverter.
            	Iterator list = resourceDO.getRows(mappedtable,relRow);

    	        while( list.hasNext() )
    	        {
    	        	Row depRow  = (Row)list.next();
    	        	Object currentValue = depRow.get(mappedcolumn);

    	        	// do value conversion here
    	        	currentValue = convertValue(currentValue,sourceDataType,destDataType);

    	        	depRow.set(mappedcolumn,currentValue);
    	        	resourceDO.updateRow(depRow);
    	        }
            }

            return true;
        }
        catch(Exception dae)
        {
        	logger.logp(Level.WARNING,"SimpleDataTypeConverter", "convertData", dae.getMessage(),dae);
        }
        return true;
    }

    /**
     * SOURCEDATATYPE is only logged; the result depends on the runtime type of the value and on
     * destDataType.
     */
    private Object convertValue(Object currentValue,String sourceDataType,String destDataType)
    {
    	Object [] param = {currentValue,sourceDataType, destDataType};
        logger.entering("SimpleDataTypeConverter", "convertValue",param);

        // A long[] is read as two 32-bit halves. For {5, 1}, the high word 1 shifted left by 32
        // gives 4294967296, and OR-ing in the low word 5 gives 4294967301. An array shorter than
        // two elements throws here, before the try.
        if(currentValue instanceof long[]) {
            long[] lArr = (long[])currentValue;
            // must be combination of 2 longs: low word at index 0, high word at index 1
            BigInteger tmp = new BigInteger(String.valueOf(lArr[1]));
            tmp = tmp.shiftLeft(32);
            tmp = tmp.or(new BigInteger(String.valueOf(lArr[0])));
            currentValue = tmp ;
        }

        try
        {
            // Numeric targets are parsed from the value's text unless the value already has that
            // type. A BigInteger 4294967301 becomes a Long, but parsing it as Integer throws
            // NumberFormatException. A null value fails for every named target, and any other
            // destDataType returns the value unchanged.
            if(destDataType.equals("String"))
            	return currentValue.toString();
            else if(destDataType.equals("Double"))
            	return (currentValue instanceof java.lang.Double)?currentValue:new java.lang.Double(""+currentValue);
            else if(destDataType.equals("Long"))
            	return (currentValue instanceof java.lang.Long)?currentValue:new java.lang.Long(""+currentValue);
            else if(destDataType.equals("Integer"))
            	return (currentValue instanceof java.lang.Integer)?currentValue:new java.lang.Integer(""+currentValue);
            return currentValue;
        }
        finally
        {
        	// The exit log shows the value after the long[] merge, not the converted result
        	// returned above.
        	logger.exiting("SimpleDataTypeConverter", "convertValue", currentValue );
        }
    }

    /**
     * Returns null rather than an empty list when the iterator has no elements; otherwise returns
     * an ArrayList in iteration order.
     */
    public static List getList(Iterator it)
    {
    	List retList = null;

    	while(it.hasNext())
    	{
    		if(retList == null)
    			retList = new ArrayList();
    		retList.add(it.next());
    	}

    	return retList;
    }
}
