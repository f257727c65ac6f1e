package com.adventnet.sd.pm.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {
	private static Logger logger = Logger
			.getLogger((XmlUtil.xmlUtilClass == null ? (XmlUtil.xmlUtilClass = classForName("com.adventnet.sd.pm.xml.XmlUtil"))
					: XmlUtil.xmlUtilClass).getName());

	/**
	 * Create a new <code>Document</code> instance. If the creation of new
	 * <code>Document</code> is unsuccessful, this method will return null.
	 * 
	 * @return the <code>Document</code> instance
	 */
	public static Document createNewDocument() {
		// Returns null if no builder can be configured, so callers must check before use.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.newDocument();

			return doc;
		} catch (FactoryConfigurationError err) {
			logger.log(Level.INFO, "Unable to create new Document.", err);
		} catch (ParserConfigurationException exp) {
			logger.log(Level.INFO, "Unable to create new Document.", exp);
		}
		return null;
	}

	/**
	 * Parse ths xml file and create a <code>Document</code> instance. If
	 * there is any exception in parsing, this method will return null.
	 * ignoreComment will be set as <code>true</code>.
	 * 
	 * @param xmlFileStream the InputStream of the xml to be parsed.
	 * @return the <code>Document</code> instance.
	 */
	public static Document parseAndCreateDocument(InputStream xmlFileStream) {
		return parseAndCreateDocument(xmlFileStream, true);
	}

	/**
	 * Parse ths xml file and create a <code>Document</code> instance. If
	 * there is any exception in parsing, this method will return null.
	 * 
	 * @param xmlFileStream the InputStream of the xml to be parsed.
	 * @param ignoreComment if set <code>true</code>, will ignore comments in
	 *            the document.
	 * @return the <code>Document</code> instance.
	 */
	public static Document parseAndCreateDocument(InputStream xmlFileStream,
			boolean ignoreComment) {
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			docBuilderFactory.setIgnoringComments(ignoreComment);
			// external entities are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			Document doc = docBuilder.parse(xmlFileStream);

			return doc;

		} catch (FactoryConfigurationError err) {
			logger.log(Level.INFO, "Unable to parse and create Document.", err);
		} catch (ParserConfigurationException exp) {
			logger.log(Level.INFO, "Unable to parse and create Document.", exp);
		} catch (SAXException exp) {
			logger.log(Level.INFO, "Unable to parse and create Document.", exp);
		} catch (Exception exp) {
			// setFeature throws ParserConfigurationException on a parser lacking either entity
			// feature. Parse failures and IOExceptions also end in a null return, logged at INFO,
			// never thrown.
			logger.log(Level.INFO, "Unable to parse and create Document.", exp);
		}
		return null;
	}

	/**
	 * The string is handed to DocumentBuilder.parse as a URI, not a file path; failures return
	 * null after logging.
	 */
	public static Document parseAndCreateDocument(String xmlFile) {
		logger.log(Level.INFO, "parseAndCreateDocument for " + xmlFile
				+ " called.");
		return parseAndCreateDocument(xmlFile, true);
	}

	public static Document parseAndCreateDocument(String xmlFile,
			boolean ignoreComment) {
		logger.log(Level.SEVERE, "parseAndCreateDocument for " + xmlFile
				+ " with ignoreComment as " + ignoreComment + " called.");
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			docBuilderFactory.setIgnoringComments(ignoreComment);
			// external entities are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			Document doc = docBuilder.parse(xmlFile);

			return doc;

		} catch (FactoryConfigurationError err) {
			logger.log(Level.SEVERE, "Unable to parse and create Document.",
					err);
		} catch (ParserConfigurationException exp) {
			logger.log(Level.SEVERE, "Unable to parse and create Document.",
					exp);
		} catch (SAXException exp) {
			logger.log(Level.SEVERE, "Unable to parse and create Document.",
					exp);
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Unable to parse and create Document.",
					exp);
		}
		return null;
	}

	/**
	 * Parse the xml file and create a <code>Document</code> instance. ignoreComment
	 * will be set as false by default. If there is any exception in parsing,
	 * this method will throw it through.
	 * 
	 * @param xmlFile the File with xml to be parsed.
	 * @return the <code>Document</code> instance.
	 */
	public static Document parseAndCreateDocument(File xmlFile)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		docBuilderFactory.setIgnoringElementContentWhitespace(true);
		docBuilderFactory.setIgnoringComments(false);
		// external entities are not resolved
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(xmlFile);

		return doc;
	}

	/**
	 * Unlike parseAndCreateDocument(String), the name here is a file path. A null document writes
	 * nothing.
	 */
	public static void writeToXML(Document doc, String fileName) {
		writeToXML(doc, fileName, null, null);
	}

	public static void writeToXML(Document doc, String fileName,
			String publicID, String systemID) {
		File f = new File(fileName);
		writeToXML(doc, f, publicID, systemID);
	}

	/**
	 * Recursively removes text children that are empty after trim(). CDATA sections and comments
	 * are kept.
	 */
	public static void deleteBlankNodes(Element ele) {
		if (ele.hasChildNodes()) {
			NodeList nodeList = ele.getChildNodes();
			// Walks backwards because the NodeList is live. Removing item i then shifts only nodes
			// that have already been visited.
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.TEXT_NODE) {
					if (node.getNodeValue().trim().equals("")) {
						ele.removeChild(node);
					}
				} else {
					if (node.hasChildNodes()) {
						Element elt = (Element) node;
						deleteBlankNodes(elt);
					}
				}
			}
		}
	}

	/**
	 * Writes the document to the given file, keeping its doctype. Unlike
	 * writeToXML, transformer errors are thrown to the caller.
	 */
	public static void writeXML(Document doc, File file)
			throws TransformerConfigurationException, TransformerException {
		// A null document returns without writing or throwing.
		if (doc == null) {
			return;
		}
		TransformerFactory tfac = TransformerFactory.newInstance();
		Transformer tf = tfac.newTransformer();
		tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");

		DOMSource doms = new DOMSource(doc);
		StreamResult stream = new StreamResult(file);

		if (doc.getDoctype() != null && doc.getDoctype().getPublicId() != null) {
			tf.setOutputProperty("doctype-public", doc.getDoctype()
					.getPublicId());
		}
		if (doc.getDoctype() != null && doc.getDoctype().getSystemId() != null) {
			tf.setOutputProperty("doctype-system", doc.getDoctype()
					.getSystemId());
		}

		tf.setOutputProperty("encoding", "UTF-8");
		tf.setOutputProperty("indent", "yes");
		// INDENT only switches indentation on. The three-space width comes from this
		// processor-specific property in the Apache xslt namespace.
		tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
		tf.transform(doms, stream);
	}

	public static void writeToXML(Document doc, File f) {
		writeToXML(doc, f, null, null);
	}

	public static void writeToXML(Document doc, File f, String publicID,
			String systemID) {
		try {
			if (doc == null) {
				return;
			}
			TransformerFactory tfac = TransformerFactory.newInstance();
			Transformer tf = tfac.newTransformer();
			tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");

			DOMSource doms = new DOMSource(doc);
			StreamResult stream = new StreamResult(f);

			// An explicit publicID overrides the document's own doctype. Null falls back to the
			// doctype, and if there is none, no doctype-public is written.
			if (publicID != null) {
				tf.setOutputProperty("doctype-public", publicID);
			} else if (doc.getDoctype() != null
					&& doc.getDoctype().getPublicId() != null) {
				tf.setOutputProperty("doctype-public", doc.getDoctype()
						.getPublicId());
			}

			if (systemID != null) {
				tf.setOutputProperty("doctype-system", systemID);
			} else if (doc.getDoctype() != null
					&& doc.getDoctype().getSystemId() != null) {
				tf.setOutputProperty("doctype-system", doc.getDoctype()
						.getSystemId());
			}
			tf.setOutputProperty("encoding", "UTF-8");
			tf.setOutputProperty("indent", "yes");
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
					"3");
			tf.transform(doms, stream);
		} catch (Exception e) {
			// Transformer and I/O errors are only printed. The caller gets no exception and cannot
			// tell that the write failed.
			e.printStackTrace();
		}
	}

	public static void writeToXML(Element root, File f) {
		writeToXML(root, f, null, null);
	}

	/**
	 * Serialises just this element's subtree. No doctype is taken from the owner document, so only
	 * explicitly passed IDs are written.
	 */
	public static void writeToXML(Element root, File f, String publicID,
			String systemID) {
		try {
			if (root == null) {
				return;
			}
			TransformerFactory tfac = TransformerFactory.newInstance();
			Transformer tf = tfac.newTransformer();
			tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");

			DOMSource doms = new DOMSource(root);
			StreamResult stream = new StreamResult(f);

			if (publicID != null) {
				tf.setOutputProperty("doctype-public", publicID);
			}
			if (systemID != null) {
				tf.setOutputProperty("doctype-system", systemID);
			}
			tf.setOutputProperty("encoding", "UTF-8");
			tf.setOutputProperty("indent", "yes");
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
					"3");
			tf.transform(doms, stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds an Element with its name as the given nodeName.
	 * 
	 * @param el Element whose child elements we have to look for
	 * @param nodeName Element name to be found.
	 * @return Element with its name as the given nodeName, else null.
	 */
	public static Element getFirstChildByName(Element el, String nodeName) {
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elF = (Element) (nl.item(i));
				if (elF.getNodeName().equals(nodeName)) {
					return elF;
				}
			}
		}
		return null;
	}

	/**
	 * Finds a child Element whose "name" or "NAME" attribute equals the given
	 * value.
	 * 
	 * @param parEl Element whose child elements we have to look for
	 * @param nameVal attribute value to be found.
	 * @return the matching child Element, else null.
	 */
	public static Element getElementMatchingName(Element parEl, String nameVal) {
		NodeList nl = parEl.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) (nl.item(i));
				// getAttribute returns an empty string, never null, for a missing attribute, so
				// equals needs no null check here. A null nameVal never matches.
				if (el.getAttribute("name").equals(nameVal)
						|| el.getAttribute("NAME").equals(nameVal)) {
					return el;
				}
			}
		}
		return null;
	}

	public static void setAttribute(String name, String value, Element ele) {
		setAttribute(name, value, ele, null);
	}

	/**
	 * A null name does nothing. A null value writes defaultValue if one is given; otherwise any
	 * existing attribute is left as it was, not removed.
	 */
	public static void setAttribute(String name, String value, Element ele,
			String defaultValue) {
		if (name == null) {
			return;
		}

		if (value == null) {
			if (defaultValue != null) {
				ele.setAttribute(name, defaultValue);
			}
			return;
		}

		ele.setAttribute(name, value);

	}

	/**
	 * Method to be used for adding new elements to the Document.
	 */
	public static void addElementNode(Document document, Element element,
			String nodeName, String value) {
		if (element == null) {
			return;
		}
		try {
			Element childElement = document.createElement(nodeName);
			// The text node starts out holding nodeName; setNodeValue then replaces it, so the
			// child's text is value.
			Node elementText = document.createTextNode(nodeName);
			elementText.setNodeValue(value);
			childElement.appendChild(elementText);
			// Attached last, so an exception in any earlier step leaves element without a partial
			// child.
			element.appendChild(childElement);
		} catch (Exception domex) {
			domex.printStackTrace();
		}
	}

	/**
	 * Sets the attribute on the given element and adds a child element with
	 * the given text to it.
	 */
	public static void addElementNodeAndAttr(Document document, Element element,
			String attrName, String attrValue, String nodeName, String value) {
		if (element == null) {
			return;
		}
		try {
			// The attribute is set first and stays even if the child is not added, since
			// addElementNode catches its own errors.
			setAttribute(attrName, attrValue, element);
			addElementNode(document, element, nodeName, value);
		} catch (Exception domex) {
			domex.printStackTrace();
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

	static Class xmlUtilClass;
}
