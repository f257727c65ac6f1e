/*
 * Stand-in for the persistence framework's MetaDataErrorHandler: the configuration files have no
 * grammar, so validity errors are logged and only malformed XML stops the parse.
 */
package com.adventnet.db.persistence.metadata;

import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class MetaDataErrorHandler implements ErrorHandler {
    private static final Logger LOG = Logger.getLogger(MetaDataErrorHandler.class.getName());

    public void warning(SAXParseException e) {
        LOG.log(Level.FINE, e.getMessage());
    }

    public void error(SAXParseException e) {
        LOG.log(Level.FINE, e.getMessage());
    }

    public void fatalError(SAXParseException e) throws SAXParseException {
        throw e;
    }
}
