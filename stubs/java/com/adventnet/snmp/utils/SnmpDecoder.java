/*
 * Stand-in for the in-house SNMP API's SnmpDecoder: decodes the BER bytes of a v1/v2c SNMP message
 * (version, community, PDU) into readable text. Over snmp4j's BER classes.
 */
package com.adventnet.snmp.utils;

import com.adventnet.snmp.snmp2.SecurityProvider;
import java.io.IOException;
import java.nio.ByteBuffer;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Target;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

public class SnmpDecoder {
    private final SecurityProvider securityProvider;
    private String result;
    private String error;

    public SnmpDecoder(SecurityProvider securityProvider) {
        this.securityProvider = securityProvider;
    }

    public boolean decode(byte[] data) {
        result = null;
        error = null;
        try {
            BERInputStream in = new BERInputStream(ByteBuffer.wrap(data));
            BER.decodeHeader(in, new BER.MutableByte());
            Integer32 version = new Integer32();
            version.decodeBER(in);
            OctetString community = new OctetString();
            community.decodeBER(in);
            PDU pdu = version.getValue() == SnmpConstants.version1 ? new PDUv1() : new PDU();
            pdu.decodeBER(in);
            result = "Version: " + (version.getValue() == SnmpConstants.version1 ? "v1" : "v2c")
                    + "\nCommunity: " + community + "\n" + pdu;
            return true;
        } catch (IOException | RuntimeException e) {
            error = "Could not decode the message: " + e.getMessage();
            return false;
        }
    }

    public String getResultString() {
        return result;
    }

    public String getErrorString() {
        return error;
    }

    /** The BER bytes of a v1/v2c message carrying the PDU to the target. */
    public static byte[] encode(PDU pdu, Target target) throws IOException {
        Integer32 version = new Integer32(target.getVersion());
        OctetString community = target.getSecurityName();
        int length = version.getBERLength() + community.getBERLength() + pdu.getBERLength();
        BEROutputStream out = new BEROutputStream(ByteBuffer.allocate(length + BER.getBERLengthOfLength(length) + 1));
        BER.encodeHeader(out, BER.SEQUENCE, length);
        version.encodeBER(out);
        community.encodeBER(out);
        pdu.encodeBER(out);
        return out.getBuffer().array();
    }
}
