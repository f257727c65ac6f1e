package com.adventnet.sd.pm.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the Linux patch data files (everything <code>Xml2DoConverter</code> does not route to the
 * desktop bulletin parser). These files carry the rows in the persistence data form: one element
 * per row, named after its table (Patch, LinuxPatch, AffectedProduct, LinuxExtPackage, ...).
 */
class LinuxXmlParser
{
	LinuxXmlParser()
	{
	}

	DataObject transform(String fileName) throws SAXException, IOException, DataAccessException
	{
		URL url = LinuxXmlParser.class.getClassLoader().getResource(fileName);
		if(url == null)
		{
			url = new java.io.File(fileName).toURI().toURL();
		}
		return transform(url);
	}

	DataObject transform(InputSource input) throws SAXException, IOException, DataAccessException
	{
		return Xml2DoConverter.transform(input);
	}

	DataObject transform(URL url) throws SAXException, IOException, DataAccessException
	{
		return Xml2DoConverter.transform(url);
	}
}
