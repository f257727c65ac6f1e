package com.adventnet.sd.pm.xml;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.DVHandlerTemplate;
import com.adventnet.persistence.xml.DynamicValueHandler;
import com.adventnet.persistence.xml.DynamicValueHandlerRepositry;
import com.adventnet.persistence.xml.DynamicValueHandlingException;
import com.adventnet.persistence.xml.XmlDoUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * SAX handler that turns each attributed element into one or more rows. It links them through
 * foreign keys from the element nesting and from TABLE:COLUMN:ID references, and collects them in
 * one DataObject. Instances hold per-parse state and are not meant for concurrent parses.
 */
class XmlParser implements ContentHandler {

	private XMLReader parser;
	/**
	 * Rows of the currently open elements, innermost on top.
	 */
	private Stack parents;
	private MetaDataUtil metaDataUtil;

	//Stores the column reference value and its associated ID
	private HashMap columnNameToID;

	// The global DataObject to which all the created rows are added.
	private DataObject globalDataObject;

	// This List stores the TableName for which rows have been created
	// or will be created.
	//String's (TableName) will be stored here
	private List rowsCreated;

	/**
	 * Reference value to the rows still waiting for its ID.
	 */
	private HashMap toUpdateIdRefs;
	/**
	 * Reference value to the column names waiting for it, kept in step with toUpdateIdRefs.
	 */
	private HashMap columnValueToColumnName;
	/**
	 * True while inside a Products element; it changes how ProductFamily is mapped.
	 */
	private boolean isProductFamilyRelation = false;

	private static Logger logger = Logger.getLogger(XmlParser.class.getName());

	/**
	 * Receive notification of character data inside an element.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method to take specific actions for each chunk of character data
	 * (such as adding the data to a node or buffer, or printing it to
	 * a file).</p>
	 *
	 * @param ch     The characters.
	 * @param start  The start position in the character array.
	 * @param end    The number of characters to use from the
	 *               character array.
	 * @throws SAXException Any SAX exception, possibly
	 *                      wrapping another exception.
	 * @see org.xml.sax.ContentHandler#characters
	 */
	@Override
	public void characters(char[] ch, int start, int end) throws SAXException {
	}

	/**
	 * End the scope of a prefix-URI Mapping.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method in a subclass to take specific actions at the end of
	 * each prefix mapping.</p>
	 *
	 * @param prefix The prefix that was being mapping.
	 * @throws SAXException The client may throw
	 *                      an exception during processing.
	 * @see org.xml.sax.ContentHandler#endPrefixMapping
	 */
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/**
	 * Receive notification of ignorable whitespace in element content.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method to take specific actions for each chunk of ignorable
	 * whitespace (such as adding data to a node or buffer, or printing
	 * it to a file).</p>
	 *
	 * @param ch     The whitespace characters.
	 * @param start  The start position in the character array.
	 * @param length The number of characters to use from the
	 *               character array.
	 * @throws SAXException The client may throw
	 *                      an exception during processing.
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * Receive notification of a processing instruction.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method in a subclass to take specific actions for each
	 * processing instruction, such as setting status variables or
	 * invoking other methods.</p>
	 *
	 * @param target The processing instruction target.
	 * @param data   The processing instruction data, or null if
	 *               none is supplied.
	 * @throws SAXException The client may throw
	 *                      an exception during processing.
	 * @see org.xml.sax.ContentHandler#processingInstruction
	 */
	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	/**
	 * Receive an object for locating the origin of SAX document events.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method in a subclass if they wish to store the locator for use
	 * with other document events.</p>
	 *
	 * @param locator A locator for all SAX document events.
	 * @see org.xml.sax.ContentHandler#setDocumentLocator
	 * @see org.xml.sax.Locator
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
	}

	/**
	 * Receive notification of a skipped entity.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method in a subclass to take specific actions for each
	 * skipped entity.</p>
	 *
	 * @param name The name of the skipped entity.  If it is a
	 *             parameter entity, the name will begin with '%', and if
	 *             it is the external DTD subset, it will be the string
	 *             "[dtd]".
	 * @throws SAXException The client may throw
	 *                      an exception during processing.
	 * @see org.xml.sax.ContentHandler#skippedEntity
	 */
	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * Begin the scope of a prefix-URI Namespace mapping.
	 * <p>
	 * <p>By default, do nothing.  Application writers may override this
	 * method in a subclass to take specific actions at the start of
	 * each prefix mapping.</p>
	 *
	 * @param prefix The Namespace prefix being declared.
	 * @param uri    The Namespace URI the prefix is mapped to.
	 * @throws SAXException The client may throw
	 *                      an exception during processing.
	 * @see org.xml.sax.ContentHandler#startPrefixMapping
	 */
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
		logger.fine("DEBUG startDocument() called ");
		// All lookup state is reset per document, so references never resolve across documents.
		parents = new Stack();
		columnNameToID = new HashMap();
		rowsCreated = new ArrayList();
		toUpdateIdRefs = new HashMap();
		columnValueToColumnName = new HashMap();
	}

	private String[] getChangedTableNames(String qName) {
		// ProductFamily maps to MSProductFamilyDetail only outside a Products element. Inside one
		// it falls through to the default, so "ProductFamily" becomes "MSProductFamily".
		if ((qName.equals("ProductFamily")) && (isProductFamilyRelation == false)) {
			qName = "MS" + qName + "Detail";
			return (new String[]{qName});
		} else if (qName.equals("Patch")) {
			return (new String[]{"Patch", "MSPatch"});
		} else if (qName.equals("Bulletin")) {
			return (new String[]{"Bulletin", "MSBulletin"});
		} else if (qName.equals("Location")) {
			return (new String[]{"Location"});
		} else if (qName.equals("AffectedProduct")) {
			return (new String[]{"AffectedProduct"});
		} else if (qName.equals("NewPatchInfo")) {
			return (new String[]{"NewPatchInfo"});
		} else if (qName.equals("MSPMDependencyServicePack")) {
			return (new String[]{"MSPMDependencyServicePack"});
		} else if (qName.equals("Product")) {
			return (new String[]{"Product", "MSProduct"});
		} else if (qName.equals("BulletinDatastore")) {
			return (new String[]{"BulletinDatastore"});
		} else if (qName.equals("MSSoftwareCheck")) {
			return (new String[]{"MSSoftwareCheck"});
		} else {
			// Default mapping prefixes "MS", e.g. element "Foo" becomes table "MSFoo".
			return (new String[]{"MS" + qName});
		}
	}

	private Row[] getRowsForTables(String[] tableNames) throws SAXException {
		try {
			TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableNames[0]);
			if (tableDef == null) {
				logger.log(Level.INFO, "No table definition available for the Element : " + tableNames[0]);
				return null;
			}
			// Only the first table's definition is checked. A null result or an
			// IllegalArgumentException makes startElement skip the element.
			if ("Patch".equals(tableNames[0])) {
				Row rowTemp1 = new Row(tableNames[0]);
				Row rowTemp2 = new Row(tableNames[1]);
                // The MSPatch row takes whatever PATCHID the new Patch row holds, so both rows
                // share the key.
                rowTemp2.set("PATCHID", rowTemp1.get("PATCHID"));
				return (new Row[]{rowTemp1, rowTemp2});
			} else if ("Bulletin".equals(tableNames[0])) {
				Row rowTemp1 = new Row(tableNames[0]);
				Row rowTemp2 = new Row(tableNames[1]);
				return (new Row[]{rowTemp1, rowTemp2});
			} else if (tableNames[0].equals("Product")) {
				Row rowTemp1 = new Row(tableNames[0]);
				Row rowTemp2 = new Row(tableNames[1]);
				return (new Row[]{rowTemp1, rowTemp2});
			} else if (tableNames[0].equals("BulletinDatastore")) {
				Row rowTemp1 = new Row(tableNames[0]);
				// BulletinDatastore rows default TYPE to "Windows"; a TYPE attribute can still
				// overwrite it.
				rowTemp1.set("TYPE", "Windows");
				return (new Row[]{rowTemp1});
			} else {
				return (new Row[]{new Row(tableNames[0])});
			}
		} catch (MetaDataException exp) {
			exp.printStackTrace();
			SAXException saxExp = new SAXException(exp.getMessage());
			saxExp.initCause(exp);
			throw saxExp;
		} catch (IllegalArgumentException iae) {
			logger.log(Level.INFO, "No table available for the element : " + tableNames[0]);
			logger.log(Level.INFO, "Exception while creating row for the element : " + iae.getMessage());
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * This is used to create Row by using the Attributes
	 * and the TableDefinition
	 */

	@Override
	public void startElement(String name, String localName, String qName, Attributes atts) throws SAXException {
		try {
			logger.log(Level.FINE, "DEBUG startElement() called for {0}", qName);

			if (qName.equals("Products")) {
				isProductFamilyRelation = true;
			}

			// An element with no attributes creates no row and pushes nothing, so its children see
			// the next open ancestor on the stack as their parent.
			if (atts.getLength() <= 0) {
				return;
			}
			String tableNames[] = getChangedTableNames(qName);
			Row[] rows = getRowsForTables(tableNames);
			if (rows == null) {
				return;
			}
			
			for (int counter = 0; counter < tableNames.length; counter++) {
				logger.log(Level.FINE, "DEBUG startElement() going to create Row for {0}", qName);
				String tableName = tableNames[counter];
				rowsCreated.add(tableName);
				Row row = rows[counter];
				
				TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableName);

				java.util.List columnLists = (java.util.List) tableDef.getColumnList();
				if (columnLists != null) {
					// Dynamic values are computed for every column first. The attribute pass below
					// may overwrite them, except for columns that have a table:column generator. A
					// column with no matching attribute is passed "" to its handler.
					for (int i = 0; i < columnLists.size(); i++) {
						ColumnDefinition col_temp = (ColumnDefinition) columnLists.get(i);
						String columnName = (String) col_temp.getColumnName();
						String columnValue = getAttributeValue(atts, columnName);

						logger.log(Level.FINE, "About to check DynamicValue config: for columnName {0} & columnValue {1}", new Object[]{columnName, columnValue});
						if (XmlDoUtil.checkIfDynamicValueGeneratorExists(tableName)) {
							Object value = getDynamicValue(tableName, col_temp.getColumnName(), columnValue);
							logger.log(Level.FINE, "DynamicValue  Obtained is {0} for ColumnName {1}", new Object[]{value, columnName});
							if (value != null) {
								row.set(columnName, value);
							}
						}
					}
				}

				logger.log(Level.FINE, "DEBUG startElement() TableDefinition for {0} is  : {1}", new Object[]{tableName, tableDef});

				for (int i = 0; i < atts.getLength(); i++) {
					String columnName = atts.getQName(i); // Column Name here
					String columnValue = atts.getValue(columnName);

					// An MSFileChg element that carries an AFileChangeID attribute is dropped. Its
					// name is taken back out of rowsCreated so endElement does not pop a row that
					// was never pushed.
					if (tableName.equals("MSFileChg") && columnName.indexOf("AFileChangeID") != -1) {
						rowsCreated.remove(tableName);
						return;
					} else if (tableName.equals("MSFileChg") && columnName.indexOf("SFileChangeID") != -1) {
						columnName = "FileChangeID";
					} else if (tableName.equals("Product") && columnName.equals("CurrentVersion")) {
						columnName = "Version";
					}

					// A value counts as a reference only when it has the form TABLE:COLUMN:ID, the
					// colon is not the first character and TABLE has a table definition. Any other
					// value, including one with a colon, is stored as plain data.
					if ((columnValue.indexOf(":") > 0) && (checkIfTableExists(columnValue) == true)) {
						int index = tableDef.getColumnIndex(columnName, true);

						logger.log(Level.FINE, "DEBUG SurrogateKey column value is {0}", columnValue);

						// If the referenced column already holds a value here (for example one set
						// by a dynamic value generator), this row owns the ID and publishes it.
						// Otherwise the row is a referrer that waits for or takes that ID.
						if (row.get(index) == null) {
							logger.log(Level.FINE, "DEBUG columnNameToID values is {0}", columnNameToID);

							//Check whether the Column Contains an Entry already.					
							Object placeHolder = columnNameToID.get(columnValue);
							//if contains the entry			
							if (placeHolder != null) {

								logger.fine("DEBUG Set the ColumnValue into the Row ");

								//If placeHolder is not null Set the value into the Row 
								row.set(index, placeHolder);
							} else {
								//Get the list of Rows refering this Row(columnValue);
								List vec = (List) toUpdateIdRefs.get(columnValue);

								if (vec == null) {
									vec = new ArrayList();
									toUpdateIdRefs.put(columnValue, vec);
								}

								// Stores all the Rows which need to be updated with the Value
								// for this ID
								vec.add(row);

								List vec2 = (List) columnValueToColumnName.get(columnValue);
								if (vec2 == null) {
									vec2 = new ArrayList();
									columnValueToColumnName.put(columnValue, vec2);
								}
								vec2.add(columnName);
							}
						} else {
							logger.fine("DEBUG updated into the List ");

							//Update columnNameToID with the Column Value

							columnNameToID.put(columnValue, row.get(index));

							logger.log(Level.FINE, "DEBUG Surrogate Key List is {0}", columnNameToID);

							if (toUpdateIdRefs.containsKey(columnValue)) {
								logger.log(Level.FINE, "XMLDO: a entry already exists in the toUpdateIdRefs {0}", columnValue);

								//Get the Rows waiting for this Value
								List vec = (List) toUpdateIdRefs.get(columnValue);

								logger.log(Level.FINE, " The Row for this Id are {0} ", vec);
								for (int k = 0; k < (vec.size()); k++) {
									//Get the Row
									Row temp = (Row) vec.get(k);

									TableDefinition tabDef = MetaDataUtil.getTableDefinitionByName(temp.getTableName());

									if (tabDef != null) {
										//Get the list of Foreign Key definitions
										java.util.List fkDefs = tabDef.getForeignKeyList();

										if (fkDefs != null) {
											logger.log(Level.FINE, "List of fkDefs is {0} ", fkDefs);
											ForeignKeyDefinition fkColDef;
											for (int l = 0; l < fkDefs.size(); l++) {

												//For Each entry in the Definitions get the list of Column
												//Defintions which are involved in Foreign Key Creation
												fkColDef = (ForeignKeyDefinition) fkDefs.get(l);

												List fk_column_defs = fkColDef.getForeignKeyColumns();

												logger.log(Level.FINE, "FK Column Def: are {0} ", fk_column_defs);

												//For each Column Def Get the Local and the Master Column Definition
												for (int j = 0; j < fk_column_defs.size(); j++) {
													ColumnDefinition local = (ColumnDefinition) ((ForeignKeyColumnDefinition)
															fk_column_defs.get(j)).getLocalColumnDefinition();

													ColumnDefinition master = (ColumnDefinition) ((ForeignKeyColumnDefinition)
															fk_column_defs.get(j)).getReferencedColumnDefinition();

													//Get the ColumnName
													String localColName = local.getColumnName();

													logger.log(Level.FINE, "XMLDO: Local columnName is  **** {0}", localColName);
													String colName = getColName(columnValue);
													String columnToUpdate = getColumnNameToUpdate(columnValue, localColName);

													// A queued row is filled only through a foreign key
													// whose referenced column matches the COLUMN part
													// and whose local column is one that was queued for
													// this reference. A column that already holds a
													// value keeps it.
													if (colName.equalsIgnoreCase(master.getColumnName()) && localColName.equalsIgnoreCase(columnToUpdate)) {
														logger.log(Level.FINE, "XMLDO: Updated the list of values for {0} with  {1}", new Object[]{localColName, columnNameToID.get(columnValue)});

														//Update the values for the ColumnName with the ColumnValue
														// if temp.get(localColName) is not equal to null dont set the value
														if (temp.get(localColName) == null) {
															temp.set(localColName, columnNameToID.get(columnValue));
														}
													}
												}//end of for (int j=0;j<fk_column_defs.size();j++)
											} //end of for (int l=0;l<fkDefs.size();l++)
										} //end of (fkDefs!=null)
									} //end of  if(tabDef!=null)
								} //end of  for (int k=0;k<(vec.size());k++)
							} //end of if (toUpdateIdRefs.containsKey(columnValue))
						} //end of Else
					} //end of if ((columnValue.indexOf(":") > 0) && checkIfTableExists(columnValue))
					else {

						int index = tableDef.getColumnIndex(columnName, true);
						if (index <= -1) {
							logger.log(Level.FINE, "DEBUG Index for Column returened is -1 for {0}", columnName);
						} else {
							java.util.List columnDefLists = tableDef.getColumnList();
							// getColumnIndex is one-based here and returns -1 for an unknown
							// column. The column list is zero-based, hence index - 1, while
							// row.set takes the one-based index.
							ColumnDefinition columnDef = (ColumnDefinition) columnDefLists.get(index - 1);

							if (columnDef != null) {
								columnName = columnDef.getColumnName();

								// A column with its own table:column generator keeps the generated
								// value and is not overwritten by the raw attribute.
								if (!(XmlDoUtil.checkIfDynamicValueGeneratorExists(tableName + ":" + columnName))) {
									logger.log(Level.FINE, "DEBUG Index for {0} is {1}", new Object[]{columnName, new Integer(index)});

									String dataType = columnDef.getDataType();

									logger.log(Level.FINE, "************ The column name {0}", columnDef.getColumnName());
									// Converts the attribute text to the column's declared data
									// type before it is stored.
									Object value_to_set = (Object) XmlDoUtil.convert(columnValue, dataType);
									row.set(index, value_to_set);
								}
							}
						}
					}//end of else
				} //End of for (int i=0;i<atts.getLength();i++)

				logger.log(Level.FINE, " DEBUG startElement() STACK IS {0} ", parents);

				// Foreign key values are copied from open ancestor rows only after the attributes
				// are applied, so only columns still null are filled.
				if (!parents.empty()) {
					logger.fine("DEBUG startElement() STACK !EMPTY calling the updateColumnValuesFromRowsInStack");
					updateColumnValuesFromRowsInStack(row);
				}

				// Every row pushed here is matched by one pop in endElement, keyed by the table
				// name added to rowsCreated.
				parents.push(row);

				logger.log(Level.FINE, " DEBUG ADDED ROW INTO STACK {0}", parents);
			}
		} catch (MetaDataException exp) {
			exp.printStackTrace();
			SAXException saxExp = new SAXException(exp.getMessage());
			saxExp.initCause(exp);
			throw saxExp;
		} catch (IllegalArgumentException iae) {
			logger.log(Level.INFO, " No table available for the element : " + qName);
			logger.log(Level.INFO, "Exception while creating row for the element : " + iae.getMessage());
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private String getColumnNameToUpdate(String columnValue, String localColName) {
		logger.log(Level.FINE, " getColumnNameToUpdate: columnValueToColumnName Map is {0} ", columnValueToColumnName);
		logger.log(Level.FINE, "getColumnNameToUpdate: Called for columnValue : {0}  and columnName : {1}", new Object[]{columnValue, localColName});

		String returnName = null;
		List vec = (List) columnValueToColumnName.get(columnValue);
		// Returns the queued column name that equals localColName ignoring case, or null when none
		// matches.
		for (int i = 0; i < vec.size(); i++) {
			returnName = (String) vec.get(i);
			if (returnName.equalsIgnoreCase(localColName)) {
				logger.log(Level.FINE, "Return Name {0} matches with {1}", new Object[]{returnName, localColName});
				break;
			} else {
				returnName = null;
			}
		}
		logger.log(Level.FINE, "getColumnNameToUpdate: Return String is {0}", returnName);
		return returnName;
	}

	private boolean checkIfTableExists(String columnValue) {
		boolean tableExists = false;
		if (columnValue == null) {
			return tableExists;
		}
		try {
			// Everything before the first colon is taken as the table name. Any lookup failure is
			// treated as "no such table".
			String tableName = columnValue.substring(0, columnValue.indexOf(":"));
			logger.log(Level.FINE, "TableName is {0} ", tableName);
			TableDefinition def = MetaDataUtil.getTableDefinitionByName(tableName);
			logger.log(Level.FINE, "TableDefinition for tablename {0} is {1}", new Object[]{tableName, def});
			if (def != null) {
				tableExists = true;
			}
		} catch (Exception exp) {
			tableExists = false;
		}
		logger.log(Level.FINE, "Status of TableName exists is {0}", new Boolean(tableExists));
		return tableExists;
	}

	// columnValue has the form TABLE:COLUMN:ID; returns the COLUMN part
	private String getColName(String columnValue) {
		// Needs at least two colons, e.g. "MSPatch:PATCHID:p1" gives "PATCHID".
		String colName = columnValue.substring(columnValue.indexOf(":") + 1, columnValue.lastIndexOf(":"));
		return colName;
	}

	private String getAttributeValue(Attributes attrs, String columnName) {
		String name;
		String value = "";
		// Attribute names are matched ignoring case; the first match wins, and "" is returned when
		// there is none.
		for (int i = 0; i < attrs.getLength(); i++) {
			name = attrs.getQName(i);
			logger.log(Level.FINE, "DEBUG getAttributeValue() called for {0}", name);
			if (name.equalsIgnoreCase(columnName)) {
				value = attrs.getValue(name);
				logger.log(Level.FINE, "DEBUG getAttributeValue() called for {0}  value is {1}", new Object[]{name, value});
				break;
			}
		}
		return value;
	} //end of getAttributeValue()

	//Method to update Proper Id's 
	private void updateFKColumnValues(Row parent, Row child, TableDefinition childTableDef) {
		try {

			HashMap union_list = null;
			String tableName_parent = parent.getTableName();
			java.util.List fk_columnList = (java.util.List) (childTableDef.getForeignKeyList());

			logger.log(Level.FINE, "Child TableName is {0}", childTableDef.getTableName());
			logger.log(Level.FINE, "FK List for Child Table is {0}", fk_columnList);

			logger.fine("About to resolve the FK DEfns: ");
			// With one foreign key, all of its local columns are mapped. With several, only local
			// columns that are part of the child's primary key are mapped, so values are not
			// pulled in through keys to other tables.
			if (fk_columnList.size() == 1) {
				logger.fine("FK List is ONLY ONE ");
				union_list = getColumnNameMapping(fk_columnList, null, true, tableName_parent);

				logger.log(Level.FINE, "UNION LIST IS {0}", union_list);
			} else {
				PrimaryKeyDefinition pkDefn = childTableDef.getPrimaryKey();
				List pkColumnList = pkDefn.getColumnList();

				logger.log(Level.FINE, "PK COLUMN LIST IS {0}", pkColumnList);

				union_list = getColumnNameMapping(fk_columnList, pkColumnList, false, tableName_parent);
			}

			logger.log(Level.FINE, "UNION LIST IS {0}", union_list);
			Object[] keys = (Object[]) (union_list.keySet().toArray());
			for (int k = 0; k < keys.length; k++) {
				String currentRowColName = (String) keys[k];
				// Only child columns that are still null are filled, so explicit attribute values
				// win over inherited ones.
				if (child.get(currentRowColName) == null) {
					child.set(currentRowColName, parent.get((String) union_list.get(currentRowColName)));
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	//This method is used to obtain the equations for the PK list and Map
	//the FK columns to it. Contains a visibity to the Column List which 
	//are only primary key to the Child Table. so that there wont be any Mappings
	//from FK's of other Tables (which are reffered by this Child ..) It Returns a 
	//Mapping between the CurrentRow(Child) ColumnName and the Parent ColumnNAme.
	private HashMap getColumnNameMapping(List fk_columnList, List pkColumnList, boolean singleFk, String tableName_parent) {
		HashMap mapping = new HashMap();

		// For a single foreign key this list starts empty and collects every local column, so the
		// contains check below always passes.
		if ((pkColumnList == null) && (singleFk)) {
			pkColumnList = new ArrayList();
		}

		for (int i = 0; i < fk_columnList.size(); i++) {
			ForeignKeyDefinition fkDef = (ForeignKeyDefinition) fk_columnList.get(i);
			List fk_column_defs = fkDef.getForeignKeyColumns();
			for (int j = 0; j < fk_column_defs.size(); j++) {
				ColumnDefinition localColDef = (ColumnDefinition) ((ForeignKeyColumnDefinition)
						fk_column_defs.get(j)).getLocalColumnDefinition();
				String localColName = localColDef.getColumnName();

				if ((singleFk) && (!pkColumnList.contains(localColName))) {
					pkColumnList.add(localColName);
				}

				if (pkColumnList.contains(localColName)) {
					ColumnDefinition referenceColDef = (ColumnDefinition) ((ForeignKeyColumnDefinition)
							fk_column_defs.get(j)).getReferencedColumnDefinition();
					String tableName = referenceColDef.getTableName();
					// Only pairs whose referenced table is the given parent table are mapped. The
					// result maps child column name to parent column name.
					if (tableName.equals(tableName_parent)) {
						String actualColumnName = referenceColDef.getColumnName();
						mapping.put(localColDef.getColumnName(), actualColumnName);
					}
				}
			}
		}

		return mapping;
	}
	//end of getColumnNameMapping()

	@Override
	public void endElement(String uriName, String localName, String qName) throws SAXException {
		logger.log(Level.FINE, "DEBUG endElement() called ******{0}", qName);

		if (qName.equals("Products")) {
			isProductFamilyRelation = false;
		}

		String[] tableNames = getChangedTableNames(qName);

		for (int counter = 0; counter < tableNames.length; counter++) {
			String tableName = tableNames[counter];
			if (!parents.empty()) {
				Row row = null;
				try {
					// Pops one row for each table name still listed. Names are removed one
					// occurrence at a time, so nested elements of the same table stay balanced.
					if (rowsCreated.contains(tableName)) {
						rowsCreated.remove(tableName);
						row = (Row) parents.pop();

						// Before the closed row is stored, its values are pushed into any open
						// ancestor rows that reference its table.
						updateAllReferingTables(row);
						globalDataObject.addRow(row);
					}
				} catch (com.adventnet.persistence.DataAccessException exp) {
					// A DataAccessException from addRow is logged and parsing goes on with the
					// next table name.
					logger.log(Level.INFO, "Duplicate row found for the Row : " + row);
					SAXException sax = new SAXException(exp.getMessage());
					sax.initCause(exp);
				} catch (MetaDataException exp) {
					exp.printStackTrace();
					SAXException sax = new SAXException(exp.getMessage());
					sax.initCause(exp);
					throw sax;
				}
			}
		}
	}

	/**
	 * Returns null when there is no table definition, template or handler, or when the handler
	 * yields null. The caller then leaves the column untouched.
	 */
	private Object getDynamicValue(String tableName, String columnName, String xmlAttribute) throws DynamicValueHandlingException, MetaDataException {
		Object returnValue = null;
		logger.fine("DEBUG updateDynamicValuesIfGeneratorExists called");
		boolean exists = false;

		logger.log(Level.FINE, "DEBUG updateDynamicValuesIfGeneratorExists tableNAme is ******{0}", tableName);

		TableDefinition tabDef = MetaDataUtil.getTableDefinitionByName(tableName);
		if (tabDef == null) {
			return returnValue;
		}
		ColumnDefinition colDef = tabDef.getColumnDefinitionByName(columnName);

		logger.log(Level.FINE, "DEBUG getDynamicValue() ColumnDef: is ******{0}**********{1}", new Object[]{colDef, columnName});
		
		Object temp = DynamicValueHandlerRepositry.getDVHandlerTemplate(tableName, columnName);

		logger.log(Level.FINE, "DEBUG getDynamicValue() DVHT is ******{0}**********", temp);
		if (temp != null) {
			DVHandlerTemplate dvTemplate = (DVHandlerTemplate) temp;

			logger.log(Level.FINE, "DEBUG DVTemplate is {0}", dvTemplate);

			DynamicValueHandler handler = dvTemplate.getDynamicValueHandler();

			logger.log(Level.FINE, "DEBUG DVHandler Template is {0}", handler);

			if (handler != null) {
				returnValue = handler.getColumnValue(dvTemplate.getTableName(), dvTemplate.getColumnName(), dvTemplate.getConfiguredAttributes(), xmlAttribute);
				logger.log(Level.FINE, "DEBUG getDynamicValueHandler() returnvalue is ******{0}**", returnValue);

				if (returnValue == null) {
					logger.log(Level.WARNING, "DynamicValueGeneration: null returned for columnname {0} of table {1}", new Object[]{columnName, tableName});
				}
			}
		}
		logger.log(Level.FINE, "DEBUG getDynamicValueHandler() value returened is ******{0}*******", returnValue);
		return returnValue;
	}

	@Override
	public void endDocument() throws SAXException {
		logger.fine("DEBUG endDocument() called ******");
		// The maps are cleared here, but globalDataObject is kept so parse can return it.
		columnNameToID.clear();
		rowsCreated.clear();
		columnValueToColumnName.clear();
		toUpdateIdRefs.clear();
	}

	private void updateColumnValuesFromRowsInStack(Row currentRow) throws MetaDataException {
		String currentRowTableName = currentRow.getTableName();
		logger.log(Level.FINE, "DEBUG updateAllReferingTables called for ******{0}", currentRowTableName);

		List masterTableNames = new ArrayList();

		TableDefinition tabDef = MetaDataUtil.getTableDefinitionByName(currentRowTableName);
		java.util.List fkList = tabDef.getForeignKeyList();
		if (fkList != null) {
			for (int i = 0; i < fkList.size(); i++) {
				ForeignKeyDefinition fkDef = (ForeignKeyDefinition) fkList.get(i);
				String masterTable = fkDef.getMasterTableName();
				masterTableNames.add(masterTable);
			}

			String parentTableName = ((Row) parents.peek()).getTableName();
			// When the direct parent is a master table, only that row is used. Otherwise, with
			// more than one open row, every open row of any master table is used, scanning from
			// the bottom of the stack. With one open row that is not a master, nothing is copied.
			if (masterTableNames.contains(parentTableName)) {
				updateFKColumnValues((Row) parents.peek(), currentRow, tabDef);
				return;
			}
			if (parents.size() > 1) {
				logger.log(Level.FINE, "DEBUG ELSE ******{0}**********", masterTableNames);

				for (int i = 0; i < masterTableNames.size(); i++) {
					String master = (String) masterTableNames.get(i);
					for (int j = 0; j < parents.size(); j++) {
						Row rowFromStack = (Row) parents.get(j);
						String rowFromStack_tableName = rowFromStack.getTableName();

						if (rowFromStack_tableName.equals(master)) {
							updateFKColumnValues(rowFromStack, currentRow, tabDef);
						}
					}
				}
				return;
			}

		} else {
			logger.fine("DEBUG updateColumnValuesFromRowsInStack() The Table has no FK definitions calling the updateAllReferingTables() ");
		}
	}

	private void updateAllReferingTables(Row currentRow) throws MetaDataException {
		String currentRowTableName = currentRow.getTableName();
		logger.log(Level.FINE, "DEBUG updateAllReferingTables() Table name is  ******{0}", currentRowTableName);
		List referingTableDefs = null;

		referingTableDefs = MetaDataUtil.getAllRelatedTableDefinitions(currentRowTableName);
		logger.log(Level.FINE, "DEBUG updateAllReferingTables ******{0}**********", referingTableDefs);

		if (referingTableDefs == null) {
			logger.log(Level.FINE, "DEBUG WARNING This has no refering tables {0}", currentRowTableName);
			return;
		}

		for (int i = 0; i < referingTableDefs.size(); i++) {
			TableDefinition temp_tableDef = (TableDefinition) referingTableDefs.get(i);
			String tableName = temp_tableDef.getTableName();

			logger.log(Level.FINE, "DEBUG updateAllReferingTables ***{0}", tableName);

			for (int j = 0; j < parents.size(); j++) {
				Row rowFromStack = (Row) parents.get(j);
				String parentTableName = rowFromStack.getTableName();

				// Here the closing row acts as the parent, and the open stack row of a referring
				// table receives its key values.
				if ((tableName.equals(parentTableName))) {
					logger.fine("DEBUG Inside the check *********");
					updateFKColumnValues(currentRow, rowFromStack, MetaDataUtil.getTableDefinitionByName(parentTableName));
					logger.log(Level.FINE, "DEBUG ABOUT to call updateAllReferingTables() for  {0}", rowFromStack.getTableName());
				}
			}
		} //end of referingTableDefs loop
	}

	DataObject transform(String fileName) throws SAXException, IOException, com.adventnet.persistence.DataAccessException {
		URL url = new File(fileName).toURL();
		return transform(url);
	}

	DataObject transform(InputSource input) throws SAXException, IOException, com.adventnet.persistence.DataAccessException {
		return parse(input, this);
	}

	DataObject transform(URL url) throws SAXException, IOException, com.adventnet.persistence.DataAccessException {
		return parse(new InputSource(url.toExternalForm()), this);
	}

	private DataObject parse(InputSource input, XmlParser recognizer) throws SAXException, IOException, com.adventnet.persistence.DataAccessException {
		// A fresh DataObject per parse, so rows from earlier transforms are not carried over.
		globalDataObject = DataAccess.constructDataObject();

		logger.fine("DEBUG PARSER IS NULL ******");
		SAXParserFactory factory = SAXParserFactory.newInstance();

		// Namespace processing is off, so qName carries the plain element name that the table
		// mapping expects.
		factory.setNamespaceAware(false);
		try {
			// Keep external entities and external DTDs out of the parsed document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser().getXMLReader();
		} catch (javax.xml.parsers.ParserConfigurationException parseExp) {
			SAXException sax = new SAXException(parseExp.getMessage());
			sax.initCause(parseExp);
			throw sax;
		}

		parser.setContentHandler(recognizer);
		// Errors and fatal errors abort the parse; warnings are ignored.
		parser.setErrorHandler(recognizer.getDefaultErrorHandler());
		parser.parse(input);

		logger.log(Level.FINE, "DEBUG XmlParser Final DataObject is {0} ", globalDataObject);
		return globalDataObject;
	}

	protected ErrorHandler getDefaultErrorHandler() {
		return (ErrorHandler) new ErrorHandler() {

			@Override
			public void error(SAXParseException ex) throws SAXException {
				throw ex;
			}

			@Override
			public void fatalError(SAXParseException ex) throws SAXException {
				throw ex;
			}

			@Override
			public void warning(SAXParseException ex) throws SAXException {
			}
		};
	}

	protected EntityResolver getDefaultEntityResolver() {
		return (EntityResolver) new EntityResolver() {

			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
				InputSource ip = null;
				return ip;
			}
		};
	}

	public static void main(String args[]) {
		try {
			XmlParser xml2do = new XmlParser();
			URL url = new java.io.File("logging.xml").toURL();
			xml2do.transform(url);
		} catch (Exception sax) {
			sax.printStackTrace();
		}
	}
}
