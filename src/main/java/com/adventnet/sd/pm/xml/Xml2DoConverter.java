/*
 * Sends XML-to-DataObject conversion to one of two parsers, with a new instance for each call. The
 * String and URL overloads pick XmlParser when the text ends in "mssecure.xml" or "msproduct.xml",
 * and LinuxXmlParser otherwise. The InputSource overload chooses by its platform argument instead.
 */
package com.adventnet.sd.pm.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Xml2DoConverter {
	private static Logger logger = Logger
			.getLogger((Xml2DoConverter.xml2DoConverterClass == null ? (Xml2DoConverter.xml2DoConverterClass = classForName("com.adventnet.sd.pm.xml.Xml2DoConverter"))
					: Xml2DoConverter.xml2DoConverterClass).getName());

	public static DataObject transform(String xmlFileName) throws SAXException,
			java.io.IOException, DataAccessException {

		// The suffix match is case-sensitive: "conf/mssecure.xml" goes to XmlParser, while
		// "conf/patches.xml" and "conf/MSSECURE.XML" go to LinuxXmlParser.
		if (!(xmlFileName.toString().endsWith("mssecure.xml") || xmlFileName
				.toString().endsWith("msproduct.xml"))) {
			logger.log(Level.INFO, "Calling linux parser");
			return new LinuxXmlParser().transform(xmlFileName);
		} else {
			logger.log(Level.INFO, "Calling mssecure parser");
			return new XmlParser().transform(xmlFileName);
		}
	}

	public static DataObject transform(InputSource xmlSource, String platform) throws SAXException,
					java.io.IOException, DataAccessException {
		// Only the exact string "Windows" selects XmlParser; null or "windows" falls through to
		// LinuxXmlParser.
		if ("Windows".equals(platform)) {
		    logger.log(Level.INFO, "Calling mssecure parser");
			return new XmlParser().transform(xmlSource);
		}
		logger.log(Level.INFO, "Calling linux parser");
		return new LinuxXmlParser().transform(xmlSource);
	}

	public static DataObject transform(java.net.URL url) throws SAXException,
			java.io.IOException, DataAccessException {

		// toString includes any query or fragment, so ".../mssecure.xml?v=2" goes to
		// LinuxXmlParser.
		if (!(url.toString().endsWith("mssecure.xml") || url.toString()
				.endsWith("msproduct.xml"))) {
			logger.log(Level.INFO, "Calling linux parser");
			return new LinuxXmlParser().transform(url);
		} else {
			logger.log(Level.INFO, "Calling mssecure parser");
			return new XmlParser().transform(url);
		}
	}

	/**
	 * Loads the class with the given name, rethrowing a missing class as
	 * <code>NoClassDefFoundError</code>.
	 * 
	 * @param param the fully qualified name of the desired class.
	 * @return the <code>Class</code> object for the class with the specified
	 *         name.
	 */
	static Class classForName(String param) {
		try {
			return Class.forName(param);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Cached Class used to name the logger; it is filled during static initialisation.
	 */
	static Class xml2DoConverterClass;
}
