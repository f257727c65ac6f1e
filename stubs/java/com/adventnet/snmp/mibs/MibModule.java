/*
 * Stand-in for MibModule of the in-house SNMP API (com.adventnet.snmp.mibs): one module of a loaded
 * MIB file, over jsmiparser's SmiModule. Only the members that the MIB-to-XML converter calls.
 */
package com.adventnet.snmp.mibs;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jsmiparser.smi.SmiImports;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiNotificationType;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiTextualConvention;
import org.jsmiparser.smi.SmiTrapType;
import org.jsmiparser.smi.SmiVersion;
import org.jsmiparser.util.token.IdToken;

public class MibModule {

    private final MibOperations ops;
    private final SmiModule module;

    SmiModule smi() {
        return module;
    }

    MibModule(MibOperations ops, SmiModule module) {
        this.ops = ops;
        this.module = module;
    }

    public String getName() {
        return module.getId();
    }

    /** The absolute path of the file the module was loaded from. */
    public String getFileName() {
        File file = ops.fileOf(module);
        return file == null ? null : file.getPath();
    }

    /** true for an SMIv2 module. */
    public boolean getMibVersion() {
        return module.getVersion() == SmiVersion.V2;
    }

    /**
     * The names of the modules it imports, space-separated, in import order; the SMI base modules
     * built into the parser (loaded from no file) are not among them.
     */
    public String getImportedModules() {
        StringBuilder names = new StringBuilder();
        for (SmiImports from : module.getImports()) {
            SmiModule imported = from.getModule();
            if (imported != null && ops.fileOf(imported) != null) {
                names.append(names.length() == 0 ? "" : " ").append(imported.getId());
            }
        }
        return names.toString();
    }

    /** Imported module name to the Vector of the names imported from it. */
    public Hashtable getImports() {
        Hashtable imports = new Hashtable();
        for (SmiImports from : module.getImports()) {
            Vector names = new Vector();
            for (IdToken symbol : from.getSymbolTokens()) {
                names.add(symbol.getId());
            }
            imports.put(from.getModuleToken().getId(), names);
        }
        return imports;
    }

    /** The module's nodes whose parent is not defined in this module, in OID order. */
    public Vector getRootNodes() {
        List<SmiOidValue> roots = new ArrayList<SmiOidValue>();
        for (SmiOidValue value : module.getOidValues()) {
            SmiOidNode parent = value.getNode() == null ? null : value.getNode().getParent();
            if (value.getNode() != null && (parent == null || MibNode.valueIn(parent, module) == null)) {
                roots.add(value);
            }
        }
        roots.sort((a, b) -> MibNode.compareOids(a.getNode().getOid(), b.getNode().getOid()));
        Vector result = new Vector();
        for (SmiOidValue value : roots) {
            result.add(ops.node(value));
        }
        return result;
    }

    public MibNode getMibNodeByName(String label) {
        SmiOidValue value = module.findOidValue(label);
        return value == null ? null : ops.node(value);
    }

    /** The NOTIFICATION-TYPE nodes, as MibNode. */
    public Enumeration getDefinedNotifications() {
        Vector result = new Vector();
        for (SmiNotificationType notification : module.getNotificationTypes()) {
            result.add(ops.node(notification));
        }
        return result.elements();
    }

    /** The TRAP-TYPE definitions, as MibTrap. */
    public Enumeration getDefinedTraps() {
        Vector result = new Vector();
        for (SmiTrapType trap : module.getTrapTypes()) {
            result.add(new MibTrap(trap));
        }
        return result.elements();
    }

    /** The TEXTUAL-CONVENTION definitions, as MibTC. */
    public Enumeration getDefinedTCs() {
        Vector result = new Vector();
        for (SmiTextualConvention tc : module.getTextualConventions()) {
            result.add(new MibTC(tc));
        }
        return result.elements();
    }
}
