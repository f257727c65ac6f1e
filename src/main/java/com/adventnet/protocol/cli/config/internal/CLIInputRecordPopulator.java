/*
 * Reads a CLI configuration document from a URL into a persistence DataObject and passes it,
 * together with the segmentation parameters, to a CLIConfigurationFactory that the constructor
 * creates once. Each populate call converts and forwards one URL.
 */
package com.adventnet.protocol.cli.config.internal;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.cis.xml.ConfigurationPopulator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class CLIInputRecordPopulator implements ConfigurationPopulator {

  CLIConfigurationFactory cFactory=null;
  private transient Logger logger;
     private transient LogManager logMgr = LogManager.getLogManager();
  public CLIInputRecordPopulator() {
      logger=logMgr.getLogger("CLIOUT");
      // Falls back to the logger named "default" when no logger named CLIOUT is registered with
      // the log manager.
      if(logger==null) logger= Logger.getLogger("default");
      try
      {
       cFactory=new CLIConfigurationFactory();
      }
      catch(Exception e){}
  }

  public void populate(SegmentationParameters segParams, URL url) throws ConfigurationPopulationException {
    logger.log(Level.FINER,"populate called with url ##:{0}",url);
    DataObject dObj = null;
    // Any conversion failure is rethrown as ConfigurationPopulationException carrying the cause's
    // text, so callers handle one exception type.
    try {
      dObj = Xml2DoConverter.transform(url);
    }
    catch (Exception e) {
      throw new ConfigurationPopulationException("Unable to Create DO from " + url +
                                                  ". Exception: " + e);
    }

    // A conversion that returns null without throwing is reported the same way, so the factory is
    // never handed a null DataObject.
    if (dObj == null) {
      throw new ConfigurationPopulationException("Unable to Create DO from " + url);
    }
    cFactory.updateCLIXMLInputDataDO(dObj,segParams);
  }

}
