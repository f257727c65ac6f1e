/*
 * Stand-in for the configuration-record service's ConfigurationPopulator: stores a configuration
 * data file (given by URL) for a segment its own way.
 */
package com.adventnet.cis.xml;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import java.net.URL;

public interface ConfigurationPopulator {
    void populate(SegmentationParameters segmentation, URL url) throws ConfigurationPopulationException;
}
