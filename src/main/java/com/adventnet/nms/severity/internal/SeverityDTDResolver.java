/*
 * Supplies the severity configuration DTD from the class path instead of fetching it through its
 * system identifier. The constructor maps one public identifier to a class-path resource, and
 * resolveEntity looks that identifier up and wraps the resource in a buffered InputSource.
 */
package com.adventnet.nms.severity.internal;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SeverityDTDResolver implements EntityResolver
{
        private Properties dtdMappings = new Properties();
        private static Logger logger;
        static {
          logger = Logger.getLogger(SeverityDTDResolver.class.getName());
        }

        public SeverityDTDResolver()
        {
                logger.log( Level.FINEST, "Constructor called." );
                // This is the only mapping; any other DTD needs its own entry here.
                dtdMappings.setProperty("-//AdventNet , Inc.//DTD Severity framework 1.0//EN","conf/SeverityInfo.dtd");
        }
        public InputSource resolveEntity(String publicID,String systemID) throws SAXException,IOException
        {
                logger.log( Level.FINEST, "To start resolving the DTD." );
                // Only the public identifier selects the resource; the systemID argument is not
                // consulted.
                InputStream is = this.getClass().getClassLoader().getResourceAsStream((String)dtdMappings.get(publicID));
                BufferedInputStream br = new BufferedInputStream(is);
                InputSource source = new InputSource(br);
                return source;

        }

}
