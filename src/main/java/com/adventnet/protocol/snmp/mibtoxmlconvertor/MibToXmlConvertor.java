/*
 * Converts a MIB file, loaded through the MIB library's MibOperations, into a DOM document and
 * writes it as an indented XML file beside the input, with ".xml" appended to its path. convert
 * builds an empty document rooted at "file", then writeMibModules walks each loaded module that
 * came from that file. The module's node tree becomes nested node, attribute and combinedAttribute
 * elements with typeInfo and SNMP protocolMap children, followed by notifications, textual
 * conventions and a uses list. The MibOperations instance is static, so every converter and the
 * static query methods share it. The per-instance fields hold the document being built and the
 * table last seen, which later steps of the tree walk read.
 */
package com.adventnet.protocol.snmp.mibtoxmlconvertor;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.mibs.MibTC;
import com.adventnet.snmp.mibs.MibTrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class converts ASN.1 Structure Of 
 * Management Information (SMI) files to XML
 */
public class MibToXmlConvertor {
    /**
     * Static and shared by every converter, main and the static getters, so a file loaded by one
     * conversion stays available to later ones. The two-argument constructor and convert overload
     * replace it for all of them.
     */
    static MibOperations mibOps = new MibOperations();
    DocumentBuilder docBuilder;
    /**
     * The document under construction. convert replaces it on each call, and every create method
     * and addParam builds its elements from it.
     */
    Document doc;
    /**
     * The combinedAttribute element of the table most recently written. A table's entry row gets
     * no element of its own, so the entry's columns are appended here instead.
     */
    Element tableElement;
    /**
     * Index nodes that an entry's INDEX clause names but that are not children of that entry. They
     * are filled and emptied within the handling of a single entry.
     */
    Vector foreignIndexes = new Vector();
    ArrayList usedMods = new ArrayList();
    /**
     * The table most recently met in the walk. It stays set for the nodes after it until the next
     * table replaces it, and column keys and TableOID params read it.
     */
    MibNode tableNode;
    String tableOIDStr;
    /**
     * The bare file name, without a directory. It is written into every MibsToBeLoaded param as
     * "./mibs/" plus this name.
     */
    String mibFile = "";
    String mibFileWithPath = null;

    // SNMP type tags, in the same order as typeStrings
    private static byte[] types = {
        4,
        64,
        3,
        6,
        68,
        2,
        67,
        65,
        70,
        66
    };
    
    private static String[] typeStrings = {
        "OCTET STRING",
        "IpAddress",
        "BITS",
        "OBJECT IDENTIFIER",
        "Opaque",
        "INTEGER",
        "TimeTicks",
        "Counter",
        "Counter64",
        "Gauge"
    };
    
    /**
     * Runs the whole conversion during construction, loading the file into the shared static
     * mibOps. The result stays in doc, and the XML file is written as a side effect.
     */
    public MibToXmlConvertor(String mibFileNameArg) throws Exception{
        convert(mibFileNameArg);
    }
    
    /**
     * Replaces the static mibOps before converting, so every other converter and the static
     * getters use the given instance from then on. The file is not loaded here, so mibops must
     * already hold its modules.
     */
    public MibToXmlConvertor(String mibFileNameArg, MibOperations mibops) throws Exception {
      mibOps = mibops;
      convert(mibFileNameArg, mibops);
    }
    
    /**
     * This method converts the ASN.1 Structure Of Management Information (SMI)
     * files to xml
     * @return Document object (xml document)
     */
    public Document convert(String mibFileNameArg) throws Exception{
    	// The path is made absolute before the name is taken and before loading, because
    	// writeMibModules matches modules by a file name ending with this absolute path. For
    	// example, "mibs/X-MIB" run from /opt becomes /opt/mibs/X-MIB.
    	File mibFileNm = new File(new File(mibFileNameArg).getAbsolutePath());
        mibFile = mibFileNm.getName();
        mibFileWithPath = mibFileNameArg;            
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docBuilderFactory.newDocumentBuilder();
        // Each call creates a fresh document whose root element "file" receives the module
        // elements, and any earlier document held in doc is dropped.
        doc = docBuilder.getDOMImplementation().createDocument(null, "file", null);
        // Loading must come before writeMibModules, which only reads modules already held by
        // mibOps.
        mibOps.loadMibModule(mibFileNm.getPath());
        writeMibModules(mibFileNm);
        
        // Runs after writeMibModules has already written the file, and hands XmlUtils the same
        // ".xml" path together with the finished document.
        XmlUtils.storeInParsedXmls(mibFileNm.getPath() + ".xml", doc);        
        return doc;
    }
    
    /**
     * This method converts the ASN.1 Structure Of Management Information (SMI)
     * files to xml
     * @return Document object (xml document)
     */
    public Document convert(String mibFileNameArg, MibOperations mibops) throws Exception{
    	// Unlike the one-argument convert, this overload neither loads the file nor calls
    	// XmlUtils. If mibops holds no module from this file, the written XML has a root with its
    	// three attributes and no module elements.
    	File mibFileNm = new File(new File(mibFileNameArg).getAbsolutePath());
        mibFile = mibFileNm.getName();
        mibOps = mibops;
        mibFileWithPath = mibFileNameArg;            
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docBuilderFactory.newDocumentBuilder();
        doc = docBuilder.getDOMImplementation().createDocument(null, "file", null);
        writeMibModules(mibFileNm);
        return doc;
    }
    
    /** 
     * This method returns
     * the MibOperations instance that is used
     * to parse the mib
     */
    public static MibOperations getMibOperations(){
        // Reads the shared static instance, so the result reflects files loaded by any converter
        // or by updateMibOperations.
        return mibOps;
    }
    /** 
     * This method returns
     * an enumeration of the loaded MibModule names
     */    
    public static Enumeration getMibModuleNames(){
        return mibOps.getMibModuleNames();
    }
    
    /**
     * Collects the file name of every module the shared mibOps holds, in the order its enumeration
     * returns them. With nothing loaded, the result is an empty array.
     */
    public static String[] getLoadedMibs() {
        Vector mib = new Vector();
        Enumeration e = mibOps.getMibModules();        
        while(e.hasMoreElements()) {
            mib.add(((MibModule)e.nextElement()).getFileName());
        }
        
        String[] mibsstr = (String[]) (String [])mib.toArray(new String[0]);
        return mibsstr;
    }
    
  

  /**
   * Loads another file into the shared mibOps without converting it, so later conversions can
   * resolve imports and foreign indexes against it. A load failure is printed and not rethrown.
   */
  public static void updateMibOperations(String mibPath) {
      try {
          mibOps.loadMibModule(mibPath);
      }
      catch(Exception exc) {
          System.out.println(exc.getMessage());
      }
  }
    
    /**
     * This method writes the modules defined in the given MIB file into the
     * document and saves it as an XML file next to the MIB file
     */
    public void writeMibModules(File mibFileArg) throws Exception{
        // The absolute path, because convert passes an absolute File, which the endsWith match
        // below needs.
        String mibFileName = mibFileArg.getPath();
        Element root = doc.getDocumentElement();
        root.setAttribute("name", mibFileArg.getName());
        root.setAttribute("type", "mib");
        root.setAttribute("version","1.0");
        
        Enumeration enumeration = mibOps.getMibModules();
        while(enumeration.hasMoreElements()) {    
            MibModule module = (MibModule)enumeration.nextElement();
        // Only modules whose file name ends with this path are written. Modules loaded earlier
        // from other files, such as imports, stay out of this document even though mibOps holds
        // them.
        if(module.getFileName().endsWith(mibFileName)){
            Element xmlModule = doc.createElement("module");
            xmlModule.setAttribute("name", module.getName());
            xmlModule.setAttribute("descriptorType", "NODETYPE");        
            root.appendChild(xmlModule);
            
            // The node tree is written first. The notification, textual-convention and used-module
            // elements therefore follow it in document order.
            constructXmlModule(xmlModule, module.getRootNodes(), module);
            // Notifications are gathered here only when getMibVersion() is false, the case the
            // INDEX check in constructXmlModule treats as not SMIv2. NOTIFICATION-TYPE nodes in
            // the tree still appear through createNode.
            if(!module.getMibVersion())
              constructNotification(xmlModule, module);
            constructTexualConvention(xmlModule, module);
            // The uses list goes onto the root, not the module element, and one list is added for
            // each matched module.
            constructUsedModules(root, module);            
        }
        }
        // Serializes the root to the input path plus ".xml", creating or overwriting that file.
        // For example, /opt/mibs/X-MIB becomes /opt/mibs/X-MIB.xml.
        writeXml(root, mibFileArg.getPath()+".xml");
    }
    
    private void constructUsedModules(Element root, MibModule moduleArg) throws Exception{
        // The uses element is appended even when no import resolves, which leaves it empty.
        Element uses = doc.createElement("uses");
        root.appendChild(uses);  
        MibModule mod1 = moduleArg;          
        // every imported module that is loaded is listed as a used module
        for(Enumeration en = mod1.getImports().keys();en.hasMoreElements();){
            String mod = (String)en.nextElement();
            // Import keys are module names. A module that was never loaded into the shared mibOps
            // returns null here and is left out without any message.
            MibModule modChild = mibOps.getMibModule(mod); 
            if(modChild != null) {
               Element usedModule = doc.createElement("usedModule");
                      usedModule.setAttribute("name", mod);
                      // The file attribute repeats the module name rather than giving a file path.
                      usedModule.setAttribute("file", mod);
                      uses.appendChild(usedModule);
            }
        }  
    }
    
    /**
     * Walks one level of children and recurses, so the element nesting mirrors the OID tree. For a
     * table entry, index handling has to finish before the entry's children recurse. That order
     * makes foreign index attributes land under parentNodeArg, which at that point is the table's
     * element, ahead of the entry's own columns.
     */
    private void constructXmlModule(Element parentNodeArg, Vector childListArg, MibModule module) throws Exception{
        int j = childListArg.size();
        for(int i = 0; i < j; i++) {
            Element subNode = null;
            MibNode node = (MibNode)childListArg.elementAt(i);
            if(node.isTableEntry()) {
                // Index names are labels, possibly including the named types checked below, not
                // MibNode objects.
                Vector indexNodes = node.getIndexNames(); // get the Index nodes From the Entry node.                
                Vector childs = node.getChildList();               
                for(int k = 0; k < indexNodes.size(); k++) { 
                     String index = (String)indexNodes.elementAt(k); // get the labels from the index nodes                     
                     boolean ver = module.getMibVersion();
                              
                              // Index nodes outside this entry are collected as foreign indexes.
                              // Named SMI types in the INDEX clause are allowed only in SMIv1 MIBs.
                                if(!index.equals("INTEGER") && !index.equals("OCTET STRING") &&
				   !index.equals("OBJECT IDENTIFIER") &&
                                   !index.equals("NetworkAddress") &&
                                   !index.equals("IpAddress")) {
                                  // The label is resolved through the shared mibOps, so an index
                                  // column defined in another loaded module can be found. An index
                                  // that is already a column of this entry is skipped, because the
                                  // normal walk writes it.
                                  MibNode indexNode = mibOps.getMibNode(index); 
                                   if(!childs.contains(indexNode))
                                      foreignIndexes.addElement(indexNode);
                                }
                                else if(ver)
                                  throw new RuntimeException("The loaded MIB is a SMIv2 MIB\n"+
                                  "The usage of the following named SMI types in the INDEX clause is allowed only in SMIv1 MIB \n"+
                                  "INTEGER,\nOCTET STRING,\nOBJECT IDENTIFIER,\nNetworkAddress\nIpAddress\n");
                                
                          }
                     }
                  
                
                // Each foreign index is written as a full attribute under the table element,
                // including its own instance element and a FOREIGN key. The list is then cleared
                // so that the next entry does not write the same indexes again.
                if(foreignIndexes.size() > 0) {
                   for(int k = 0; k < foreignIndexes.size(); k++) {                    
                       createAttribute(parentNodeArg, (MibNode)foreignIndexes.elementAt(k),false); 
                   }
                   
                 foreignIndexes.clear();
                }
            // Scalars, columns and tables become attribute or combinedAttribute elements. Entries
            // get no element, and every other node goes to createNode.
            if(node.isScalar() || node.isTableColumn() || node.isTable())
            {
                if(node.isTable()) { // If the node is a Table.
                    // tableNode must be set before createAttribute runs, because createParams
                    // reads it for the table's TableOID param.
                    tableNode = node;
                    tableOIDStr = node.getNumberedOIDString();                    
                }
                subNode = createAttribute(parentNodeArg, node, false);
                // tableElement is set after the element exists, so that the entry child, reached
                // through this table's recursion, can attach its columns to it.
                if(node.isTable())
                    tableElement = subNode;
            }
            
            else if(!node.isTableEntry())
                subNode = createNode(parentNodeArg, node, module);
            // For an entry, subNode is still null, which is why the entry's children go to
            // tableElement. Every other node nests its children under its own new element.
            Vector childList = node.getChildList();
            if(childList.size() > 0)
                if(node.isTableEntry())
                    constructXmlModule(tableElement, childList, module);
                else
                    constructXmlModule(subNode, childList, module);
        }
    }
    
    /**
     * NOTIFICATION-TYPE nodes become notification elements even inside the tree. Any other node
     * becomes a node element carrying both its numbered and named OIDs, with a description only
     * when one exists.
     */
    private Element createNode(Element parentNodeArg, MibNode node, MibModule module)throws Exception{
        if(node.getMacroType().equals("NOTIFICATION-TYPE"))
            return createNotification(parentNodeArg, node, module);
        else {
            Element subNode = doc.createElement("node");
            parentNodeArg.appendChild(subNode);
            subNode.setAttribute("name", node.getLabel());
            subNode.setAttribute("identifier", node.getNumberedOIDString());
            subNode.setAttribute("OIDString", node.getOIDString());
            subNode.setAttribute("descriptorType", "NODETYPE");
            if(node.getDescription() != null)
              subNode.setAttribute("description", node.getDescription());
            return subNode;
        }
    }
    
    /**
     * Each table column is written twice. The outer call, with isInstanceNode false, uses the
     * column name and an array type, and ends by recursing once with isInstanceNode true. That
     * inner call nests an element named label plus "Instance" with the scalar type and
     * indexRequired true. For example, column ifSpeed of type long yields attribute ifSpeed of
     * type long[] containing attribute ifSpeedInstance of type long.
     */
    private Element createAttribute(Element parentNodeArg, MibNode node, boolean isInstanceNode) {
        String type = getDataTypeString(node);
	String access = getAccess(node);
        String status = getStatus(node);
        String macroType = getMacroType(node);
        String reference = getReference(node);
	String nodeName = node.getLabel(); 
	if(node.isTableColumn()) {
            type = (isInstanceNode)?type:getArrayTypeString(type); 
            access = getAccess(node);
            nodeName = (isInstanceNode)?nodeName+"Instance":nodeName;
	}
                
       Element leafNode;
                // Tables become combinedAttribute elements. Scalars, columns and foreign index
                // nodes become attribute elements.
                if(node.isTable())
                  leafNode = doc.createElement("combinedAttribute");
                else
		  leafNode = doc.createElement("attribute");
		parentNodeArg.appendChild(leafNode);
		leafNode.setAttribute("name", nodeName);                                
		// Scalars get the instance suffix ".0", so 1.3.6.1.2.1.1.5 is written as identifier
		// 1.3.6.1.2.1.1.5.0. Columns and tables keep their bare OID.
		String oidString=node.getNumberedOIDString();
		if(node.isScalar())  
		   oidString+=".0";	
		leafNode.setAttribute("identifier", oidString); 
                leafNode.setAttribute("OIDString", node.getOIDString());
		//add the descriptorType as ATTRIBUTE	
		leafNode.setAttribute("descriptorType", "ATTRIBUTE");
		if(node.getSyntax() != null)
		   leafNode.setAttribute("MIBSyntax", node.getSyntax().getEquivname());
		// A node without a syntax shows a single space in the Syntax part. The shortDescription
		// always uses the OID without ".0".
		String syntax = (node.getSyntax() == null)?" ":node.getSyntax().getName() + "";
		String numberedOidString = node.getNumberedOIDString();		
		String shortDesc = "OID: " + numberedOidString + ", " + " Syntax: " + syntax + ", " + " Access: " + getAccess(node) + ", " + " JavaType: " + type;
		leafNode.setAttribute("shortDescription", shortDesc);
		//nodeType is SCALAR or COLUMNAR
		if(node.isLeaf())                
		{
		    String nodeType=(node.isScalar())?"SCALAR":"COLUMNAR";
		    leafNode.setAttribute("nodeType", nodeType);                    
		}
		if(node.getDescription() != null)
		    leafNode.setAttribute("description",node.getDescription());                
		leafNode.setAttribute("type", type);
		//add the default value                
		if(node.getDefval() != null)
		    leafNode.setAttribute("default",node.getDefval());
		leafNode.setAttribute("macroType", macroType);               
		leafNode.setAttribute("access", access);
		leafNode.setAttribute("status", status);                               
	        if(reference != null)
	            leafNode.setAttribute("reference", reference);                                
		//Add the key attribute for IndexNames                
		if(isIndexNode(node) && tableNode != null) {                    
                   if(tableNode.isInCurrentTable(node.getLabel()))                    
                     leafNode.setAttribute("key", "PRIMARY");                   
                   else {                    
                     leafNode.setAttribute("key", "FOREIGN");
                     leafNode.setAttribute("parenttablename", node.getParent().getParent().getLabel());
                     leafNode.setAttribute("parenttableoid", node.getParent().getParent().getNumberedOIDString());
                   }
                }
                // Written as the text "true" or "false", which separates a column's instance
                // element from its outer array element.
                leafNode.setAttribute("indexRequired", isInstanceNode+"");
                createTypeInfo(leafNode, node, isInstanceNode);
		createProtocolMap(leafNode, node, isInstanceNode, numberedOidString);                
                // The recursion happens only from the outer column call, so an instance element
                // never nests a further one.
                if(node.isTableColumn() && !isInstanceNode)                    
                  createAttribute(leafNode, node, true);                                
		return leafNode;
    }
    
    /**
     * The type is "TABLE" for tables and otherwise the decimal syntax tag, for example "4" for tag
     * 4. The identifier gets ".0" for scalars, just as the attribute's identifier does.
     */
    private Element createProtocolMap(Element parent, MibNode node, boolean isInstanceNode, String numberedOidStringArg) {
        Element protocolMap = doc.createElement("protocolMap");
        parent.appendChild(protocolMap);
        protocolMap.setAttribute("name", "SNMP");
        String type = "";
        String oidString = numberedOidStringArg;
        if(node.isTable())
           type = "TABLE";
        else
           type = node.getSyntax().getType()+""; 
        protocolMap.setAttribute("type", type);
        if(node.isScalar())
           oidString+=".0";
        protocolMap.setAttribute("identifier", oidString);
        createParams(protocolMap, node, isInstanceNode);
        return protocolMap;
    }
    
    /**
     * ResultType is always written first: 2 for syntax tag 4, and 3 for every other tag and for
     * tables, which have no syntax. Tables and outer column elements then get an OperationType of
     * 7 for a table or 9 for a column, the mib path, and TableOID from tableNode. Instance
     * elements get the mib path only when their tag is 4.
     */
    private void createParams(Element parent, MibNode node, boolean isInstanceNode) {
        Element params = doc.createElement("params");
        parent.appendChild(params);        
        Element param = doc.createElement("param");
        params.appendChild(param);
        param.setAttribute("name", "ResultType");
        param.setAttribute("type", "int");
        // 4 is the OCTET STRING type tag
        if(node.getSyntax() != null && node.getSyntax().getType() == 4) {
           param.setAttribute("value", "2");
           if(isInstanceNode)
             addParam(params, "MibsToBeLoaded", "java.lang.String", "./mibs/"+mibFile);
        }
        
        else
           param.setAttribute("value", "3"); 
        
        if(node.isTable() || (node.isTableColumn() && !isInstanceNode)) {
          param = doc.createElement("param");
          params.appendChild(param);          
          param.setAttribute("name", "OperationType");
          param.setAttribute("type", "int");
          param.setAttribute("value", node.isTable()?"7":"9");
          // The path is always "./mibs/" plus the bare file name, whatever directory the MIB was
          // read from.
          addParam(params, "MibsToBeLoaded", "java.lang.String", "./mibs/"+mibFile);
          if(tableNode != null)
          addParam(params, "TableOID", "java.lang.String", tableNode.getNumberedOIDString());
        }
    }
    
    /**
     * For tables the typeInfo element is built but never attached, so tables carry no typeInfo in
     * the output. Outer column elements stop after componentType. Enum and range detail therefore
     * appears only on scalars and on column instance elements.
     */
    private Element createTypeInfo(Element parent, MibNode node, boolean isInstanceNode) {
        boolean enumeration = false;
        boolean range = false;
        Element typeInfo = doc.createElement("typeInfo");
        if(!node.isTable()) {
            typeInfo.setAttribute("subType", node.getSyntax().getName());        
            parent.appendChild(typeInfo);        
        }
        if(node.isTableColumn() && !isInstanceNode) {
            typeInfo.setAttribute("componentType", getDataTypeString(node));
            return typeInfo;
        }
            
        // Both flags are written whenever either holds. For example, an enumerated syntax without
        // ranges gets enumerated "true" and range "false", plus enum children only.
        if(!node.isTable() && (node.getSyntax().isEnumerated() || node.getSyntax().isRanged())) {
           enumeration = (node.getSyntax().isEnumerated());
           range = (node.getSyntax().isRanged());
           typeInfo.setAttribute("enumerated", ""+enumeration);
           typeInfo.setAttribute("range", ""+range);
           if(enumeration)
             createEnum(typeInfo, node);                
           if(range)
             createRange(typeInfo, node);
        }
        return typeInfo;        
    }
    
    /**
     * Pairs values with labels by position, walking the length of the value array, so the label
     * array needs at least as many entries.
     */
    private void createEnum(Element parent, MibNode node) {
        int[] enumInt = node.getSyntax().getEnumint();
        String[] enumLbl = node.getSyntax().getEnumlabels();
        for(int i = 0; i< enumInt.length; i++) { 
          Element enumeration = doc.createElement("enum");
          parent.appendChild(enumeration);
          enumeration.setAttribute("name", enumLbl[i]);
          enumeration.setAttribute("value", enumInt[i]+"");
        }
    }
    
    private void createRange(Element parent, MibNode node) {
        String[] rangeItems = node.getSyntax().getRangeItems();
	for(int i = 0; i < rangeItems.length; i++){
           try{
            Element range = doc.createElement("range");
            parent.appendChild(range);
            // StringTokenizer treats each '.' as a delimiter rather than the pair, so "0..255"
            // yields the tokens 0 and 255. An item that yields only one token throws on the second
            // nextToken, and the empty catch then leaves an already appended range element with
            // min but no max.
            StringTokenizer st = new StringTokenizer(rangeItems[i], "..");
            range.setAttribute("min", st.nextToken());
            range.setAttribute("max", st.nextToken());
           }catch(Exception e){}
        }
    }   
    
    /**
     * The "notifications" container is created only when the first item arrives, so a module with
     * none gets no container. getMibVersion() chooses defined notifications or defined traps, and
     * the call from writeMibModules happens only when that flag is false.
     */
    private void constructNotification(Element parent, MibModule mibModule) throws Exception{
        Enumeration enumeration;
        if(mibModule.getMibVersion())
           enumeration  = mibModule.getDefinedNotifications();
        else
            enumeration = mibModule.getDefinedTraps();
        Element notif = null;
        while(enumeration.hasMoreElements()) {
            if(notif == null)  {                     
                notif = doc.createElement("node");
                parent.appendChild(notif);
                notif.setAttribute("name", "notifications");
                notif.setAttribute("descriptorType", "NODETYPE");
            }
            Object trap = enumeration.nextElement();             
                createNotification(notif, trap, mibModule);
        }
    }
    
    /**
     * Takes either a MibTrap or a MibNode, and anything that is not a MibTrap is cast to MibNode.
     * A trap's identifier is its enterprise OID, while a node's is its own numbered OID. Traps of
     * one enterprise therefore share an identifier and differ only in the GenericType or
     * SpecificType value written later.
     */
    private Element createNotification(Element parent, Object trapObj, MibModule mibModule)throws Exception {                        
        Element notification = doc.createElement("notification");
        parent.appendChild(notification);
        String name = null;
        String description = null;
        if(trapObj instanceof MibTrap) {
           name = ((MibTrap)trapObj).getName();
           String oid = ((MibTrap)trapObj).getEnterprise().toString();
           description = (((MibTrap)trapObj).getDescription());
           notification.setAttribute("name", name);
           notification.setAttribute("identifier", oid); 
           notification.setAttribute("description", description);
           String type = "com.adventnet.management.Event";
           String shortDesc = "OID: " + oid + "\n" + "Type: "+type;
           notification.setAttribute("shortDescription", shortDesc);
         }
        else {
           name = ((MibNode)trapObj).getLabel();
           String oid = ((MibNode)trapObj).getNumberedOIDString();
           notification.setAttribute("name", name);
           notification.setAttribute("identifier", oid);
           description = ((MibNode)trapObj).getDescription();
           notification.setAttribute("description", description);
	   String type = "com.adventnet.management.Event";
           String shortDesc = "OID: " + oid + "\n" + "JavaType: "+type;
           notification.setAttribute("shortDescription", shortDesc);
        }
        if(description != null)
            notification.setAttribute("description", description);

            // The children are appended in a fixed order: general information, varbinds if any,
            // then the SNMP protocol map.
            notification.setAttribute("type", "com.adventnet.management.Event");
            notification.setAttribute("descriptorType","ATTRIBUTE");
	    createInfoNotificationObjects(notification, trapObj);
                
                
               	createVarbindNotificationObjects(notification, trapObj, mibModule);
		createNotificationProtocolMap(notification, trapObj);
                
        return notification;
    }
    
    /**
     * Holds fixed header entries under the name GeneralInformation. Only the Enterprise, type-code
     * and Trapoid entries carry a value taken from the MIB.
     */
    private void createInfoNotificationObjects(Element parent, Object trapObj) {
        Element notificationObjects = doc.createElement("notificationObjects");
        parent.appendChild(notificationObjects);
        String type = "java.util.Properties";
        String description = "Represents the set of properties present in the notification event object."
                +"Can be got from notification event by calling event.getProperties()";
        notificationObjects.setAttribute("name", "GeneralInformation");
        notificationObjects.setAttribute("type", "java.util.Properties");
        notificationObjects.setAttribute("description", description);
        String shortDesc = "JavaType: "+type;
        notificationObjects.setAttribute("shortDescription", shortDesc);
        createInfoSubObjects(notificationObjects,trapObj);
    }
    
     /**
      * A trap yields an Enterprise entry and one code entry, named GenericType when getTrapType()
      * is 0 and SpecificType otherwise, carrying getValue(). A notification node yields a single
      * Trapoid entry holding its OID. Both kinds then get AgentAddress and Time entries.
      */
     private void createInfoSubObjects(Element parent, Object trapObjArg) {        
         String des = "";
         String type = "";
         String shortDesc = "";
         if(trapObjArg instanceof MibTrap) {
                MibTrap trapObj = (MibTrap)trapObjArg;                 
                Element notificationObj = doc.createElement("notificationObject");
                parent.appendChild(notificationObj);
                type = "java.lang.String";
                notificationObj.setAttribute("name", "Enterprise");
                notificationObj.setAttribute("type", type);
                notificationObj.setAttribute("value", trapObj.getEnterprise().toString());
                des = "Identifies the type of Managed Object generating the trap";
                notificationObj.setAttribute("description", des);
                shortDesc = "JavaType: "+type;
                notificationObj.setAttribute("shortDescription", shortDesc);
                notificationObj = doc.createElement("notificationObject");
                parent.appendChild(notificationObj);
                
                if(trapObj.getTrapType() == 0) {
                    notificationObj.setAttribute("name", "GenericType");
                    des = "Indicates one of a number of generic trap types";
                 }
                else {
                    notificationObj.setAttribute("name", "SpecificType");
                    des = "Indicates one of a number of specific trap codes";
                 }
                
                type = "int";
                notificationObj.setAttribute("type", type);                       
                notificationObj.setAttribute("value", trapObj.getValue()+"");
                notificationObj.setAttribute("description", des);
                shortDesc = "JavaType: "+type;
                notificationObj.setAttribute("shortDescription", shortDesc);
          }
      
         else {          
          MibNode nodeObj = (MibNode)trapObjArg;
          Element notificationObj = doc.createElement("notificationObject");
          parent.appendChild(notificationObj);
          notificationObj.setAttribute("name", "Trapoid");      
	  type = "java.lang.String";
	  des = "The object identifier that represents the trap generated by the managed object";
          notificationObj.setAttribute("type", type);
          notificationObj.setAttribute("value", nodeObj.getNumberedOIDString());
          notificationObj.setAttribute("description", des);
	  shortDesc = "JavaType: "+type;
          notificationObj.setAttribute("shortDescription", shortDesc);
         } 
             // AgentAddress and Time are written for both kinds and have no value attribute.
             Element notificationObj = doc.createElement("notificationObject");
             parent.appendChild(notificationObj);
             notificationObj.setAttribute("name", "AgentAddress");
	     type = "java.lang.String";
 	     des = "Provides the address of the managed object generating the notification";
             notificationObj.setAttribute("type", type);
             notificationObj.setAttribute("description", des);
	     shortDesc = "JavaType: "+type;
             notificationObj.setAttribute("shortDescription", shortDesc);
	     notificationObj = doc.createElement("notificationObject");
             parent.appendChild(notificationObj);
             type = "long";
             des = "Provides the amount of time that has elapsed between the last network reinitialization and generation of the trap";
             notificationObj.setAttribute("name", "Time");
             // The displayName gives the unit in milliseconds, while the name stays "Time" and the
             // type is long.
             notificationObj.setAttribute("displayName", "Time(ms)"); 
             notificationObj.setAttribute("type", type);
             notificationObj.setAttribute("description", des);
	     shortDesc = "JavaType: "+type;
             notificationObj.setAttribute("shortDescription", shortDesc);
    }
    
    private void createVarbindNotificationObjects(Element parent, Object trapObj, MibModule mibModule) throws Exception{
        // The variable list comes from getVariables() for traps and from getObjects() for nodes.
        // When it is null no varbinds element is written, while an empty list gives an empty
        // varbinds element.
        Vector vec = (trapObj instanceof MibTrap)? ((MibTrap)trapObj).getVariables():((MibNode)trapObj).getObjects();
       
        if(vec == null)
          return;
        Element notificationObjects = doc.createElement("notificationObjects");
        parent.appendChild(notificationObjects);        
        notificationObjects.setAttribute("name", "varbinds");
	notificationObjects.setAttribute("type", "java.util.Hashtable");
        notificationObjects.setAttribute("description", "The data field of the SNMP trap PDU."
                +"Each variable binding associates a particular object instance with its current value");               
 	String description = "The data field of the SNMP trap PDU.Each variable binding "
 	 +"associates a particular object instance with its current value";
 	String type = "java.util.Hashtable";
 	String shortDesc = "JavaType: "+type;
 	notificationObjects.setAttribute("description", description);
        notificationObjects.setAttribute("shortDescription", shortDesc);
        createVarbindSubObject(notificationObjects, trapObj, mibModule);
    }
    
    private void createVarbindSubObject(Element parent, Object trapObj, MibModule mibModule) throws Exception{
        // Re-reads the same list, which the caller has already found to be non-null.
        Vector vec = (trapObj instanceof MibTrap)? ((MibTrap)trapObj).getVariables():((MibNode)trapObj).getObjects();
        for(int i = 0; i < vec.size(); i++) {
            String name = (String)vec.elementAt(i);
            Element notificationObj = doc.createElement("notificationObject");
            parent.appendChild(notificationObj);
            notificationObj.setAttribute("name", name);
            // Names are looked up only in the module being converted. A name that resolves to null
            // still gets an element, holding just its name, with no identifier or type.
            MibNode node1 =  mibModule.getMibNodeByName(name);
	    if(node1 != null) {                     
	      notificationObj.setAttribute("identifier", node1.getNumberedOIDString());
              String type = getDataTypeString(node1);
              notificationObj.setAttribute("type", type);
              String syntax = (node1.getSyntax() == null)?" ":node1.getSyntax().getName() + "";
              String numberedOidString = node1.getNumberedOIDString();		
              // Uses the same format as an attribute's shortDescription, with the bare OID and no
              // ".0".
              String shortDesc = "OID: " + numberedOidString + ", " + " Syntax: " + syntax + ", " + " Access: " + getAccess(node1) + ", " + " JavaType: " + type;
              notificationObj.setAttribute("shortDescription", shortDesc);
              if(node1.getDescription() != null)  
	        notificationObj.setAttribute("description", node1.getDescription());
            }
          }
        
    }    
    
    private void createNotificationProtocolMap(Element parent, Object trapObj) {
        Element protocolMap = doc.createElement("protocolMap");
        parent.appendChild(protocolMap);
        protocolMap.setAttribute("name", "SNMP");
        protocolMap.setAttribute("type", "NOTIFICATION");
        // The identifier matches createNotification: the enterprise OID for a trap and the node's
        // own OID for a notification node.
        String objectId = (trapObj instanceof MibTrap)? ((MibTrap)trapObj).getEnterprise().toString():((MibNode)trapObj).getNumberedOIDString();
        protocolMap.setAttribute("identifier", objectId);
         if(trapObj instanceof MibTrap)
            createNotificationParams(protocolMap, trapObj);
         else {
           Element params = doc.createElement("params");
           protocolMap.appendChild(params);          
           // Notification nodes get only Version v2c and the mib path, with no type-code param.
           addParam(params, "Version", "java.lang.String", "v2c");
           addParam(params, "MibsToBeLoaded", "java.lang.String", "./mibs/"+mibFile);
         }
    }
    
    /**
     * The code param comes first and is marked fixed. For example, a trap with getTrapType() 0 and
     * value 3 gets GenericType=3, followed by Version v1, Enterprise and MibsToBeLoaded.
     */
    private void createNotificationParams(Element parent, Object trapObj) {
        Element params = doc.createElement("params");
        parent.appendChild(params);        
        Element param = doc.createElement("param");
        params.appendChild(param);        
        if(((MibTrap)trapObj).getTrapType() == 0)
            param.setAttribute("name", "GenericType");
        else
            param.setAttribute("name", "SpecificType");
        
        param.setAttribute("type", "int");
        param.setAttribute("value", ((MibTrap)trapObj).getValue()+"");
	param.setAttribute("fixed", "true");      
        addParam(params, "Version", "java.lang.String", "v1");
        addParam(params, "Enterprise", "java.lang.String", ((MibTrap)trapObj).getEnterprise().toString());
        addParam(params, "MibsToBeLoaded", "java.lang.String", "./mibs/"+mibFile);
    }    
    
    /**
     * The container named "TexualConventions" is created lazily, only when the first convention
     * arrives. Unlike the notifications container, it has no descriptorType.
     */
    private void constructTexualConvention(Element parent, MibModule mibModule) {
        Enumeration enumeration = mibModule.getDefinedTCs();
        Element node = null;
        while(enumeration.hasMoreElements()) {
            if(node == null){                
                node = doc.createElement("node");
                parent.appendChild(node);
                node.setAttribute("name", "TexualConventions");
            }
            MibTC tc = (MibTC)enumeration.nextElement();             
                createTexualConvention(node, tc);
        }
    }
    
    /**
     * Each convention becomes a name-only node element. Its description is added only when it is
     * neither null nor empty.
     */
    private void createTexualConvention(Element parent, MibTC tcArg) {
        Element tc = doc.createElement("node");
	parent.appendChild(tc);
        tc.setAttribute("name", tcArg.getName());
        String desc = tcArg.getTCDescription();
        if(desc != null && !desc.equals(""))                
            tc.setAttribute("description", desc);
    }
    
    /**
     * Serializes the given element's subtree, here the root, with an identity Transformer. INDENT
     * "yes" requests line breaks, and the file at fileNameArg is created or overwritten.
     */
    private void writeXml(Element rootArg, String fileNameArg) throws Exception {
        TransformerFactory fac  = TransformerFactory.newInstance();
        Transformer trans = fac.newTransformer();
        javax.xml.transform.Source domSource = new DOMSource(rootArg);
        javax.xml.transform.Result streamResult = new StreamResult(new File(fileNameArg));
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        trans.transform(domSource, streamResult);
    }
    
    /**
     * Only a column can be an index. Its parent entry's INDEX list is searched for the plain label
     * and also for the label prefixed with "IMPLIED ", for example "IMPLIED ifName". An entry
     * without index names gives false.
     */
    private boolean isIndexNode(MibNode node) {        
        if(!node.isTableColumn()) 
            return false;
        MibNode entry = node.getParent();
        Vector indxNames = entry.getIndexNames();
        if(indxNames == null) 
            return false;
        boolean isIndex = false;
        isIndex = indxNames.contains(node.getLabel());
        if(!isIndex)
            isIndex = indxNames.contains("IMPLIED "+node.getLabel());        
        return isIndex;
    }

    private static String getStatus(MibNode nodeArg) {
        return nodeArg.getStatus();
    }
    
    private static String getMacroType(MibNode node) {
        return node.getMacroType();
    }
    private static String getReference(MibNode node) {
        return node.getReference();
    }
    
    /**
     * Maps the library's numeric access codes to names, and tables always get READ. Codes 0 and 1
     * give NOACCESS, 43690 gives READ and 43691 gives WRITE. Code 43706 falls through to 43708,
     * and both give READWRITE. Any other code yields an empty string.
     */
    private static String getAccess(MibNode nodeArg) {
        if(nodeArg.isTable())
           return "READ";
        int accessVal = nodeArg.getAccess();       
	String access = "";
	switch (accessVal){
		case 0:	access = "NOACCESS";
					break;

		case 1:	access = "NOACCESS";
					break;

		case 43690:	access = "READ";
					break;

		case 43691:	access = "WRITE";
					break;

		case 43706:	

		case 43708:	access = "READWRITE";
								break;
		default:
						break;
	}
	return access;
    }
    
    /**
     * java.lang.String becomes the short "String[]", int and long become their array types, and
     * "Table" stays as it is. Any other input yields an empty string.
     */
    private static String getArrayTypeString(String typeArg) {   
	String arrayType = "";
	if( typeArg.equals(String.class.getName()))
	   arrayType =	"String[]";
	else if(typeArg.equals("int"))
	   arrayType = "int[]";
	else if(typeArg.equals("long"))
	   arrayType = "long[]";
	else if(typeArg.equals("Table"))
       	   arrayType = "Table";
	return arrayType;
    }
    
    /**
     * Tables give "Table" and a node without a syntax gives null. Otherwise syntax tag 2 gives
     * int; tags 65, 66, 67 and 70 give long; tags 3, 4, 6, 64 and 68, and every unlisted tag, give
     * java.lang.String.
     */
    private static String getDataTypeString(MibNode nodeArg) {
        if(nodeArg.isTable()) {
           return "Table";
        }
        LeafSyntax syntax = nodeArg.getSyntax();
        String dType = null;
        if(syntax == null)
          return null;
        switch(syntax.getType()) {
          case 2:
               dType = "int"; 
               break;
          case 3:
          case 4:
          case 6:
          case 64:
          case 68:
             dType = String.class.getName();
             break;
          case 65:
          case 66:
          case 67:
          case 70: dType = "long";
                                   break;
          default:
		        dType = String.class.getName();
		        break;
          }
       return dType;
    }
    
    /**
     * Builds the element from this instance's doc, so it works only after convert has created one.
     * The parent must also belong to that same document.
     */
    public void addParam(Element parentArg, String nameArg, String typeArg, String valueArg) {
       Element param = doc.createElement("param");
       param.setAttribute("name", nameArg);
       param.setAttribute("type", typeArg);
       param.setAttribute("value", valueArg);
       parentArg.appendChild(param); 
    }
    
    /**
     * This main method converts the ASN.1 Structure Of Management Information (SMI)
     * files to xml
     * @param args paths of the ASN.1 files
     */
    public static void main(String args[]) throws Exception {
        // With no arguments nothing is converted. Each argument is converted in turn (one that
        // fails is reported and the others still convert), and all of them share the static mibOps.
        if(args.length == 0)
                {
                } 
        // Because mibOps keeps modules from earlier arguments, each run still writes only modules
        // whose file name ends with its own path. Used-module lookups, however, can resolve
        // against modules that earlier arguments loaded.
        for(int i=0;i<args.length;i++)
            try { new MibToXmlConvertor(args[i]); }
            catch(Exception e) { System.err.println(args[i] + ": " + e.getMessage()); }
    }
}
