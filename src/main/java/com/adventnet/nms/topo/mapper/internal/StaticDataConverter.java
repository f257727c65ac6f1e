/*
 * Fills empty columns of the resource's DataObject with fixed values, driven by
 * StaticDataConversion rows found by the converter row's CONVERSIONID. For each configuration row,
 * every row of MAPPEDTABLE whose MAPPEDCOLUMN is null receives STATICVALUE. prop and relRow are
 * only logged. True is returned even when an exception is caught and logged.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticDataConverter implements DataTypeConverter
{

    private static Logger logger = Logger.getLogger(StaticDataConverter.class.getName());

    /**
     * Entry point from the dataTypeConverterClassName.
     */
    public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow)
    {
        Object [] param = {prop,relRow,converterRow};
        logger.entering("StaticDataConverter", "convertData",param);

        try
        {
            String recordid = (String)converterRow.get("CONVERSIONID");

            String dcTable = "StaticDataConversion";
            Table ent = new Table(dcTable);
            SelectQuery selectquery = new SelectQueryImpl(ent);
            Column selectAtt = new Column(dcTable,"*");
            selectquery.addSelectColumn(selectAtt);

            Criteria ct =
                    new Criteria( new Column(dcTable,"CONVERSIONID"),recordid,0 );
            selectquery.setCriteria(ct);

            DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);
            List dcList = (List)getList(convDO.getRows(dcTable));
            // getList returns null when there are no conversion rows
            for( int i = 0 ; dcList != null && i < dcList.size() ; i++ )
            {
            	Row staticDCRow = (Row)dcList.get(i);

                // set the static value on the mapped table's rows
                String mapTable = (String)staticDCRow.get("MAPPEDTABLE");
                String mapColumn = (String)staticDCRow.get("MAPPEDCOLUMN");

                // All rows of the mapped table are visited with no RESOURCEID filter, so the rows
                // of every resource held in this DataObject are filled.
                Iterator list = resourceDO.getRows(mapTable);
                while( list.hasNext() )
                {
                    Row depRow  = (Row)list.next();
                    Object currentValue = depRow.get(mapColumn);

                    // Existing non-null values are never overwritten, so when two configuration
                    // rows target the same column, the first one's value wins.
                    if( currentValue == null )
                    {
                        // case where the static value in the dataTypeConversion
                        // is used to set the value
                        depRow.set(mapColumn,staticDCRow.get("STATICVALUE"));
                    }
                    // updateRow runs for every visited row, including rows left unchanged.
                    resourceDO.updateRow(depRow);
                }

            }

            return true;
        }
        catch(Exception dae)
        {
        	logger.logp(Level.WARNING,"StaticDataConverter", "convertData", dae.getMessage(),dae);
        }
        return true;
    }

    /**
     * For a String target the text gets a fixed suffix appended, and any other target returns the
     * value as it came in. A null value with a String target throws NullPointerException.
     */
    private Object convertValue(Object currentValue,String sourceDataType,String destDataType)
    {
    	Object [] param = {currentValue,sourceDataType,destDataType};
        logger.entering("StaticDataConverter", "convertValue",param);

        try
        {
            if(destDataType.equals("String"))
            	return currentValue.toString()+"--test";
            return currentValue;
        }
        finally
        {
        	logger.exiting("StaticDataConverter", "convertValue", currentValue );
        }
    }

    /**
     * Gives an ArrayList in iteration order, created only when the first element arrives.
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
