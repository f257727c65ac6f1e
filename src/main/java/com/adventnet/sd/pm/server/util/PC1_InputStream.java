/*
 * Deciphers each byte as it is read: assemble derives a 16-bit value from the current key, the XOR
 * of its two bytes is the keystream byte, and the deciphered byte is then XORed into all sixteen
 * key bytes. The output is right only when every byte of the stream passes through read, in order,
 * from its start.
 */
package com.adventnet.sd.pm.server.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream enciphered with the PC1 stream cipher (128-bit key: the first 16 bytes of the
 * key given, zero-padded), deciphering each byte.
 */
public class PC1_InputStream extends FilterInputStream
{
    private int[] cle = new int[16];
    private int[] x1a0 = new int[8];
    private int x1a2, si, i, inter, res;

    public PC1_InputStream(InputStream in, byte[] key)
    {
        super(in);
        // Key bytes beyond the sixteenth are ignored; a shorter key leaves the remaining bytes
        // zero.
        for(int k = 0; k < 16 && k < key.length; k++)
        {
            cle[k] = key[k] & 0xff;
        }
    }

    private void code()
    {
        int dx = (x1a2 + i) & 0xffff;
        int ax = x1a0[i];
        int cx = 0x015a;
        int bx = 0x4e35;
        int tmp = ax; ax = si; si = tmp;
        tmp = ax; ax = dx; dx = tmp;
        if(ax != 0)
        {
            ax = (ax * bx) & 0xffff;
        }
        tmp = ax; ax = cx; cx = tmp;
        if(ax != 0)
        {
            ax = (ax * si) & 0xffff;
            cx = (ax + cx) & 0xffff;
        }
        tmp = ax; ax = si; si = tmp;
        ax = (ax * bx) & 0xffff;
        dx = (cx + dx) & 0xffff;
        ax = (ax + 1) & 0xffff;
        x1a2 = dx;
        x1a0[i] = ax;
        res = ax ^ dx;
        i++;
    }

    private void assemble()
    {
        // Key bytes pair into big-endian words, e.g. 0x12 and 0x34 give 0x1234; each later word is
        // also XORed with the word before it.
        x1a0[0] = ((cle[0] * 256) + cle[1]) & 0xffff;
        code();
        inter = res;
        for(int k = 1; k < 8; k++)
        {
            x1a0[k] = x1a0[k - 1] ^ (((cle[2 * k] * 256) + cle[2 * k + 1]) & 0xffff);
            code();
            inter = inter ^ res;
        }
        // The eight calls of code advanced i to 8; the next byte starts again at word 0.
        i = 0;
    }

    private int decipher(int c)
    {
        assemble();
        // For inter 0x1234 the keystream byte is 0x12 ^ 0x34 = 0x26.
        int cfc = inter >> 8;
        int cfd = inter & 0xff;
        c = c ^ (cfc ^ cfd);
        for(int k = 0; k < 16; k++)
        {
            cle[k] = cle[k] ^ c;
        }
        return c;
    }

    public int read() throws IOException
    {
        int c = in.read();
        return c < 0 ? c : decipher(c);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = in.read(b, off, len);
        for(int k = 0; k < n; k++)
        {
            b[off + k] = (byte) decipher(b[off + k] & 0xff);
        }
        return n;
    }
}
