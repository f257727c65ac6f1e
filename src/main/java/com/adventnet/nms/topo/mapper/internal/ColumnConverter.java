/*
 * Copies values from a resource's property map onto rows of other tables in the resource's
 * DataObject, driven by ColumnConversion rows found by the converter row's CONVERSIONID. For each
 * configuration row it takes a value from prop, either directly or from a child Row stored in
 * prop. When that value is null it falls back to a second property. It then writes the value into
 * MAPPEDCOLUMN of each MAPPEDTABLE row whose RESOURCEID matches relRow's. True is returned whether
 * or not an exception occurred; failures are only logged.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ColumnConverter implements DataTypeConverter
{

    private static Logger logger = Logger.getLogger(ColumnConverter.class.getName());

    /**
     * Entry point from the dataTypeConverterClassName.
     */
    public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow)
    {
        Object [] param = {prop,relRow,converterRow,resourceDO};
        logger.entering("ColumnConverter", "convertData",param);

        try
        {
            String recordid = (String)converterRow.get("CONVERSIONID");
            SelectQuery selectquery = new SelectQueryImpl(new Table("ColumnConversion"));
		    selectquery.addSelectColumn(new Column("ColumnConversion","*"));

            Criteria ct =
                    new Criteria( new Column("ColumnConversion","CONVERSIONID"),recordid,0 );
            selectquery.setCriteria(ct);
				
            DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);
            logger.log(Level.FINER,"convDO is {0}",convDO);
            Iterator tempIt = convDO.getRows("ColumnConversion");
            while(tempIt.hasNext())
            {
            	Row staticDCRow = (Row)tempIt.next();
                Object rowName = staticDCRow.get("ROWNAME");
                Object currValue = null;
                String columnName = (String)staticDCRow.get("COLUMNNAME");
                // With no ROWNAME the value is a top-level property. Otherwise prop[ROWNAME] must
                // be a Row, and a missing row, or a row without COLUMNNAME, skips this
                // configuration entry.
                if(rowName == null) {
                	currValue = prop.get(columnName);
                }
                else {
                	Row currRow = (Row)prop.get(rowName);
                	logger.log(Level.FINER,"CurrentConfiguration is {0} for rowName {1} columnName {2}",
                			   new Object[] {currRow,rowName,columnName});
                	if(currRow == null)
                		continue;
                	if(!currRow.getColumns().contains(columnName)) {
                		logger.log(Level.FINER,"columnName not found");
                		continue;
                	}
                	currValue = currRow.get(columnName);//get Property from the child row
                }
                logger.log(Level.FINER,"staticDCRow {0} currValue {1}",new Object[] {staticDCRow, currValue});
                // The OTHERCOLUMNNAME fallback reads prop directly, even when the first lookup
                // went through a child row. If both lookups give null, nothing is written for this
                // entry.
                if(currValue == null) {
                	Object colName = staticDCRow.get("OTHERCOLUMNNAME");
                	if(colName == null)
                		continue;
                	else {
                		currValue = prop.get(colName);
                		if(currValue == null)
                			continue;
                	}	
                }	

                // set the value on the mapped table's rows of this resource
                String mapTable = (String)staticDCRow.get("MAPPEDTABLE");
                String mapColumn = (String)staticDCRow.get("MAPPEDCOLUMN");

                ct = new Criteria( new Column(mapTable,"RESOURCEID"),(relRow.get("RESOURCEID")),0) ;

                // NULLCHECK must be present, since a null fails the Boolean unboxing and ends the
                // whole conversion in the catch below.
                boolean nullCheck = ((Boolean)staticDCRow.get("NULLCHECK")).booleanValue();
                String nullValue = (String)staticDCRow.get("NULLVALUE");

                Iterator list = resourceDO.getRows(mapTable,ct);
                while( list.hasNext() )
                {
                    Row depRow  = (Row)list.next();
                    // With NULLCHECK set, a non-null existing value is overwritten only when it
                    // equals NULLVALUE. For example, with NULLVALUE "0" an existing "0" or null is
                    // replaced while "5" is kept. With no NULLVALUE, every non-null value is kept.
                    if(nullCheck == true && depRow.get(mapColumn) != null) {
                    	if(nullValue == null)
                    		continue;
                   		if(!(depRow.get(mapColumn)).equals(nullValue))
                    		continue;
                    }	
                    depRow.set(mapColumn,currValue);
                    resourceDO.updateRow(depRow);
                }

            }

            return true;
        }
        catch(Exception dae)
        {
            logger.logp(Level.WARNING,"ColumnConverter", "convertData", dae.getMessage(),dae);
        }
        return true;
    }
}
