/*
 * Stand-in for the persistence framework's PersonalityConfigurationUtil. A module's personality
 * configuration (a personality: a named group of tables led by a dominant table) is the rows of a
 * personality-configuration.xml file (Xml2DoConverter form) over the tables Personality and
 * PersonalityTable (meta-dd.xml), or, once stored, those rows read back from the database.
 */
package com.adventnet.persistence.personality;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

public class PersonalityConfigurationUtil {
    private PersonalityConfigurationUtil() {
    }

    /** The module's configuration: read from the file when a URL is given (rows marked with the module), else from the database. */
    public static DataObject initializePersonalityConfiguration(String moduleName, URL url) throws DataAccessException {
        if (url == null) {
            return DataAccess.get(Arrays.asList("Personality", "PersonalityTable"),
                    new Criteria(new Column("Personality", "MODULENAME"), moduleName, 0));
        }
        DataObject data;
        try {
            data = Xml2DoConverter.transform(url);
        } catch (Exception e) {
            throw new DataAccessException("cannot read " + url + ": " + e.getMessage(), e);
        }
        for (Iterator<?> it = data.getRows("Personality"); it.hasNext();) {
            Row r = (Row) it.next();
            if (r.get("MODULENAME") == null) {
                r.set("MODULENAME", moduleName);
            }
        }
        return data;
    }

    /** Deletes the module's stored personalities (their tables' rows go with them). */
    public static void removePersonalityConfiguration(String moduleName) throws DataAccessException {
        DataAccess.delete(new Criteria(new Column("Personality", "MODULENAME"), moduleName, 0));
    }
}
