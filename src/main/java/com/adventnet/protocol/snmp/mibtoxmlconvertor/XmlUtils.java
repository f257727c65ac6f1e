package com.adventnet.protocol.snmp.mibtoxmlconvertor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for reading, caching, writing and searching the XML form of MIB modules. Parsed
 * file documents are cached per URL and shared by all callers.
 */
public class XmlUtils {

  /**
   * Static initialisers run in the order they appear, so the helpers called from these lines must
   * not use parsedXmls, which is still null while they run.
   */
  private static String xmlEncoding = getXmlEncoding();

  private static DocumentBuilderFactory docBuilderFactory;

  private static DocumentBuilder docBuilder;

  private static Document defaultDoc;

  public static URL rootURL = getRootURL();

  public static final String USER_DIRECTORY = getUserDir();

  private static Hashtable parsedXmls = new Hashtable(17);

  /**
   * Creates <code>Document</code>. This is a wrapper around
   * <code>javax.xml.parsers.DocumentBuilder.newDocument()</code> method; the
   * underlying builder factory is created only once.
   *
   * @return <code>Document</code>
   */
  public static Document createDocument() {

    // The builder is built once and then reused by every later call.
    initializeDocFactory();

    return docBuilder.newDocument();
  } // createDocument()

  /**
   * Creates <code>Element</code>.
   *
   * @param tagName <code>String</code>
   */
  public static Element createElement(String tagName) {

    // All elements made here belong to one shared document. They must be imported or adopted
    // before they are appended into any other Document, or DOM raises WRONG_DOCUMENT_ERR.
    if (defaultDoc == null) {
      defaultDoc = createDocument();
    }

    return defaultDoc.createElement(tagName);
  } // createElement()

  /**
   * Reads the XML document from the specified file.
   *
   * @param fileNameArg <code>String</code> the name of the file to be read.
   * @return <code>org.w3c.dom.Document</code> the XML document object from
   *         the specified file.
   * @exception IOException
   * @exception SAXException
   */
  public static Document readFromFile(String fileNameArg) throws IOException,
                                                                 SAXException {

    return readFromURL(new File(fileNameArg).toURL());
  } // readFromFile()

  /**
   * Reads the XML document from the specified URL.
   *
   * @param urlArg <code>URL</code> the URL from which the XML has to be
   *            read.
   * @return <code>org.w3c.dom.Document</code> the XML document object from
   *         the specified URL.
   * @exception IOException
   * @exception SAXException
   */
  public static Document readFromURL(URL urlArg) throws IOException,
                                                        SAXException {

    // This uses the shared builder and bypasses the parsedXmls cache, so every call parses afresh.
    initializeDocFactory();

    return docBuilder.parse(urlArg.openConnection().getInputStream());
  } // readFromURL()

  /**
   * Write the XML in the <code>Element</code> to the specified file.
   *
   * @param element <code>org.w3c.dom.Element</code> the root element of
   *            the XML that has to be written into a file.
   * @param fileNameArg <code>String</code> the file name to which the XML
   *            document has to written.
   * @exception TransformerException
   * @exception IOException
   * @see #readFromFile(String)
   */
  public static void writeToFile(Element element, String fileNameArg) throws
      TransformerException, IOException {

    // A fresh Transformer is created for every write, so no transformer state is carried from one
    // call to the next.
    Transformer trans = initializeTransFac();

    DOMSource domsource = new DOMSource(element);

    StreamResult streamresult = new StreamResult(new File(fileNameArg));

    synchronized (trans) {
      trans.transform(domsource, streamresult);
    }
  } // writeToFile(Element element, String fileNameArg)

  /**
   * Write the XML in the <code>Element</code> to the specified file.
   *
   * @param element <code>org.w3c.dom.Element</code> the root element of
   *            the XML that has to be written into a file.
   * @param fileNameArg <code>String</code> the file name to which the XML
   *            document has to written.
   * @param append <code>boolean</code> to denote whether the contents have to
   *            be appended to the existing file,<br>
   * <code>true</code> if the the contents have to be appended to the
   *            existing file.<br>
   * <code>false</code> denotes that the contents have to be overwritten
   *            to the existing file.
   * @exception TransformerException
   * @exception IOException
   * @see #readFromFile(String)
   */
  public static void writeToFile(Element element, String fileNameArg,
                                 boolean append) throws TransformerException,
      IOException {

    if (append) {
      // this means the application has to append the specified XML into the
      // file.

      Transformer trans = initializeTransFac();

      DOMSource domsource = new DOMSource(element);

      StreamResult streamresult = new StreamResult();
      // Opening in append mode adds a whole serialised document after the existing content,
      // including any XML declaration the transformer writes. A file written twice this way holds
      // two roots.
      FileWriter fileWriter = new FileWriter(fileNameArg, append);

      try {
        streamresult.setWriter(fileWriter);

        synchronized (trans) {
          trans.transform(domsource, streamresult);
        }
      } finally {
        // The writer is closed even when the transform fails. If opening it fails, the exception
        // propagates before the try and there is nothing to close.
        fileWriter.close();
      }
    } // if
    else {
      // A false append flag simply overwrites the file through the two-argument form.
      writeToFile(element, fileNameArg);
    } // else
  } // writeToFile()

  private static String getUserDir() {

    // Under a security manager the property is not read and USER_DIRECTORY is null. Paths built
    // from it then start with "null".
    if (System.getSecurityManager() == null) {
      return System.getProperty("user.dir");
    } // if
    else {
      return null;
    } // else
  } // getUserDir()

  private static String getXmlEncoding() {

    String encoding = null;

    // Under a security manager the property is not read, so output always uses the transformer's
    // default encoding.
    if (System.getSecurityManager() == null) {
      encoding = System.getProperty("XMLENCODING");
    }

    // An empty property counts as unset, so the transformer keeps its own default encoding.
    if (encoding != null && encoding.length() == 0) {
      encoding = null;
    }

    return encoding;
  } // getXmlEncoding()

  /**
   * Creates a new indenting Transformer, using the configured XML encoding
   * if one is set.
   */
  private static Transformer initializeTransFac() {
    try {
      // The output is indented, and the encoding is declared only when XMLENCODING is set to a
      // non-empty value.
      TransformerFactory transFac = TransformerFactory.newInstance();
      Transformer trans = transFac.newTransformer();
      trans.setOutputProperty(OutputKeys.INDENT, "yes");
      if (xmlEncoding != null) {
        trans.setOutputProperty(OutputKeys.ENCODING, xmlEncoding);
      }
      return trans;
    } // try
    catch (TransformerConfigurationException tce) {
      tce.printStackTrace();

      throw new RuntimeException(tce.getMessage());
    } // catch ()
  } // initializeTransFac()

  private static void initializeDocFactory() {

    // The builder is created on first use only. Later calls reuse it, including its settings.
    if (docBuilderFactory == null) {
      // this means docBuilderFactory has not been initiated.

      try {
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setIgnoringElementContentWhitespace(true);
        docBuilderFactory.setIgnoringComments(true);
        // external entities are not resolved
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilder = docBuilderFactory.newDocumentBuilder();
      } // try
      catch (ParserConfigurationException pce) {
        pce.printStackTrace();

        // Only the message of the configuration failure is kept in the RuntimeException. The stack
        // trace is printed just above.
        throw new RuntimeException(pce.getMessage());
      } // catch ()
    } // if
  } // initializeDocFactory()

  /**
   * return the root URL(it is user.dir)
   */
  private static URL getRootURL() {
    // Returns null under a security manager or when the path cannot be turned into a URL. A
    // failure is printed, not thrown.
    try {
      String userDir = null;
      if (System.getSecurityManager() != null) {
        return null;
      }
      userDir = System.getProperty("user.dir");
      return new File(userDir).toURL();
    } // try
    catch (Exception exception) {
      exception.printStackTrace();

      return null;
    }
  } // getRootURL()

  public static Document parseAndGetDocument(String xmlFileArg) throws
      Exception {

    URL url = null;
    File f = new File(xmlFileArg);

    // Canonicalising an existing path lets different spellings of one file map to the same cache
    // key. If canonicalisation fails, the argument is kept as given.
    if (f.exists()) {
      try {
        xmlFileArg = f.getCanonicalPath();
      } // try
      catch (Exception excep) {
      } // catch()
    } // if ( f.exists() )

    // A string that parses as a URL is used as one. Anything else is treated as a local file path.
    try {
      url = new URL(xmlFileArg);
    } // try
    catch (MalformedURLException me) {
      // this is a file
      url = new File(xmlFileArg).toURL();
    } // catch()

    Document doc = parseAndGetDocument(url);
    Element root = doc.getDocumentElement();

    // This overwrites "name" on every call. For a file URL the document is the cached one, so all
    // holders of it see the latest value. The value is built by FileUtility from USER_DIRECTORY,
    // which is null under a security manager.
    root.setAttribute("name",
                      FileUtility.replaceBackSlash( FileUtility.getRelativePath(
        USER_DIRECTORY, xmlFileArg, ".", true)));
    return doc;
  } // parseAndGetDocument(String xmlFile)

  /**
   * @param urlArg <code>URL</code> the URL from which the document has to
   *            be created.
   * @return <code>org.w3c.dom.Document</code>
   * @exception Exception
   */
  public static Document parseAndGetDocument(URL urlArg) throws Exception {

    // A fragment such as "#x" is dropped from the URL before the lookup, so every fragment of one
    // file shares a single cache entry and the file is parsed once.
    if (urlArg.getRef() != null) {
      urlArg = new URL(urlArg, urlArg.getFile());
    } // if

    // The cache is keyed by URL. Every entry carries a "mod_time" attribute on its root, written
    // here or by storeInParsedXmls. Long.parseLong below would throw NumberFormatException for an
    // entry without it.
    Document doc = (Document) parsedXmls.get(urlArg);

    // the cached document is reparsed when the file has been modified since.

    if (doc == null ||
        Long.parseLong(doc.getDocumentElement().getAttribute("mod_time")) !=
        (new File(urlArg.getFile())).lastModified()) {

      doc = getDocument(urlArg);

      // Only "file" URLs are cached, because only they have a last-modified time to check. Other
      // protocols are fetched and parsed again on every call.
      if ( urlArg.getProtocol().equals("file") ) {
        parsedXmls.put(urlArg, doc);
        // The stamp is written into the returned document itself, so callers will see a "mod_time"
        // attribute on the root. If the cached value is 1000 and lastModified() later returns
        // 2000, the next call parses the file again.
        Element root = doc.getDocumentElement();
        root.setAttribute("mod_time",
              (new File(urlArg.getFile())).lastModified()+"");
      } // if

    } // if

    return doc;
  } // parseAndGetDocument(URL urlArg)

  /**
   * @param urlArg <code>URL</code>
   * @return <code>Document</code>
   * @exception Exception
   */
  public static Document getDocument(URL urlArg) throws Exception {

    // Each call builds its own factory and parser instead of using the shared builder, with the
    // same whitespace, comment and entity settings.
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.
        newInstance();

    docBuilderFactory.setIgnoringElementContentWhitespace(true);
    docBuilderFactory.setIgnoringComments(true);
    // external entities are not resolved
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    InputSource source = new InputSource(urlArg.openStream());
    // Setting the system id lets relative references inside the document resolve against urlArg.
    source.setSystemId(urlArg.toString());
    return docBuilder.parse(source);
  } // getDocument(URL urlArg)

  /**
   * Stores the document object into the parsedXmls table.
   *
   * @param xmlFileArg <code> String</code> the file path or URL of the XML.
   */
  public static void storeInParsedXmls(String xmlFileArg, Document docArg) throws
      Exception {

    URL url = null;
    File f = new File(xmlFileArg);

    if (f.exists()) {
      try {
        xmlFileArg = f.getCanonicalPath();
      } // try
      catch (Exception excep) {
      } // catch()
    } // if ( f.exists() )

    try {
      url = new URL(xmlFileArg);
    } // try
    catch (MalformedURLException me) {
      // this is a file
      url = new File(xmlFileArg).toURL();
    } // catch()

    // The stamp must be present, because parseAndGetDocument(URL) parses it as a long. If the file
    // does not exist, lastModified() is 0 both now and at lookup, so the stored document keeps
    // being returned.
    Element root = docArg.getDocumentElement();
    root.setAttribute("mod_time",
                          (new File(url.getFile())).lastModified() + "");
    // The key is built the same way as in parseAndGetDocument(String), so a later lookup with the
    // same argument returns docArg instead of parsing. A fragment is not stripped here, so a key
    // with one will never be found by a lookup.
    parsedXmls.put(url,docArg);
  } // storeInParsedXmls

  /**
   * Returns the Hashtable of all the parsed Documents.
   */
  public static final Hashtable getParsedXmls() {
    // This is the live cache table, not a copy. Entries put or removed through it change what
    // later lookups return.
    return parsedXmls;
  } // getParsedXmls


  /**
       * Returns the scalar <code>Element</code> that maps
       * to the given name given by <em>nodeName</em>
       * from the XML file given by <em>xmlFileName</em>.
       *
       * @param nodeName <code>String</code> name of the attribute to be
       *  searched for
       * @param xmlFileName  <code>String</code> name of the file to be searched in.
       *
       * @return <code>org.w3c.dom.Element</code> that represents the node in
       * the XML file.
       *
       * @exception Exception
       */
      public static Element getElementForScalarNodes( String nodeName, String xmlFileName )
      throws Exception
      {
          return getElementByTagName( "attribute", nodeName, xmlFileName, false );
      } // getElementForScalarNodes()


      /**
       * Returns the <code>combinedAttribute</code> XML element
       * that maps to the given <em>nodeName</em> from the <code>
       *org.w3c.dom.Document</code> given by the parsed <em>xmlFileName</em>.
       *
       * @param nodeName <code>String</code> name of the attribute to be
       *  searched for
       * @param xmlFileName  <code>String</code> name of the file to be searched in.
       * @see #getElementForScalarNodes( String, String ) getElementForScalarNodes()
       */
      public static Element getElementForTableNodes( String nodeName, String xmlFileName )
      throws Exception
      {
          return getElementByTagName( "combinedAttribute", nodeName, xmlFileName, false );
      } // getElementForTableNodes()


      /**
       * Returns the <code>attribute</code> XML element that maps to the given
       * <em>nodeName</em> from the <code> org.w3c.dom.Document</code> given by
       * the parsed <em>xmlFileName</em>.
       *
       * @param nodeName <code>String</code> name of the attribute to be
       *  searched for
       * @param xmlFileName  <code>String</code> name of the file to be searched in.
       * @param isInstanceElementRequired it is a flag to denote whether the instance
       *  (i.e.,the column in the table) <code>attribute</code> element is
       *   required or not.<br>
       *   <code>true</code> denotes the instance <code>attribute</code> element is
       *   required.<br>
       *   <code>false</code> denotes the instance <code>attribute</code> element is
       *   not required.
       * @see #getElementForScalarNodes( String, String ) getElementForScalarNodes()
       */
      public static Element getElementForColumnNodes( String nodeName, String xmlFileName, boolean isInstanceElementRequired )
      throws Exception
      {
          return getElementByTagName( "attribute", nodeName, xmlFileName, isInstanceElementRequired );
      } // getElementForColumnNodes()

              /**
               * Takes the element's own "identifier" first, then the "identifier" of its first
               * protocolMap child element. Returns "" when neither exists, so an empty nodeName
               * matches elements that have no identifier.
               */
              public static String getNumericOID(org.w3c.dom.Element el) {
                  if (el.hasAttribute("identifier")) {
                      return el.getAttribute("identifier");
                  } else if (el.hasChildNodes()) {
                      NodeList nl = el.getChildNodes();
                      int childCount = 0;
                      int j = 0;
                      for (int i = 0; i < nl.getLength(); i++) {
                          if (nl.item(i) instanceof Element) {
                              Node n = nl.item(i);
                              Element et = (Element) n;
                              if (et.getTagName().equals("protocolMap"))
                                  return et.getAttribute("identifier");
                          }
                      }
                  }
                  return "";
              }

              /**
               * Searches in three passes, each in document order: tagName elements (or "attribute"
               * when tagName is null), then combinedAttribute, then node. The first element whose
               * name, numeric OID or OIDString equals nodeName wins.
               */
              public static Element getElementByTagName(String tagName,
                                                        String nodeName,
                                                        Document xmlDoc,
                                                        boolean isInstanceElementRequired) throws Exception {


                  Document doc = xmlDoc;
                  Element root = doc.getDocumentElement(); // file

                  NodeList nl = null;

                  if (tagName == null) {
                    // this means it is has to be searched in all the available
                    // tags.

                    nl = root.getElementsByTagName("attribute");
                  }
                  else {
                    nl = root.getElementsByTagName(tagName);
                  }

                  if (nl != null) {

                    int j = nl.getLength();

                    for (int i = 0; i < j; i++) {

                      if (nl.item(i) instanceof Element) {

                        // first go for scalars
                        Element el = (Element) nl.item(i);

                        // Missing attributes read as "", so an empty nodeName matches the first
                        // element that lacks any one of them.
                        if (el.getAttribute("name").equals(nodeName) ||
                            getNumericOID(el).equals(nodeName) ||
                            el.getAttribute("OIDString").equals(nodeName)) {

                          // this means it is the node

                          if (isInstanceElementRequired) {
                            // if this flag is set to true.

                            if (isColumnElement(el)) {
                              // this means it is the table column and the actual
                              // instance needs to be returned.

                              NodeList childNodes = el.getChildNodes();

                              int l = childNodes.getLength();

                              for (int k = 0; k < l; k++) {

                                Object obj = childNodes.item(k);
                                if ( obj instanceof Element ) {

                                  el = (Element) obj;
                                  // An instance is a child "attribute" element with
                                  // indexRequired="true".
                                  if (isColumnInstanceElement(el)) {
                                    // this means the column specified is retrieved.

                                    return el;
                                  } // if
                                } // if ( obj instanceof Element )
                              } // for ( int k = 0; k < l; k++ )
                            } // if ( isColumnElement( el ) )
                          } // if ( isInstanceElement.... )

                          if (el != null) {
                            return el;
                          }
                        } // if ( el.getAttribute( "name")...
                      } // if ( nl.item( i ) instance of Element )
                    } // for ( int i = 0; i < j; i++ )

                    // The combinedAttribute pass runs even when tagName was already
                    // "combinedAttribute", so those elements are checked twice before the search
                    // reaches "node".
                    nl = root.getElementsByTagName("combinedAttribute");

                    if (nl != null) {

                      int count = nl.getLength();

                      for (int i = 0; i < count; i++) {

                        if (nl.item(i) instanceof Element) {

                          // now tables

                          Element el = (Element) nl.item(i);

                        if (el.getAttribute("name").equals(nodeName) ||
                            getNumericOID(el).equals(nodeName) ||
                            el.getAttribute("OIDString").equals(nodeName)) {
                            // this means it is the node

                            if (isInstanceElementRequired) {
                              // if this flag is set to true.

                              if (isColumnElement(el)) {
                                // this means it is the table column and the actual
                                // instance needs to be returned.

                                NodeList childNodes = el.getChildNodes();

                                int l = childNodes.getLength();

                                for (int k = 0; k < l; k++) {

                                  Object obj = childNodes.item(k);

                                  if ( obj instanceof Element ) {

                                    el = (Element) obj;
                                    if (isColumnInstanceElement(el)) {
                                      // this means the column specified is retrieved.

                                      return el;
                                    } // if
                                  } // if ( obj instanceof Element)
                                } // for ( int k = 0; k < l; k++ )
                              } // if ( isColumnElement( el ) )
                            } // if ( isInstanceElement.... )

                            if (el != null) {
                              return el;
                            }
                          } // if ( el.getAttribute( "name")...
                        } // if ( nl.item( i ) instance of Element )
                      } // for( int i = 0; i < count; i++ )
                    } // if ( nl != null )

                    // The last pass covers "node" elements.
                    nl = root.getElementsByTagName("node");

                    if (nl != null) {

                      int count = nl.getLength();

                      for (int i = 0; i < count; i++) {

                        if (nl.item(i) instanceof Element) {

                          Element el = (Element) nl.item(i);

                           if (el.getAttribute("name").equals(nodeName) ||
                            getNumericOID(el).equals(nodeName) ||
                            el.getAttribute("OIDString").equals(nodeName)) {
                            // this means it is the node

                            if (isInstanceElementRequired) {
                              // if this flag is set to true.

                              if (isColumnElement(el)) {
                                // this means it is the table column and the actual
                                // instance needs to be returned.

                                NodeList childNodes = el.getChildNodes();

                                int l = childNodes.getLength();

                                for (int k = 0; k < l; k++) {

                                  Object obj = childNodes.item(k);

                                  if ( obj instanceof Element ) {
                                    el = (Element) obj;

                                    if (isColumnInstanceElement(el)) {
                                      // this means the column specified is retrieved.

                                      return el;
                                    } // if
                                  } // if ( obj instanceof Element)
                                } // for ( int k = 0; k < l; k++ )
                              } // if ( isColumnElement( el ) )
                            } // if ( isInstanceElement.... )


                            if (el != null) {
                              return el;
                            }
                          } // if ( el.getAttribute( "name")...
                        } // if ( nl.item( i ) instance of Element )
                      } // for( int i = 0; i < count; i++ )
                    } // if ( nl != null )

                  } // if ( nl != null )

                  // Returns null when nothing matches in any of the three passes.
                  return null;
              } // getElementByTagName()

            /**
             * This static list is independent of getImportedMibs(Element). It holds whatever the
             * last setImportedMibs call supplied, or null.
             */
            static Vector ImportedMibs = null;
            public static void setImportedMibs(Vector v) {
             ImportedMibs = v;
        }
        public static Vector getImportedMibs() {
            return ImportedMibs;
        }
          /**
            * This gets Element from XML file for the corresponding table/scalar nodes...
            *
            * @param nodeName <code>String</code> represents name of the node or
            * object identifier.
            * @param xmlFileName <code>String</code> represents name of the file in
            * which the element is present.
            */
           public static Element getElementByTagName( String tagName, String nodeName, String xmlFileName,
           boolean isInstanceElementRequired ) throws Exception
           {
               Document doc = null;

            // The document comes from the shared cache. Any change made to a returned element
            // changes it for every later lookup of the same file.
            doc = getParsedDocument(xmlFileName);


               Element root = doc.getDocumentElement(); // this is  file

               NodeList nl = null;

               if( tagName == null )
               {
                   // this means it is has to be searched in all the available tags.
                   nl = root.getElementsByTagName( "attribute" );
               } // if ...
               else
               {
                   nl = root.getElementsByTagName( tagName );
               } // else ...

               if ( nl != null )
               {
                   int j = nl.getLength();

                   for ( int i = 0; i < j; i++ )
                   {
                       if ( nl.item( i ) instanceof Element )
                       {
                           // first go for scalars
                           Element el = ( Element ) nl.item( i );

                           if( el.getAttribute( "name").equals( nodeName ) ||
                                           getNumericOID(el).equals( nodeName ) ||
                                                el.getAttribute( "OIDString").equals(nodeName)
                           ) {
                               // this means it is the node

                               if( isInstanceElementRequired )
                               {
                                   // if this flag is set to true.

                                   if( isColumnElement( el ) )
                                   {
                                       // this means it is the table column and the actual
                                       // instance needs to be returned.

                                       NodeList childNodes = el.getChildNodes();

                                       int l = childNodes.getLength();

                                       for ( int k = 0; k < l; k++ )
                                       {
                                           Object obj = childNodes.item( k );
                                           if ( obj instanceof Element )
                                           {
                                               el = ( Element ) obj;
                                               // Unlike the Document overload, this breaks out of
                                               // the loop. el then holds the instance, and the
                                               // check below returns it.
                                               if( isColumnInstanceElement( el ) )
                                               {
                                                   // this means the column specified is retrieved.
                                                   break;
                                               } // if
                                           } // if ( obj instanceof Element)
                                       } // for ( int k = 0; k < l; k++ )
                                   } // if ( isColumnElement( el ) )
                               } // if ( isInstanceElement.... )

                               if ( el != null )
                               {
                                   return el;
                               }
                           } // if ( el.getAttribute( "name")...
                       } // if ( nl.item( i ) instance of Element )
                   } // for ( int i = 0; i < j; i++ )

                   nl = root.getElementsByTagName( "combinedAttribute" );

                   if ( nl != null )
                   {
                       int count = nl.getLength();

                       for( int i = 0; i < count; i++ )
                       {
                           if ( nl.item( i ) instanceof Element )
                           {
                               // now tables
                               Element el = ( Element ) nl.item( i );

                               if( el.getAttribute( "name").equals( nodeName ) ||
                                                   getNumericOID(el).equals(nodeName) ||
                                                el.getAttribute( "OIDString").equals(nodeName))
                               {
      // this means it is the node

                                   if( isInstanceElementRequired )
                                   {
                                       // if this flag is set to true.

                                       if( isColumnElement( el ) )
                                       {
                                           // this means it is the table column and the actual
                                           // instance needs to be returned.

                                           NodeList childNodes = el.getChildNodes();

                                           int l = childNodes.getLength();

                                           for ( int k = 0; k < l; k++ )
                                           {
                                               Object obj = childNodes.item( k );

                                               if ( obj instanceof Element )
                                               {
                                                   el = ( Element ) obj;
                                                   if( isColumnInstanceElement( el ) )
                                                   {
                                                       // this means the column specified is retrieved.
                                                       break;
                                                   } // if
                                               } // if ( obj instanceof Element)
                                           } // for ( int k = 0; k < l; k++ )
                                       } // if ( isColumnElement( el ) )
                                   } // if ( isInstanceElement.... )

                                   if ( el != null )
                                   {
                                       return el;
                                   }
                               } // if ( el.getAttribute( "name")...
                           } // if ( nl.item( i ) instance of Element )
                       } // for( int i = 0; i < count; i++ )
                   } // if ( nl != null )

                   nl = root.getElementsByTagName( "node" );

                   if ( nl != null )
                   {
                       int count = nl.getLength();

                       for( int i = 0; i < count; i++ )
                       {
                           if ( nl.item( i ) instanceof Element )
                           {
                               Element el = ( Element ) nl.item( i );

                               if( el.getAttribute( "name").equals( nodeName ) ||
                                                   getNumericOID(el).equals(nodeName) ||
                                                el.getAttribute( "OIDString").equals(nodeName))
                               {
                                   // this means it is the node

                                   if( isInstanceElementRequired )
                                   {
                                       // if this flag is set to true.

                                       if( isColumnElement( el ) )
                                       {
                                           // this means it is the table column and the actual
                                           // instance needs to be returned.

                                           NodeList childNodes = el.getChildNodes();

                                           int l = childNodes.getLength();

                                           for ( int k = 0; k < l; k++ )
                                           {
                                               Object obj = childNodes.item( k );
                                               if ( obj instanceof Element )
                                               {
                                                   el = ( Element ) obj;
                                                   if( isColumnInstanceElement( el ) )
                                                   {
                                                       // this means the column specified is retrieved.
                                                       break;
                                                   } // if
                                               } // if ( obj instanceof Element)
                                           } // for ( int k = 0; k < l; k++ )
                                       } // if ( isColumnElement( el ) )
                                   } // if ( isInstanceElement.... )

                                   if ( el != null )
                                   {
                                       return el;
                                   }
                               } // if ( el.getAttribute( "name")...
                           } // if ( nl.item( i ) instance of Element )
                       } // for( int i = 0; i < count; i++ )
                   } // if ( nl != null )

               } // if ( nl != null )

               return null;
           } // getElementByTagName()

         /**
       * This gets Element from XML file for the corresponding OID identifier...
       *
       * @param nodeName <code>String</code> represents the identifier
       * @param xmlFileName <code>String</code> represents the name of the
       *  file in which the XML has been parsed.
       */
      public static Element getElementByOID( String tagName, String nodeName, String xmlFileName,
      boolean isInstanceElementRequired ) throws Exception
      {
      Document doc = null;


      doc = getParsedDocument(xmlFileName);
      Element root = doc.getDocumentElement();

      NodeList nl = null;

               // Only elements named tagName are searched, with no combinedAttribute or node
               // fallback.
               nl = root.getElementsByTagName( tagName );

        if ( nl != null )
        {
          int j = nl.getLength();

          for ( int i = 0; i < j; i++ )
          {
              if ( nl.item( i ) instanceof Element )
              {
                  // first go for scalars
                  Element el = ( Element ) nl.item( i );

                  // The match is on the "identifier" attribute alone. Unlike getElementByTagName,
                  // name, OIDString and protocolMap children are not consulted.
                  if( el.getAttribute( "identifier").equals( nodeName ) )
                  {
                      // this means it is the node

                      if( isInstanceElementRequired )
                      {
                          // if this flag is set to true.

                          if( isColumnElement( el ) )
                          {
                              // this means it is the table column and the actual
                              // instance needs to be returned.

                              NodeList childNodes = el.getChildNodes();

                              int l = childNodes.getLength();

                              for ( int k = 0; k < l; k++ )
                              {
                                  Object obj = childNodes.item( k );
                                  if ( obj instanceof Element )
                                  {
                                      el = ( Element ) obj;
                                      if( isColumnInstanceElement( el ) )
                                      {
                                          // this means the column specified is retrieved.
                                          return el;
                                      } // if
                                  } // if ( obj instanceof Element)
                              } // for ( int k = 0; k < l; k++ )
                          } // if ( isColumnElement( el ) )
                      } // if ( isInstanceElement.... )
                      return el;
                  } // if ( el.getAttribute( "identifier")...
              } // if ( nl.item( i ) instance of Element )
          } // for ( int i = 0; i < j; i++ )
      } // if ( nl != null )
      return null;
      } // getElementByOID()
	  
	  /**
     * Gets the <code>Document</code> object for the given XML file; parsed
     * documents are cached.
     *
     * @param xmlFile <code>String</code>
     * @exception Exception
     */
	 
	  public static Document getParsedDocument( String xmlFile )
      throws Exception
    {
      // Goes through the cache, and also rewrites the root "name" attribute on each call.
      Document doc = parseAndGetDocument( xmlFile );
      return doc;
    } // getParsedDocument()
	
	public static boolean isColumnElement( Element el )
       {
           // NODETYPE and Table elements are never columns, whatever children they have.
           if( el.getAttribute( "descriptorType").equals( "NODETYPE") )
           {
               return false;
           } // if ...

           if( el.getAttribute( "type").equals( "Table") )
           {
               return false;
           } // if ...

           NodeList nl = el.getChildNodes();

           int j = nl.getLength();

           for ( int i = 0; i < j; i++ )
           {
               if ( nl.item( i ) instanceof Element )
               {
                   Element child = ( Element ) nl.item( i );

                   if ( child.getTagName().equals( "typeInfo" ) )
                   {
                       // An element is a column only when one of its typeInfo children has a
                       // non-empty componentType.
                       if( child.getAttribute( "componentType").length() != 0 )
                       {
                           return true;
                       }
                    } // if ( child.getTagName()
                 } // if ( nl.item( i ) instanceof Element )
             } // for ( int i = 0; i < j; i++ )
             return false;
       } // isColumnElement()

        /**
          * it checks whether the specified <code>Element</code> is instance
          * <code>Element</code>.
          */
        public static boolean isColumnInstanceElement( Element el )
        {
            if( el.getTagName().equals( "attribute") &&
                  el.getAttribute( "indexRequired").equals( "true" ) )
            {
                return true;
            } // if ( el.getTagName().equals( "attribute")  ...
           return false;
        } // isColumnInstanceElement()

      /**
       * Returns the name/value of the syntax/type of the given <code>Element</code>.
       */
      public static String getSyntax( Element el )
      {
          // Only a typeInfo child with a componentType counts here. getDefaultSyntax accepts any
          // typeInfo child. Both return "" when no suitable child exists.
          if ( getTypeInfoChild( el ) == null )
          {
              return "";
          } // if ( getTypeInfoChild( el) == null )

          Element elm = getTypeInfoChild( el );
           return elm.getAttribute( "subType" );
      } // getSyntax()


      public static String getDefaultSyntax( Element el )
      {
          if ( getDefaultTypeInfoChild( el ) == null )
          {
              return "";
          } // if ( getDefaultTypeInfoChild( el) == null )

          Element elm = getDefaultTypeInfoChild( el );
           return elm.getAttribute( "subType" );
      } // getDefaultSyntax()

      /**
       * Returns the first typeInfo child element, whether or not it has a componentType, or null
       * if there is none.
       */
      public static Element getDefaultTypeInfoChild( Element el )
      {
          NodeList nl = el.getChildNodes();
          int j = nl.getLength();
          for ( int i = 0; i < j; i++ )
          {
              if ( nl.item( i ) instanceof Element )
              {
                  Element child = ( Element ) nl.item( i );

                  if ( child.getTagName().equals( "typeInfo" ) )
                  {
                     return child;
                 } // if ( child.getTagName()
              } // if ( nl.item( i ) instanceof Element )
          } // for ( int i = 0; i < j; i++ )
          return null;
      } // getDefaultTypeInfoChild

      public static String getDefaultValue( Element el )
      {
         return el.getAttribute("default");
      }

    /**
     * Returns the name attribute of the parent of the given <code>Element</code>
     * <em>el</em>. If the given <code>Element</code> is not a column element,
     * then it returns <em>empty String</em>.
     */
    public static String getTableName( Element el )
    {
        String name = "";
        if ( isColumnElement( el ) )
        {
            // A column's parent node is taken to be its table element.
            Element parent = (Element) el.getParentNode();
			name = parent.getAttribute("name");
        } // if( isColumnElement( el ) )

        return name;
    } // getTableName()

    public static String getPrimaryTableName( Element el )
    {
        String name = "";
        // Only key="FOREIGN" elements yield a name. Every other element yields "".
        if ( isForeignKey( el ) )
        {
        		name = el.getAttribute("parenttablename");
        }
        
        return name;
    }
	
	/**
	 * Returns the <code>Element</code> of the table element for the
	 *  given <code>Element</code> <em>el</em>.
	 */
	public static Element getTableElement( Element el )
	{
		Element name = null;

		if ( isColumnElement( el ) )
		{
			name = ( Element ) el.getParentNode();
		} // if( isColumnElement( el ) )

		return name;
	} // getTableElement()
    public static String getOid(Element el)
    {
		String OID = null;

		// NODETYPE elements carry their OID directly.
		if(el.getAttribute("descriptorType").equals("NODETYPE"))
		{

			return el.getAttribute("identifier");
		}
        NodeList nodeList = el.getChildNodes();
		int len = nodeList.getLength();
		if(len>0)
		{
			for(int n=0; n<len; n++)
			{
				Node node = nodeList.item(n);
				// The loop does not stop at a match, so the last protocolMap child wins. Null is
				// returned when there is none, unlike getNumericOID, which uses the first one and
				// returns "".
				if(node.getNodeName().equals("protocolMap"))
				{
					Element temp =(Element) node;
					OID = temp.getAttribute("identifier");
				}
			}
		}
		return OID;
    }

       /**
        * Returns whether the specified <code>Element</code>'s
        * <em>access</em> attribute has the <em>READWRITE</em> value.
        */
       public static boolean isWriteable( Element el )
       {
           return el.getAttribute( "access" ).equals( "READWRITE") ;
       } // isWriteable()

       public static Element getTypeInfoChild( Element el )
       {
           NodeList nl = el.getChildNodes();
           int j = nl.getLength();
           for ( int i = 0; i < j; i++ )
           {
               if ( nl.item( i ) instanceof Element )
               {
                   Element child = ( Element ) nl.item( i );

                   if ( child.getTagName().equals( "typeInfo" ) )
                   {
                       if ( child.getAttribute( "componentType" ).length() != 0 )
                       {
                           return child;
                       }
                   } // if ( child.getTagName()
               } // if ( nl.item( i ) instanceof Element )
           } // for ( int i = 0; i < j; i++ )
           return null;
       } // getTypeInfoChild

       public static Element getColumnInstance( Element el )
       {
           NodeList nl = el.getChildNodes();
           int j = nl.getLength();
           for ( int i = 0; i < j; i++ )
           {
               if ( nl.item( i ) instanceof Element )
               {
                   Element child = ( Element ) nl.item( i );

                   if ( child.getTagName().equals( "attribute" ) )
                   {
                           return child;
                   } // if ( child.getTagName()
               } // if ( nl.item( i ) instanceof Element )
           } // for ( int i = 0; i < j; i++ )
           return null;
       } // getColumnInstance


    /**
     * Returns the position of the attribute that represents the EntryStatus
     * of the table specified.
     *
     * @param el <code>Element</code> - the table element.
     */
    public static int getEntryStatus( Element el )
    {
        // get the columns under the elements

        Element[] columns = getColumnElements( el );

        // i indexes the array from getColumnElements, which leaves out the first child element. So
        // 0 names the second child element. Every column needs a typeInfo child with a
        // componentType, or getTypeInfoChild returns null and this throws NullPointerException.
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( getTypeInfoChild( columns[ i ] ).getAttribute("subType").equals( "EntryStatus" ) )
            {
                return i;
            } // if ( getTypeInfoChild( columns[ i ] )...
        } // for ( int i = 0; i < columns.length; i++ )

        return -1;
    } // getEntryStatus()

    /**
     * Returns the position of the attribute that represents the RowStatus
     * of the table specified.
     *
     * @param el <code>Element</code> - the table element.
     */
    public static int getRowStatus( Element el )
    {
        // get the columns under the elements

        Element[] columns = getColumnElements( el );

        // Same indexing and precondition as getEntryStatus. Returns -1 when no column has the
        // RowStatus subtype.
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( getTypeInfoChild( columns[ i ] ).getAttribute( "subType" ).equals( "RowStatus" ) )
            {
                return i;
            } // if ( getTypeInfoChild( columns[ i ] )...
        } // for ( int i = 0; i < columns.length; i++ )

        return -1;
    } // getRowStatus()


        /**
         * Returns the child <code>Element</code>s of the given table
         * element, leaving out the first child element.
         *
         * @param ids <code>Element</code>
         */
        public static Element[] getColumnElements( Element ids )
        {
         Element el = ids;

            // Returns null for an element with no child nodes at all.
            if( el.hasChildNodes() )
            {
                NodeList nl = el.getChildNodes();

                Element[] s = new Element[ nl.getLength() ];
                int childCount = 0;
                int j =0;

                for( int i = 0; i < nl.getLength(); i++ )
                {
                    if ( nl.item( i ) instanceof Element )
                    {
                        childCount++;
                        Node n = nl.item( i );
                        Element et = ( Element ) n;
                        s[j++] = et;
                    } // if ( nl.item( i )
                } // for ( int i = 0; i < nl.getLength();...

                // Only element children are counted, so text nodes in between are skipped. With
                // children A, B and C, childCount is 3 and the result is [B, C]. With text-only
                // children, childCount is 0 and the size -1 throws NegativeArraySizeException.
                Element[] s1 = new Element[ childCount -1 ];

                for ( int i = 0; i < childCount -1; i++ )
                {
                    s1[ i ] = s[ i + 1 ];
                } // for ( int i = 0; i < childCount -1; i++ )
                return s1;
            } // if( el.hasChildNodes() )
            return null;
        } // getColumnElements()


		public static boolean isNodeTypeElement( Element el )
		{
			if( el.getAttribute( "descriptorType").equals( "NODETYPE" ) )
			{
				return true;
			}
			return false;
		} // isNodeTypeElement


        public static boolean isScalarElement( Element el )
        {
            if ( isNodeTypeElement( el ) )
            {
                return false;
            } // if ( isNodeTypeElement( el) )

            if( el.getAttribute( "type").equals( "Table") )
            {
                // this means the element is a table.
                return false;
            } // if ( el.getAttribute( "type").equals( "Table") )
            // indexRequired="true" marks a column instance, which is never a scalar.
            if( el.getAttribute( "indexRequired").equals( "true") )
            {
                // this means the attribute is column of the table.
                return false;
            } // if ...
            NodeList nl = el.getChildNodes();

            boolean isTypeInfoPresent = false;
            int j = nl.getLength();
            for ( int i = 0; i < j; i++ )
            {
                if ( nl.item( i ) instanceof Element )
                {
                    Element child = ( Element ) nl.item( i );

                    if ( child.getTagName().equals( "typeInfo" ) )
                    {
                        isTypeInfoPresent = true;
                        // One typeInfo child without a componentType makes the element scalar,
                        // even if another typeInfo child has one.
                        if ( child.getAttribute( "componentType").length() == 0 )
                        {
                            return true;
                        }
                    } // if ( child.getTagName()
                } // if ( nl.item( i ) instanceof Element )
            } // for ( int i = 0; i < j; i++ )
            // An element with no typeInfo child at all also counts as scalar.
            if ( !isTypeInfoPresent )
            {
                return true;
            }
            return false;
        } // isScalarElement( Element el )

        public static boolean isTableInstanceElement( Element el )
        {
            // The parent is cast to Element, so this throws ClassCastException for a document's
            // root element, whose parent is the Document.
            Element parent = ( Element )el.getParentNode();
            if ( isTableElement( parent ) )
            {
                return true;
            }
            return false;
        } // isTableInstanceElement

        public static Element getModule(Element el)
        {
        	NodeList nl = el.getChildNodes();

            int j = nl.getLength();
            for ( int i = 0; i < j; i++ )
            {
                if ( nl.item( i ) instanceof Element )
                {
                    Element child = ( Element ) nl.item( i );

                    if ( child.getTagName().equals( "module" ) )
                    {
                        return child;
                    }
                } // if ( nl.item( i ) instanceof Element )
            } // for ( int i = 0; i < j; i++ )
            return null;
        }


    /**
     * Returns the <code>Vector</code> of <code>Element</code>s that represents
     * the indexs for the given <code>Element</code> <em>el</em>.
     *
     * @param el <code>Element</code>
     */
    public static Vector getIndexsForElement( Element el )
    {
        Vector indexs = new Vector();

        NodeList nl = el.getChildNodes();

        int j = nl.getLength();
        for ( int i = 0; i < j; i++ )
        {
            if ( nl.item( i ) instanceof Element )
            {
                Element child = ( Element ) nl.item( i );

				// Any non-empty key value counts, PRIMARY and FOREIGN alike, kept in document
				// order.
				if(!( child.getAttribute("key").equals("")))
                {
                    indexs.addElement( child );
                }
            } // if ( nl.item( i ) instanceof Element )
        } // for ( int i = 0; i < j; i++ )
        return indexs;
    } // getIndexsForElement()

        public static boolean isNotification( Element el )
        {
            return el.getTagName().equals( "notification" );
        } // isNotification()

        public static Vector getExternalIndexsForElement( Element el )
        {
            Vector indexs = new Vector();

            NodeList nl = el.getChildNodes();

            int j = nl.getLength();
            for ( int i = 0; i < j; i++ )
            {
                if ( nl.item( i ) instanceof Element )
                {
                    Element child = ( Element ) nl.item( i );

					// Only key="FOREIGN" children are collected.
					if(child.getAttribute("key").equals("FOREIGN"))
                    {
                        indexs.addElement( child );
                    }
                } // if ( nl.item( i ) instanceof Element )
            } // for ( int i = 0; i < j; i++ )
            return indexs;
        } // getExternalIndexsForElement()

          public static boolean isPrimaryKey(Element el)
          {
                  if(el.getAttribute("key").equals("PRIMARY"))
					   return true;
				  else
                       return false;
          }

          public static boolean isForeignKey(Element el)
          {
                  if(el.getAttribute("key").equals("FOREIGN"))
					   return true;
				  else
                       return false;
          }

	/**
	 * Check whether the given element is the table element.
	 */
	public static boolean isTableElement( Element el )
    {
        if( el.getAttribute( "type").equals( "Table") )
		{
			return true;
		}
        return false;
    } // isTableElement( Element el )

        /**
         * Returns the <em>name</em> attributes of the child elements of the
         * first given element that has child nodes, leaving out the first
         * child element.
         *
         * @param ids <code>Element[]</code>
         */
        public static String[] getOID( Element[] ids )
        {
        // Only the first element that has child nodes is used. Later elements are ignored, and
        // null is returned when none has children.
        for ( int i = 0; i < ids.length; i++ )
        {
            Element el = ids[ i ];
            if( el.hasChildNodes() )
            {
                NodeList nl = el.getChildNodes();

                String[] s = new String[ nl.getLength() ];
                int childCount = 0;
                int j =0;

                for( int k = 0; k < nl.getLength(); k++ )
                {
                    if ( nl.item( k ) instanceof Element )
                    {
                        childCount++;
                        Node n = nl.item( k );
                        Element et = ( Element ) n;
                        s[j++] = et.getAttribute( "name");
                    } // if ( nl.item( k )
                } // for ( int k = 0; k < nl.getLength();...

                // As in getColumnElements, the first child element is left out. For children named
                // a, b and c the result is ["b", "c"], and text-only children give a negative
                // size.
                String[] s1 = new String[ childCount -1 ];

                for ( int k = 0; k < childCount -1; k++ )
                {
                    s1[ k ] = s[ k + 1 ];
                } // for ( int k = 0; k < childCount -1; k++ )
                return s1;
            } // if( el.hasChildNodes() )
        } // for ( int i = 0; i < ids.length; i++ )

        return null;
        } // getOID()

	/**
	 * Collects the usedModule children of every "uses" child, in document order. The result is
	 * empty, never null, when there are none.
	 */
	public static Vector getImportedMibs(Element mibElement)
	{
		Vector indexs = new Vector();
		NodeList nl = mibElement.getChildNodes();

		int j = nl.getLength();
		for ( int i = 0; i < j; i++ )
		{
			if ( nl.item( i ) instanceof Element )
			{
				Element child = ( Element ) nl.item( i );

				if(child.getTagName().equals("uses"))
				{
					NodeList usedNodes = child.getChildNodes();

					int l = usedNodes.getLength();

					for ( int k = 0; k < l; k++ )
					{
						if ( usedNodes.item( k ) instanceof Element )
						{
							Element el = ( Element ) usedNodes.item( k );
							if ( el.getTagName().equals( "usedModule" ) )
							{
								indexs.add(el);
							}
						} // if ( usedNodes.item( k ) instanceof Element)
					} // for ( int k = 0; k < l; k++ )
				} // if ( child.getTagName().equals( "uses" ) )
			} // if ( nl.item( i ) instanceof Element )
		} // for ( int i = 0; i < j; i++ )

		return indexs;
	}

	public static boolean hasImportedMibs(Element mibElement)
	{
		Vector indexs = new Vector();
		NodeList nl = mibElement.getChildNodes();

		int j = nl.getLength();
		for ( int i = 0; i < j; i++ )
		{
			if ( nl.item( i ) instanceof Element )
			{
				Element child = ( Element ) nl.item( i );

				// True as soon as a "uses" child exists, even one with no usedModule children.
				if(child.getTagName().equals("uses"))
				{
					return true;
				} // if ( child.getTagName().equals( "uses" ) )
			} // if ( nl.item( i ) instanceof Element )
		} // for ( int i = 0; i < j; i++ )

		return false;
	}

	public static boolean isUnderTC(Element el)
	{
		Element parent =(Element) el.getParentNode();
		// The parent's name must equal "TexualConventions" exactly, as spelled here.
		if(parent.getAttribute("name").equals("TexualConventions"))
		return true;
		else
		return false;
	}

	public static boolean isTableColumn(Element el)
	{
		return el.getAttribute("nodeType").equals("COLUMNAR");
	}

	public static boolean isTable(Element el)
	{
		return el.getAttribute("type").equals("Table");
	}

	public static Element getTableFromImportedMibs(Element foreignKey, Vector imports)throws Exception
	{
		Element el = null;
		String nodeName = foreignKey.getAttribute("name");
		int count = 0;
		while(count<imports.size())
        {
			// Each import is looked up as USER_DIRECTORY/mibs/<name>.xml and parsed through the
			// cache.
			String xmlFileName=XmlUtils.USER_DIRECTORY+File.separator+"mibs"+File.separator+((Element)imports.elementAt(count)).getAttribute("name")+".xml";
			// An import whose file cannot be opened throws from here, which ends the search of the
			// remaining imports.
			el = getElementByTagName( "attribute", nodeName, xmlFileName, false );
			if(el!=null)
			break;
			count++;
		}
		if(el!=null)
		{
    		// The first import holding a matching attribute wins, and the parent of that attribute
    		// is returned. The result is null when no import matches.
    		el = (Element)el.getParentNode();
		}
		return el;
	}

    public static Element getMibForNode(Element node){
        // The element must have a "file" ancestor. Otherwise the climb reaches the Document and
        // the cast throws ClassCastException.
        while(!node.getTagName().equals("file")){
            node = (Element)node.getParentNode();
        }
        return node;
    }

    /**
     * Private so the class is used only through its static members.
     */
    private XmlUtils(){
    }
} // class XmlUtils
