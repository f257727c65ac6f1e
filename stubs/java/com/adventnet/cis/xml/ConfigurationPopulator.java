/* Stand-in for the configuration-record framework's ConfigurationPopulator: loads a seed configuration file into records. */
package com.adventnet.cis.xml;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import java.net.URL;

public interface ConfigurationPopulator {
    void populate(SegmentationParameters segmentation, URL url) throws ConfigurationPopulationException;
}
