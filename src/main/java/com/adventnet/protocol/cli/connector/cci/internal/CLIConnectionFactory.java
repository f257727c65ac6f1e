/*
 * CCI connection factory for the CLI resource adapter: getConnection hands allocation to the
 * ConnectionManager with the ManagedConnectionFactory given at construction, wrapping any caller
 * spec in a CLIConnectionRequestInfo. The class is also its own ProtocolConnectionSpecFactory:
 * customizeConnectionSpec copies a CLIConnectionSpec and resolves placeholder values in its
 * transport parameters and connection ID against a ProtocolContext. A configuration factory and a
 * naming Reference are only stored and returned through their setters and getters.
 */
package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.spi.internal.CLIConnectionRequestInfo;
import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.config.RAXMLConfigurationParser;
import com.adventnet.protocol.connector.cci.PlaceHolderMetaData;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

import lombok.SneakyThrows;

public class CLIConnectionFactory
    implements
        ProtocolConnectionFactory,
        ProtocolConnectionSpecFactory,
        Serializable,
        Referenceable {
  private static final String CLASS_NAME = CLIConnectionFactory.class.getName();
  private ManagedConnectionFactory mcf;
  private ConnectionManager cm;
  private Reference reference;
  // logging facility
  private transient LogManager logMgr = LogManager.getLogManager();
  private transient Logger out = logMgr.getLogger("CLIOUT");
  private ProtocolConfigurationFactory cfactory;

  public CLIConnectionFactory(ManagedConnectionFactory mcf, ConnectionManager cm) {
    this.mcf = mcf;
    if (cm != null) {
      this.cm = cm;
    }
  }

  public Connection getConnection() throws ResourceException {
    out.entering(CLASS_NAME, "getConnection");
    Connection con = null;
    // A null request info asks the manager for a connection without caller-specific properties.
    con = (Connection) cm.allocateConnection(mcf, null);
    out.exiting(CLASS_NAME, "getConnection");
    return con;
  }

  public Connection getConnection(ConnectionSpec cspec) throws ResourceException {
    out.entering(CLASS_NAME, "getConnection", cspec);
    Connection con = null;
    // Wrapping the spec lets the managed connection factory match or create connections by the
    // caller's settings.
    ConnectionRequestInfo conReqInfo = new CLIConnectionRequestInfo(cspec);
    con = (Connection) cm.allocateConnection(mcf, conReqInfo);
    out.exiting(CLASS_NAME, "getConnection");
    return con;
  } 

  public ResourceAdapterMetaData getMetaData() throws ResourceException {
    return new CLIResourceAdapterMetaData();
  }

  public RecordFactory getRecordFactory() throws ResourceException {
    return new CLIRecordFactory();
  }

  public ProtocolRecordFactory getProtocolRecordFactory() throws ResourceException {
    return new CLIRecordFactory();
  } 

  public void setReference(Reference reference) {
    this.reference = reference;
  }

  public Reference getReference() {
    return reference;
  }

  public RAXMLConfigurationParser getRAXMLConfigurationParser() throws ResourceException {
    return null;
  } 

  public ProtocolConfigurationFactory getProtocolConfigurationFactory() throws ResourceException {
    // Stays null until setProtocolConfigurationFactory has been called.
    return cfactory;
  } 

  public void setProtocolConfigurationFactory(ProtocolConfigurationFactory configfactory) {
    cfactory = configfactory;
  } 

  public ProtocolConnectionSpecFactory getProtocolConnectionSpecFactory() throws ResourceException {
    // Returning this makes customizeConnectionSpec the spec factory used by callers of this
    // method.
    return this;
  } 

  /**
   * SneakyThrows lets checked exceptions from the body escape without being declared.
   */
  @SneakyThrows
  public ProtocolConnectionSpec customizeConnectionSpec(
      ProtocolConnectionSpec connSpec,
      ProtocolContext ctx)
      throws ResourceException {
    out.log(Level.FINEST, "customizeConnectionSpec entering {0}", connSpec);
    CLIConnectionSpec cliConn = null;
    try {
      // The casts require a CLIConnectionSpec, so any other spec type fails with
      // ClassCastException; substitution is applied to the clone, not to the passed spec object.
      cliConn = (CLIConnectionSpec) ((CLIConnectionSpec) connSpec).clone();
      String customizedValue = null;
      CLITransportParameters transParams = cliConn.getTransportParameters();
      substitutePlaceHoldersInMap(transParams, ctx, null);
      cliConn.setTransportParameters(transParams);
      // The resolved ID is also written as the transport parameters' ID so both stay equal; for
      // example "$host" with the context value "r1" gives "r1" for both, while a context value
      // that is not a String makes both null.
      if (cliConn.getConnectionID() != null) {
        customizedValue = customizeParam(cliConn.getConnectionID(), ctx, null);
        cliConn.setConnectionID(customizedValue);
        transParams.setTransportParamsID(customizedValue);
        cliConn.setTransportParameters(transParams);
      }
      return cliConn;
    }
    finally {
      out.log(Level.FINEST, "customizeConnectionSpec exiting {0}", cliConn);
    }
  }

  /**
   * Rewrites String values in place by putting under keys that already exist, which does not
   * change the key set being iterated. Null values are skipped, while a non-String key or a
   * non-null non-String value stops with NotSupportedException.
   */
  private void substitutePlaceHoldersInMap(
      Map transParams,
      ProtocolContext ctx,
      PlaceHolderMetaData phmd)
      throws ResourceException {
    Iterator transKeys = transParams.keySet().iterator();
    while (transKeys.hasNext()) {
      Object keyObj = transKeys.next();
      if (!(keyObj instanceof String)) {
        throw new NotSupportedException(
         "Placeholder substitution of values with Non String Keys is not supported");
      }
      String keyName = (String) keyObj;
      Object valueObj = transParams.get(keyObj);
      if (valueObj instanceof String) {
        String value = (String) valueObj;
        String customizedValue = customizeParam(value, ctx, phmd);
        // A null result means the placeholder could not be resolved, so the original text such as
        // "$port" is left in the map.
        if (customizedValue != null) {
          transParams.put(keyName, customizedValue);
        }
      }
      else if (valueObj != null) {
        throw new NotSupportedException(
            "Placeholder substitution of Non String values is not supported. Key=" +
                keyName + "value=" + valueObj);
      }
    }
  }

  /**
   * Three forms: "$name" looks up name in the context and returns it only if it is a String,
   * otherwise null; a leading backslash escapes, so "\$name" becomes the literal "$name"; any
   * other text is returned unchanged.
   */
  private String customizeParam(String param, ProtocolContext ctx, PlaceHolderMetaData phmd)
      throws ResourceException {
    out.log(Level.FINEST, "customizeParam entering {0}", param);
    String retParams = null;
    try {
      if (param.startsWith("$")) {
        String dynValue = param.substring(1);
        Object applnValue = ctx.get(dynValue, phmd);
        if (applnValue instanceof String) {
          retParams = (String) applnValue;
          return retParams;
        }
        return null;
      }
      else if (param.startsWith("\\")) {
        retParams = param.substring(1);
        return retParams;
      }
      else {
        retParams = param;
        return retParams;
      }
    }
    finally {
      // Logs the returned value, which is null when the context gave no String for a placeholder.
      out.log(Level.FINEST, "exiting {0}", retParams);
    }
  }
}
