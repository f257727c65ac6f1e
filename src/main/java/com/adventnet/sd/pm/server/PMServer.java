package com.adventnet.sd.pm.server;

import com.adventnet.sd.pm.server.device.tcp.ssl.PMSSLSocketFactory;
import com.adventnet.sd.pm.server.session.TCPSessionHandler;
import com.adventnet.sd.pm.server.session.TCPSessionconnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class <code>PMServer</code> has method that starts listening for   
 * communication with Agent on server port 
 *      
 */
public class PMServer
{
    
    private ServerSocket serverSock = null;

    private Logger logger = Logger.getLogger ( PMServer.class.getName() );
    
    /**
     * Method <code>openServerSocket</code> opens a server socket on given port
     * to accept agent connections.
     *
     * @param iPort an <code>int</code> value
     * @return a <code>boolean</code> value
     * @exception IOException if an error occurs
     */
    public boolean openServerSocket(int iPort) throws IOException
    {
        // The socket is opened only once, and later calls return false and leave the open socket
        // as it is. stop() does not clear the field, so reopening after stop() also returns false.
        if(serverSock == null)
        {
            try
            {
                serverSock =PMSSLSocketFactory.getInstance().createSSLServerSocket(iPort,300);
		logger.log(Level.INFO,"Opened server socket at port "+iPort);
                return true;
            }
            catch(IOException ioex)
            {
                logger.log(Level.INFO,"Unable to open server socket at port "+iPort);
                throw ioex;
            }
            catch(Exception e)
            {
                logger.log(Level.INFO,"Unable to open server socket at port "+iPort);
                throw new IOException(e.getMessage());
            }
        }
        return false;
    }
    
    /**
     * Method <code>startListening</code> waits and accept connection in server socket
     *
     * @exception IOException if an error occurs
     */
    public void startListening() throws IOException
    {
        Random rad = new Random();
        while (true)
        {
            Socket socket = serverSock.accept();
            logger.log(Level.INFO,"Server socket started accept.");
            if( socket != null)
            {
                TCPSessionconnection tcpSessionConn =  new TCPSessionconnection (socket);
                TCPSessionHandler  handler = new TCPSessionHandler( tcpSessionConn, rad.nextInt());            
                // getHostName() may do a reverse DNS lookup, and it runs on the accept thread, so
                // a slow lookup delays the next accept.
                Thread connThread = new Thread(handler, socket.getInetAddress().getHostName());
                connThread.start();
                logger.log(Level.INFO,"Started TCP seesion with "+socket.getInetAddress().getHostName());
                continue;
            }
        }
    }

    /**
     * Method <code>stop</code> closes the server socket, stops accepting
     * connections
     *
     */
    public void stop()
    {
        try
        {
            serverSock.close();
            logger.log(Level.INFO,"Server socket closed.");
        }
        catch(IOException ioex)
        {
            logger.log(Level.INFO,"Unable to close the server socket.");
            ioex.printStackTrace();
        }
    }
}
