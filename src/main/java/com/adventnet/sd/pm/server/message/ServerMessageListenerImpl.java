/*
 * Queues the property sets carried by server messages and streams them to a web page as JavaScript
 * snippets. receiveMessage appends each message's Properties to a shared Vector. start loops on
 * the caller's thread, draining that Vector every 200 ms and writing each entry through
 * printMessage, until stop has set the completion flag and nothing is left queued. printMessage
 * picks between an UpdateDB branch that calls parent-window functions and a counter branch that
 * sets named page elements. Each value passes through escapeJs before it goes into a quoted script
 * string.
 */
package com.adventnet.sd.pm.server.message;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public  class ServerMessageListenerImpl implements ServerMessageListener
{
    private static  Logger logger  = Logger.getLogger(ServerMessageListenerImpl.class.getName() );
    /**
     * Set only by stop; start keeps looping while this is false or while entries remain, so
     * messages queued before stop are still written.
     */
    private boolean isCompleted  =  false;
    /**
     * Shared between receiveMessage, which appends, and start, which reads and clears; entries are
     * kept in arrival order.
     */
    private Vector messageVector  = null ; 
    private long taskId ; 
    
    public ServerMessageListenerImpl( long taskId )
    {
         this.taskId = taskId ;
         messageVector = new Vector(); 
    }
    
    /**
     * Only the message's msgProp is queued; its taskId appears only in the log line.
     */
    public void  receiveMessage( ServerMessage serverMessage )
    {
           Properties msgProp = serverMessage.msgProp;
           logger.log( Level.INFO , "The received message for TaskId : "+serverMessage.taskId +" : The Msg Prop : "+msgProp );
           
           messageVector.add( msgProp );
    }
    /**
     * Blocks the calling thread. Each pass writes entries 0 to size-1, clears the Vector, then
     * sleeps. Example: stop is called with three entries pending; the next pass prints all three
     * and clears, and the loop condition is then false, so the method returns.
     */
    public void  start( PrintWriter out )
    {
            while( ! isCompleted  || messageVector.size() >  0 )
            {
                    try
                    {
                        int size =  messageVector.size()  ;
                        
                        if( size >  0 )
                        {
                            for( int i=0 ; i  < size ;i++ )
                            {
                                Properties prop = ( Properties )messageVector.get( i );
                                logger.log( Level.INFO,"The printing message for Prop : "+prop );
                                    
                                printMessage( prop , out );
                            }
                            messageVector.clear();
                            
                        }
                        // Sets the polling interval; an InterruptedException here is caught like
                        // any other exception and the loop carries on.
                        Thread.sleep ( 200 );
                    }
                    catch( Exception ex )
                    {
                            // Errors are reported to the page as an Error line and the loop
                            // continues rather than exiting; a null message prints as the text
                            // null.
                            ex.printStackTrace();
                            out.write( "<script>document.writeln(\"Error : "+escapeJs(ex.getMessage()) + "\");document.close();</script>\n");
                            out.flush();
                   }
            }
            
    }
     public void  stop()
     {
            isCompleted = true ;
     }
     
     /**
      * For UpdateDB messages, the presence of callBackFN alone decides the call; other keys are
      * then ignored. In the updateMessage call, a missing key becomes the quoted text "null".
      */
     private void printMessage( Properties prop , PrintWriter out )
     {
             //pBarStatus,type,message
             String taskType  = prop.getProperty("taskType");
             
             if(taskType !=null && taskType.equals("UpdateDB"))
             {
                 if(prop.getProperty("callBackFN")!=null)
                 {
                     out.write("<script language=\"javascript\">window.parent.showScanStatus();</script>");
                 }
                 else
                 {
                    String  pBarStatus = prop.getProperty("pBarStatus");
                    String  type = prop.getProperty("type");
                    String  message = prop.getProperty("message");
                    out.write("<script language=\"javascript\">window.parent.updateMessage(\""+escapeJs(pBarStatus)+"\",\""+escapeJs(type)+"\",\""+escapeJs(message)+"\");</script>");
                 }
             }
             else
             {
                 // Each of the six keys is checked on its own and only present keys emit a script,
                 // so a message holding only Success and Failed updates just those two elements.
                 // These values sit in single quotes, which is why escapeJs escapes both quote
                 // kinds.
                 if( prop.getProperty("Total") != null )
                    out.write("<script> setElementContent('Total' , '"+escapeJs(prop.getProperty("Total"))+"'); </script>");
                 if( prop.getProperty("RequestSent") != null )
                    out.write("<script> setElementContent('RequestSent' , '"+escapeJs(prop.getProperty("RequestSent"))+"'); </script>");
                 if( prop.getProperty("ResponseReceived") != null )
                     out.write("<script> setElementContent('ResponseReceived' , '"+escapeJs(prop.getProperty("ResponseReceived"))+"'); </script>");
                 if( prop.getProperty("Success") != null )
                     out.write("<script> setElementContent('Success' , '"+escapeJs(prop.getProperty("Success"))+"'); </script>");
                 if( prop.getProperty("Failed") != null )
                     out.write("<script> setElementContent('Failed' , '"+escapeJs(prop.getProperty("Failed"))+"'); </script>");
                 if( prop.getProperty("Message") != null )
                     out.write("<script> setCommentaryMessage('"+escapeJs(prop.getProperty("Message"))+"'); </script>");
             }
             // Flushing after every message sends each update to the browser as it is written
             // rather than when the buffer fills.
             out.flush();
    }

     // Escapes a value for use inside a quoted JavaScript string within a script block
     private static String escapeJs( String value )
     {
             // Null is returned unchanged, so a caller concatenating the result writes the text
             // null.
             if( value == null )
                 return null;
             StringBuffer sb = new StringBuffer();
             for( int i=0 ; i < value.length() ; i++ )
             {
                 char c = value.charAt( i );
                 switch( c )
                 {
                     // Each character is handled once, so nothing is escaped twice; for example
                     // It's "ok" becomes It\'s \"ok\".
                     case '\\': sb.append("\\\\"); break;
                     case '\'': sb.append("\\'"); break;
                     case '"': sb.append("\\\""); break;
                     case '\n': sb.append("\\n"); break;
                     case '\r': sb.append("\\r"); break;
                     // Escaping '/' turns a value containing </script> into <\/script>, so the
                     // value cannot end the surrounding script block early.
                     case '/': sb.append("\\/"); break;
                     default: sb.append( c );
                 }
             }
             return sb.toString();
     }
}
