/*
 * Turns list-valued properties of a resource into rows of other tables in the resource's
 * DataObject, driven by ListConversion rows found by the converter row's CONVERSIONID. Each
 * configuration row names the property in prop and the target table and column. Each list element
 * becomes a row carrying that value and relRow's RESOURCEID. True is returned whether or not an
 * exception occurred; failures are only logged.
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ListConverter implements DataTypeConverter
{

    private static Logger logger = Logger.getLogger(ListConverter.class.getName());

    /**
     * Entry point from the dataTypeConverterClassName.
     */
    public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow)
    {
        Object [] param = {prop,relRow,converterRow,resourceDO};
        logger.entering("ListConverter", "convertData",param);

        try
        {
            String recordid = (String)converterRow.get("CONVERSIONID");
            SelectQuery selectquery = new SelectQueryImpl(new Table("ListConversion"));
		    selectquery.addSelectColumn(new Column("ListConversion","*"));

            Criteria ct =
                    new Criteria( new Column("ListConversion","CONVERSIONID"),recordid,0 );
            selectquery.setCriteria(ct);

            DataObject convDO = MapperUtil.getConfigurationRecord(selectquery);
            logger.log(Level.FINER,"convDO is {0}",convDO);
            
            Iterator tempIt = convDO.getRows("ListConversion");
            while(tempIt.hasNext())
            {
            	Row staticDCRow = (Row)tempIt.next();

                String columnName = (String)staticDCRow.get("COLUMNNAME");
                // The property must be a List. A missing one skips this entry, while any other
                // type throws ClassCastException, which the catch logs and which stops all
                // remaining entries.
                List currList = (List)prop.get(columnName);

                if(currList == null)
                	continue;

                logger.log(Level.FINER,"CurrentList is {0}",currList);

                // add each listed value as a row of the mapped table for this resource
                String mapTable = (String)staticDCRow.get("MAPPEDTABLE");
                String mapColumn = (String)staticDCRow.get("MAPPEDCOLUMN");

                // An empty list adds nothing, and elements are handled in list order.
                for(int i=0;i<currList.size();i++)
                {
                	Object currValue = currList.get(i);
                	// The lookup matches both RESOURCEID and the value, so an element already
                	// present in resourceDO for this resource is not added a second time.
                	Criteria resCt = new Criteria( new Column(mapTable,"RESOURCEID"),(relRow.get("RESOURCEID")),0) ;
                	resCt = resCt.and( new Criteria( new Column(mapTable,mapColumn),currValue,0) );
                	Iterator checkIt = resourceDO.getRows(mapTable,resCt);
                	if(!checkIt.hasNext()) {//Add the row only if it is not present
                		// The new row sets only the mapped column and RESOURCEID; any other
                		// columns of the mapped table are left unset.
                		Row newRow  = new Row(mapTable);
                		newRow.set(mapColumn,currValue);
                		newRow.set("RESOURCEID",(relRow.get("RESOURCEID")));
                		logger.log(Level.FINER,"Adding ResourceConnection row {0} relRow {1}",new Object[] {newRow, relRow});
						resourceDO.addRow(newRow);
                	}	
                }
            }

            return true;
        }
        catch(Exception dae)
        {
            logger.logp(Level.WARNING,"ListConverter", "convertData", dae.getMessage(),dae);
        }
        return true;
    }
}
