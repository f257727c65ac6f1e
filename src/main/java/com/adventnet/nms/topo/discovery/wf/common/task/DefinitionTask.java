/*
 * Runs as one step on the element discovery context held in the ObjectStore. It reads the context
 * and its discovered DataObject, adds the personality's missing tables and sets the display type,
 * then copies discovered properties into matching columns, and stores the context back under the
 * same key. The template tables are added before the properties are copied, so properties can also
 * land in them. Data-access failures surface as TopoException.
 */
package com.adventnet.nms.topo.discovery.wf.common.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Fills the definition of an identified network element from its type record: the resource
 * takes the type record's personality (the tables of the personality's template that the
 * discovered object lacks are added for the same resource) and its display type, and each
 * discovered property whose name is a column of one of the discovered rows is set there.
 */
public class DefinitionTask
{
    private static Logger logger = Logger.getLogger(DefinitionTask.class.getName());

    public static void executeTask(ObjectStore store, Row typeRecordConf, boolean applyProperties) throws TopoException
    {
        // The context must already be in the store; without it the logging line below throws a
        // NullPointerException.
        NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
        logger.entering("DefinitionTask", "executeTask", new Object[] {typeRecordConf, neCtxt.getRemoteHost()});
        try
        {
            DataObject dao = neCtxt.getDiscoveredDO();
            String personality = neCtxt.getCurrentPersonality();
            Row resources = dao.getFirstRow("Resources");
            // The template and display type are applied only when both a personality and a
            // Resources row exist; otherwise the object is left unchanged here.
            if (personality != null && resources != null)
            {
                DataObject template = ModelingUtil.getDefaultDataObject(personality);
                List tables = template.getTableNames();
                for (int i = 0; i < tables.size(); i++)
                {
                    String table = (String) tables.get(i);
                    // Only tables the element lacks are copied; tables it already has keep their
                    // rows.
                    if (!dao.containsTable(table))
                    {
                        // Only the template's first row of each table is copied, and it is tied to
                        // the element through RESOURCEID.
                        Row row = template.getFirstRow(table);
                        row.set("RESOURCEID", resources.get("RESOURCEID"));
                        dao.addRow(row);
                    }
                }
                resources.set("DISPLAYTYPE", personality);
                dao.updateRow(resources);
            }
            HashMap prop = neCtxt.getCurrentDiscoveredProperties();
            if (applyProperties && prop != null)
            {
                // The table list is read after the template step, so it includes the tables just
                // added.
                List tables = dao.getTableNames();
                for (Iterator it = prop.keySet().iterator(); it.hasNext();)
                {
                    Object name = it.next();
                    for (int i = 0; i < tables.size(); i++)
                    {
                        String table = (String) tables.get(i);
                        Row row = dao.getFirstRow(table);
                        // Only String names are used, and primary-key columns are never
                        // overwritten. Only the first row of each table is changed, and a name
                        // that is a column in several tables is set in each of them.
                        if (row != null && name instanceof String && row.getColumns().contains(name)
                                && !row.getPKColumns().contains(name))
                        {
                            row.set((String) name, prop.get(name));
                            dao.updateRow(row);
                        }
                    }
                }
            }
            neCtxt.setDiscoveredDO(dao);
            // The context is stored back so that later steps read the updated object.
            store.addObject("NetworkElementDiscoveryContext", neCtxt);
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        finally
        {
            // The exit is logged on success and on failure alike.
            logger.exiting("DefinitionTask", "executeTask");
        }
    }
}
