/*
 * SAX error handler for severity XML parsing: errors and fatal errors are rethrown as a
 * SAXException whose message starts with the document location, so parsing stops, while warnings
 * are only logged and parsing continues.
 */
package com.adventnet.nms.severity.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SeverityDTDErrorHandler implements ErrorHandler
{
    private static Logger logger;
    static {
      logger = Logger.getLogger(SeverityDTDErrorHandler.class.getName());
    }

    public  void error(SAXParseException t) throws SAXException{
        String systemID =  t.getSystemId();
        if(systemID==null)  systemID="SystemId Unknown";
        String toString = systemID+";"+" Line "+t.getLineNumber()+";"+" Column "+t.getColumnNumber()+";"+" ";
        throw new SAXException(toString+System.getProperty("line.separator")+t.getMessage());
    }

    public  void fatalError(SAXParseException t) throws SAXException{
         String systemID =  t.getSystemId();
        if(systemID==null)  systemID="SystemId Unknown";
        String toString = systemID+";"+" Line "+t.getLineNumber()+";"+" Column "+t.getColumnNumber()+";"+" ";
        throw new SAXException(toString+System.getProperty("line.separator")+t.getMessage());
     }

    public  void warning(SAXParseException t) throws SAXException{
        String systemID =  t.getSystemId();
        if(systemID==null)  systemID="SystemId Unknown";
        // Logs two WARNING records, the location and then the message, and does not throw.
        logger.log(
                     Level.WARNING,
                     "{0}; Line {1}; Column {2}; ",
                     new Object[]{
                                  systemID, 
                                  new Integer(t.getLineNumber()),
                                  new Integer(t.getColumnNumber())
                                 }
                  );

        logger.log( Level.WARNING, "Parser warning: {0}", t.getMessage() );
    }
}
