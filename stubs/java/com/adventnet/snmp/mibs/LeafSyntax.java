/*
 * Stand-in for LeafSyntax of the in-house SNMP API (com.adventnet.snmp.mibs): the SYNTAX of an
 * OBJECT-TYPE leaf, over jsmiparser's SmiType (a chain of types down to the base type).
 * Only the members that the MIB-to-XML converter calls.
 */
package com.adventnet.snmp.mibs;

import java.util.List;

import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiType;

public class LeafSyntax {

    private final SmiType type;

    LeafSyntax(SmiType type) {
        this.type = type;
    }

    /** The name the SYNTAX clause uses: a textual convention or type name, else the base type's. */
    public String getName() {
        for (SmiType t = type; t != null; t = t.getBaseType()) {
            if (t.getId() != null) {
                return t.getId();
            }
        }
        return getEquivname();
    }

    /** The SMI base type the syntax comes down to, e.g. "OCTET STRING" for a DisplayString. */
    public String getEquivname() {
        SmiPrimitiveType primitive = type.getPrimitiveType();
        if (primitive == null) {
            return getNameOfBase();
        }
        switch (primitive) {
            case ENUM:
            case INTEGER: return "INTEGER";
            case INTEGER_32: return "Integer32";
            case OCTET_STRING: return "OCTET STRING";
            case OBJECT_IDENTIFIER: return "OBJECT IDENTIFIER";
            case IP_ADDRESS: return "IpAddress";
            case COUNTER_32: return "Counter32";
            case GAUGE_32: return "Gauge32";
            case UNSIGNED_32: return "Unsigned32";
            case TIME_TICKS: return "TimeTicks";
            case OPAQUE: return "Opaque";
            case COUNTER_64: return "Counter64";
            case BITS: return "BITS";
            default: return primitive.name();
        }
    }

    /**
     * The type's tag: 2 INTEGER, 3 BITS, 4 OCTET STRING, 6 OBJECT IDENTIFIER, 64 IpAddress,
     * 65 Counter, 66 Gauge, 67 TimeTicks, 68 Opaque, 70 Counter64; 0 when unknown.
     */
    public byte getType() {
        SmiPrimitiveType primitive = type.getPrimitiveType();
        if (primitive == null) {
            return 0;
        }
        switch (primitive) {
            case ENUM:
            case INTEGER:
            case INTEGER_32: return 2;
            case BITS: return 3;
            case OCTET_STRING: return 4;
            case OBJECT_IDENTIFIER: return 6;
            case IP_ADDRESS: return 64;
            case COUNTER_32: return 65;
            case GAUGE_32:
            case UNSIGNED_32: return 66;
            case TIME_TICKS: return 67;
            case OPAQUE: return 68;
            case COUNTER_64: return 70;
            default: return 0;
        }
    }

    /** Whether the syntax names its values (INTEGER enumeration or BITS). */
    public boolean isEnumerated() {
        return namedNumbers() != null;
    }

    /** Whether the syntax has a range or SIZE constraint. */
    public boolean isRanged() {
        return ranges() != null;
    }

    public int[] getEnumint() {
        List<SmiNamedNumber> named = namedNumbers();
        int[] values = new int[named == null ? 0 : named.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = named.get(i).getValue().intValue();
        }
        return values;
    }

    public String[] getEnumlabels() {
        List<SmiNamedNumber> named = namedNumbers();
        String[] labels = new String[named == null ? 0 : named.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = named.get(i).getId();
        }
        return labels;
    }

    /** Each range as "min..max", or a single value as written. */
    public String[] getRangeItems() {
        List<SmiRange> ranges = ranges();
        String[] items = new String[ranges == null ? 0 : ranges.size()];
        for (int i = 0; i < items.length; i++) {
            SmiRange range = ranges.get(i);
            items[i] = range.isSingle() ? String.valueOf(range.getMinValue())
                    : range.getMinValue() + ".." + range.getMaxValue();
        }
        return items;
    }

    // the nearest definition along the type chain, as the syntax's own clause overrides its base's
    private List<SmiNamedNumber> namedNumbers() {
        for (SmiType t = type; t != null; t = t.getBaseType()) {
            if (t.getNamedNumbers() != null) {
                return t.getNamedNumbers();
            }
        }
        return null;
    }

    private List<SmiRange> ranges() {
        for (SmiType t = type; t != null; t = t.getBaseType()) {
            if (t.getRangeConstraints() != null) {
                return t.getRangeConstraints();
            }
            if (t.getSizeConstraints() != null) {
                return t.getSizeConstraints();
            }
        }
        return null;
    }

    private String getNameOfBase() {
        String name = null;
        for (SmiType t = type; t != null; t = t.getBaseType()) {
            if (t.getId() != null) {
                name = t.getId();
            }
        }
        return name;
    }
}
