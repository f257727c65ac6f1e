package com.adventnet.netvax;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//--FUNCTION DESCRIPTION -----------------------------------------------------

//This utility set available https port in NetVax web application and MySQL JDBC drivers.


//--FILE CHECKING -----------------------------------------------------

//1. HTTPS Port
//Checks for HTTPS port availability.
//If the default port is in use then ask for a port number from user. 

//2. MySQl port
//Checks for MySQl port availability.
//use next free port if default port is not available.


//--RETURN TYPE----------------------------------------------------------------

//void

//--FILE CREATION ----------------------------------------------------

//Writes available https port in given path and in the .port file.


/**
 	*  InstallUtils class to set HTTPS port
 	*/

public class InstallUtils{

	public static void main(String[] args) throws Exception{
		System.out.println("\nChecking for HTTPS port availability \n");
		setHTTPSPort(args[0]);
		setMySqlPort(args[1]);
	}

	/**
     * setHTTPSPort: rewrites the portHttps variable in the given file with a free port.
     *
     */
    
    public static void setHTTPSPort(String sampleBindingsPath) throws Exception{
    	StringBuffer buffer=new StringBuffer();
		BufferedReader br=null;
		BufferedWriter bw=null;
		BufferedWriter bw1=null;

		int displayPort=0;
		try{
			br=new BufferedReader(new FileReader(sampleBindingsPath));
			for(String str=br.readLine(); str!=null; str=br.readLine())
			{
				// Group 3 holds the digits after the select attribute; if they are empty, parseInt
				// throws, the catch below runs and neither file is written.
				Pattern pat=Pattern.compile("(.*portHttps.*)(select=\")([0-9]*).*");
				Matcher mat=pat.matcher(str);
				if(mat.matches()){
					
					int port = Integer.parseInt(mat.group(3));
					int iPort = port;
					
					int newport = getAvailablePort(port);
					
					// The user is asked only when the configured port is taken.
					if(iPort!=newport){
						newport = portCheck(iPort,newport,"HTTPS");
					}	

					
					// The whole matching line is replaced by a fixed variable element, so anything
					// else on that line is dropped.
					buffer.append("<xsl:variable name=\"portHttps\" select=\""+newport+"\" />\n");
					displayPort=newport;
				}
				else{
					buffer.append(str+"\n");
				}
			}

			bw=new BufferedWriter(new FileWriter(sampleBindingsPath));
			bw.write(buffer.toString());
			
			bw1=new BufferedWriter(new FileWriter(".port"));
			// Stays 0 when no line matched; with several matches, the last port written wins.
			bw1.write(""+displayPort);
		}catch(Exception ex){
			ex.printStackTrace();		
		}finally{
			if(br!=null)br.close();
			if(bw!=null)bw.close();
			if(bw1!=null)bw1.close();

		}
	}


	private static int getAvailablePort(int port){
		
		boolean isAvailable=checkPortAvailability(port,true);
		int toRet = port;
	
		// Probes upward one port at a time until a TCP bind succeeds, e.g. 8443 busy and 8444 free
		// gives 8444.
		while(!isAvailable){
				
			//get next free port number
				port++;
				isAvailable=checkPortAvailability(port,true);
				if(isAvailable){
					toRet = port;
				}
		}
		return toRet;
	}


 /**
     * portCheck: ask the user for the port to use for the service.
     *
     */ 

    private static int portCheck(int usedport, int port, String service){
		
    	int newport = getInputFromUser(usedport,port,service,false);
		

	return newport;
    }


 /**
     * getInputFromUser: get Input From User.
     *
     */ 


	private static int getInputFromUser(int iPort, int port,String service,boolean error){
		Scanner scanner = null;
		if(!error)
			System.out.println("\nThe port "+iPort+" required by ScanFi server is already being used by another application.\n");
		else
		System.out.print("Please <enter> to proceed with the port "+port+" [or]\nPlease enter a valid port number for service "+service+" :");
	
		scanner = new Scanner( System.in );
		
		if(!error)
			System.out.print("Please <enter> to proceed with the port "+port+" [or] \nEnter a free port number of your choice for the service "+service +":");
		if ( scanner.hasNextLine() ){
			String input = scanner.nextLine();

			// Empty input accepts the suggested port only when it is positive.
			if(input != null && input.trim().equals("") && port >0){
				return port;
			}
			else{
				try{
					int newport = Integer.parseInt(input);
					// Zero or negative input restarts the search from 1024 and asks again.
					if(newport <=0){
						newport = 1024;
						int new_port= getAvailablePort(newport);
						return getInputFromUser(newport, new_port,service,false);
					}
					else if(checkPortAvailability(newport,true))
						return newport;
					else{
					    	 int new_port = getAvailablePort(newport);	    	 
				    	 	 return getInputFromUser(newport, new_port,service,false);
					   }
				}catch(Exception ex){
					 // Non-numeric input asks again with the error flag, which prints the shorter
					 // prompt.
					 return getInputFromUser(iPort , port,service,true);			
				}
			}
		}
		else{
			// End of input ends the process with status 1; the return only satisfies the compiler.
			System.exit(1);
			return -1;
		}
	
		
	}

	 public static void setMySqlPort(String mysqldsPath) throws Exception{
    	StringBuffer buffer=new StringBuffer();
		BufferedReader br=null;
		BufferedWriter bw=null;

		int port=0;
		String portString=null;
		String newPortString=null;
		try{
			br=new BufferedReader(new FileReader(mysqldsPath));
			for(String str=br.readLine(); str!=null; str=br.readLine())
			{
				// (jdbc.*) is greedy, so group 3 is the digits after the last colon, e.g.
				// "localhost:3306/db" gives 3306.
				Pattern pat=Pattern.compile("(.*connection-url.*)(jdbc.*):([0-9]*)(.*)");
				Matcher mat=pat.matcher(str);
				if(mat.matches()){

					port=Integer.parseInt(mat.group(3));
					portString=":"+port;
					
					boolean isAvailable=false;
					
					while(!isAvailable){
						
						isAvailable=checkPortAvailability(port,true);
						if(!isAvailable){
							port++;
						}
					}
					newPortString=":"+port;
				
					// replaceAll reads ":3306" as a regex and replaces every occurrence on the
					// line.
					buffer.append(str.replaceAll(portString,newPortString)+"\n");
				}
				else{
					buffer.append(str+"\n");
				}
			}

			bw=new BufferedWriter(new FileWriter(mysqldsPath));
			bw.write(buffer.toString());
		}catch(Exception ex){
			ex.printStackTrace();		
		}finally{
			if(br!=null)br.close();
			if(bw!=null)bw.close();

		}
	}

	public static boolean checkPortAvailability(int portNum, boolean tcp) {
        try {
            if (tcp) {
                // A successful bind means the port was free at that moment; the socket is closed
                // at once.
                ServerSocket sock = new ServerSocket(portNum);
                sock.close();
            } else {
                DatagramSocket ds = new DatagramSocket(portNum);
                ds.close();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
