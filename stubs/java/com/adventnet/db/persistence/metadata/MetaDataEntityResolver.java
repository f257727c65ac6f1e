/*
 * Stand-in for the persistence framework's MetaDataEntityResolver: the schema files carry no DTD,
 * so an external entity a file names resolves to an empty document instead of a network fetch.
 */
package com.adventnet.db.persistence.metadata;

import java.io.StringReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MetaDataEntityResolver implements EntityResolver {
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
