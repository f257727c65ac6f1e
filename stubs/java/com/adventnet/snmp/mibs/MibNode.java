/*
 * Stand-in for MibNode of the in-house SNMP API (com.adventnet.snmp.mibs): one OID definition of a
 * loaded module (OBJECT IDENTIFIER value, OBJECT-TYPE, NOTIFICATION-TYPE or other OID macro), over
 * jsmiparser's SmiOidValue. Children are the definitions of the same module below it, in OID order.
 * Only the members that the MIB-to-XML converter calls.
 */
package com.adventnet.snmp.mibs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsmiparser.smi.AccessAll;
import org.jsmiparser.smi.SmiDefaultValue;
import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiNotificationType;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidMacro;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiVariable;
import org.jsmiparser.util.location.Location;
import org.jsmiparser.util.token.IdToken;

public class MibNode {

    private final MibOperations ops;
    private final SmiOidValue value;

    MibNode(MibOperations ops, SmiOidValue value) {
        this.ops = ops;
        this.value = value;
    }

    public String getLabel() {
        return value.getId();
    }

    /** Dotted numbers, e.g. "1.3.6.1.4.1". */
    public String getNumberedOIDString() {
        return value.getOidStr();
    }

    /** Dotted labels from the root, a number where a level has no name. */
    public String getOIDString() {
        StringBuilder oid = new StringBuilder();
        for (SmiOidNode node = value.getNode(); node != null && node.getParent() != null; node = node.getParent()) {
            String label = node.getValues().isEmpty() ? ops.labelOf(node) : node.getValues().get(0).getId();
            oid.insert(0, oid.length() == 0 ? label : label + ".");
        }
        return oid.toString();
    }

    public boolean isTable() {
        return value instanceof SmiTable;
    }

    public boolean isTableEntry() {
        return value instanceof SmiRow;
    }

    public boolean isTableColumn() {
        return value instanceof SmiVariable && ((SmiVariable) value).isColumn();
    }

    public boolean isScalar() {
        return value instanceof SmiVariable && ((SmiVariable) value).isScalar();
    }

    public boolean isLeaf() {
        return value instanceof SmiVariable;
    }

    /** For a table: whether its entry has a column of that label. */
    public boolean isInCurrentTable(String label) {
        return value instanceof SmiTable && ((SmiTable) value).getRow() != null
                && ((SmiTable) value).getRow().findColumn(label) != null;
    }

    /** For an entry: the labels of its INDEX objects (those of the augmented entry for AUGMENTS); else null. */
    public Vector getIndexNames() {
        if (!(value instanceof SmiRow)) {
            return null;
        }
        SmiRow row = (SmiRow) value;
        while (row.getAugments() != null && row.getIndexes().isEmpty()) {
            row = row.getAugments();
        }
        Vector names = new Vector();
        for (SmiIndex index : row.getIndexes()) {
            if (index.getColumn() != null) {
                names.add(index.getColumn().getId());
            }
        }
        return names;
    }

    public Vector getChildList() {
        Vector children = new Vector();
        if (value.getNode() != null) {
            for (SmiOidNode child : value.getNode().getChildren()) {
                SmiOidValue childValue = valueIn(child, value.getModule());
                if (childValue != null) {
                    children.add(ops.node(childValue));
                }
            }
        }
        return children;
    }

    public MibNode getParent() {
        SmiOidNode parent = value.getNode() == null ? null : value.getNode().getParent();
        if (parent == null || parent.getValues().isEmpty()) {
            return null;
        }
        SmiOidValue parentValue = valueIn(parent, value.getModule());
        return ops.node(parentValue != null ? parentValue : parent.getValues().get(0));
    }

    /** For a NOTIFICATION-TYPE: the labels of its OBJECTS, or null without that clause. */
    public Vector getObjects() {
        if (!(value instanceof SmiNotificationType) || ((SmiNotificationType) value).getObjectTokens() == null) {
            return null;
        }
        Vector names = new Vector();
        for (IdToken object : ((SmiNotificationType) value).getObjectTokens()) {
            names.add(object.getId());
        }
        return names;
    }

    /** OBJECT-TYPE, NOTIFICATION-TYPE, OBJECT IDENTIFIER, or the keyword of the other macro that defines it. */
    public String getMacroType() {
        if (value instanceof SmiObjectType) {
            return "OBJECT-TYPE";
        }
        if (value instanceof SmiNotificationType) {
            return "NOTIFICATION-TYPE";
        }
        if (value instanceof SmiOidMacro) {
            return keywordAfterDefinition();
        }
        return "OBJECT IDENTIFIER";
    }

    public String getDescription() {
        if (value instanceof SmiObjectType) {
            return ((SmiObjectType) value).getDescription();
        }
        if (value instanceof SmiNotificationType) {
            return ((SmiNotificationType) value).getDescription();
        }
        return null;
    }

    public String getStatus() {
        return value instanceof SmiOidMacro && ((SmiOidMacro) value).getStatus() != null
                ? ((SmiOidMacro) value).getStatus().toString() : null;
    }

    /** jsmiparser keeps the REFERENCE clause of notifications only. */
    public String getReference() {
        return value instanceof SmiNotificationType ? ((SmiNotificationType) value).getReference() : null;
    }

    /**
     * not-accessible 0, accessible-for-notify 1, read-only 43690, write-only 43691, read-write 43706,
     * read-create 43708; -1 for a node that is not an OBJECT-TYPE.
     */
    public int getAccess() {
        AccessAll access = value instanceof SmiObjectType ? ((SmiObjectType) value).getAccessAll() : null;
        if (access == null) {
            return -1;
        }
        switch (access) {
            case NOT_ACCESSIBLE: return 0;
            case ACCESSIBLE_FOR_NOTIFY: return 1;
            case READ_ONLY: return 43690;
            case WRITE_ONLY: return 43691;
            case READ_WRITE: return 43706;
            case READ_CREATE: return 43708;
            default: return -1;
        }
    }

    /** The SYNTAX of an OBJECT-TYPE leaf; null for other nodes. */
    public LeafSyntax getSyntax() {
        return value instanceof SmiVariable && ((SmiVariable) value).getType() != null
                ? new LeafSyntax(((SmiVariable) value).getType()) : null;
    }

    /** The DEFVAL as written: a number, an enumeration label, a string, {bits}, or an OID name. */
    public String getDefval() {
        SmiDefaultValue defval = value instanceof SmiVariable ? ((SmiVariable) value).getDefaultValue() : null;
        if (defval == null) {
            return null;
        }
        if (defval.getEnumValue() != null) {
            return defval.getEnumValue().getId();
        }
        if (defval.getIntegerValue() != null) {
            return defval.getIntegerValue().toString();
        }
        if (defval.getCStringValue() != null) {
            return defval.getCStringValue();
        }
        if (defval.getHexStringValue() != null) {
            return "'" + defval.getHexStringValue() + "'H";
        }
        if (defval.getBinaryStringValue() != null) {
            return "'" + defval.getBinaryStringValue() + "'B";
        }
        if (defval.getBitsValue() != null) {
            StringBuilder bits = new StringBuilder();
            for (SmiNamedNumber bit : defval.getBitsValue()) {
                bits.append(bits.length() == 0 ? "" : ", ").append(bit.getId());
            }
            return "{" + bits + "}";
        }
        if (defval.getOidValue() != null) {
            return defval.getOidValue().getId();
        }
        if (defval.getSymbolValue() != null) {
            return defval.getSymbolValue().getId();
        }
        return defval.getOidNode() != null ? defval.getOidNode().getOidStr() : null;
    }

    // ---- helpers of the package

    static SmiOidValue valueIn(SmiOidNode node, SmiModule module) {
        for (SmiOidValue candidate : node.getValues()) {
            if (candidate.getModule() == module) {
                return candidate;
            }
        }
        return null;
    }

    static int compareOids(int[] a, int[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return Integer.compare(a.length, b.length);
    }

    /** jsmiparser does not keep which macro defined an OID; read it after the name in the MIB file. */
    private String keywordAfterDefinition() {
        Location location = value.getLocation();
        java.io.File file = ops.fileOf(value.getModule());
        if (location == null || file == null) {
            return "OBJECT IDENTIFIER";
        }
        try {
            List<String> lines = Files.readAllLines(Paths.get(file.getPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
            StringBuilder rest = new StringBuilder(lines.get(location.getLine() - 1).substring(location.getColumn() - 1));
            for (int i = location.getLine(); i < lines.size() && i < location.getLine() + 2; i++) {
                rest.append('\n').append(lines.get(i));
            }
            Matcher keyword = Pattern.compile("^\\S+\\s+([A-Z][A-Z-]*)").matcher(rest);
            return keyword.find() ? keyword.group(1) : "OBJECT IDENTIFIER";
        } catch (Exception e) {
            return "OBJECT IDENTIFIER";
        }
    }
}
