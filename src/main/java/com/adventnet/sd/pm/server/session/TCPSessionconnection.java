/*
 * Wraps an accepted socket in buffered data streams and exchanges frames made of a 4-byte
 * big-endian length followed by that many bytes. write sends the prefix and the payload and then
 * flushes. read reads the prefix, rejects negative values and fills exactly that many bytes. close
 * releases the socket once, and the host name is resolved at construction and cached for
 * getHostName.
 */
package com.adventnet.sd.pm.server.session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This  is a wrapper class on  the socket that represent the tcp connection.
 */


public class TCPSessionconnection
{
    private Socket socket = null;
    private  DataOutputStream out = null;
    private DataInputStream in = null;

    private String hostName = null;
	private Logger logger = Logger.getLogger(TCPSessionconnection.class.getName());
	

	
    /**
     * Leaves the socket and both streams null; it can only be called from inside this class.
     */
    private TCPSessionconnection(  )
    {

    }
    public TCPSessionconnection( Socket socket  ) throws java.io.IOException
    {
        this.socket = socket;
        // InetAddress.getHostName may do a reverse lookup, so construction can wait on name
        // resolution.
        hostName  = socket.getInetAddress().getHostName();
        System.out.println("the  host is "+hostName);
        logger.log(Level.INFO,"Starting the TCP session with "+hostName);
        try
        {
            in = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );
            out = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
        }
        catch( java.io.IOException ioex  )
        {
            logger.fine("Unable to open stream from the socket: " + hostName + " " + ioex.getMessage());
            // Rethrown, so a caller never gets an object whose streams failed to open.
            throw ioex;
        }

    }

    /**
      @param b The data
      @param len The length of the data
     */
    public int write( byte [] b, int len) throws java.io.IOException
    {
        // Success yields 1, not a byte count; failures throw instead, so -1 is never returned.
        int bytesWritten = -1;
        try
        {

            // The prefix is len while the whole array b is written, so callers must pass len equal
            // to b.length for the receiver's read to frame correctly.
            out.writeInt( len );
            out.write(b);
            out.flush();
            bytesWritten = 1;
        }
        catch( java.io.IOException ioex )
        {
           throw ioex;
        }
        return bytesWritten;
    }



    /**
    Returns the data
    */
    public byte[] read()  throws Exception
    {
        int len = 0; //This is the length of the packet to read from the channel
        // readInt blocks for four big-endian bytes and throws EOFException if the peer closes
        // first.
        len = this.in.readInt();
        logger.log(Level.INFO,"Reading data of length " +len);
        // A negative length is rejected; zero is allowed and gives an empty array because the loop
        // is skipped.
        if( len < 0 )
        {
            throw new java.io.IOException("Invalid data length " + len);
        }
        byte[] b = null;
        try
        {
            // Read in chunks so memory grows only with the data actually received
            byte[] chunk = new byte[ Math.min( len, 8192 ) ];
            ByteArrayOutputStream buf = new ByteArrayOutputStream( chunk.length );
            int remaining = len;
            while( remaining > 0 )
            {
                int n = Math.min( remaining, chunk.length );
                // readFully blocks until n bytes have arrived or throws EOFException, so a short
                // frame fails instead of returning partial data.
                in.readFully( chunk, 0, n );
                buf.write( chunk, 0, n );
                remaining -= n;
            }
            b = buf.toByteArray();

         }
         catch (  java.io.IOException ioex )
         {
            ioex.printStackTrace();
            logger.log(Level.INFO,"Exception in reading data "+ioex.getMessage());
            throw ioex;
         }

         return b;
    }




    /**
     * Reverses the byte order of an int: 0x11223344 becomes 0x44332211, each shift-and-mask moving
     * one byte to its mirrored position.
     */
    private int convertEndian(int i)
    {
      int endian1 = (i >>> 24) ;
      int endian2 = i << 24;
      int endian3 = i << 8 & 0xff0000;
      int endian4 = i >> 8 & 0xff00;
      return endian1 | endian2 | endian3 | endian4  ;
    }

    /**
     * Closing the socket also closes its streams. Setting the socket to null makes later calls do
     * nothing.
     */
    public void close() throws java.io.IOException
    {
		if(socket!=null)
		{
            socket.close();
            socket = null;
		}
    }

    public String getHostName()
    {
        return hostName;
    }
}
