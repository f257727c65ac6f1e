package com.adventnet.sd.pm.server.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.util.Base64;

/**
* Helper class for decrypting Strings without the salt. The keyString must be the same as the one used
* for encryption to get the actual String.
* <br>
* The encrypted String is Base64 decoded and then decrypted with PC1_InputStream.
*<br>
*/
public class CryptUtil
{
	public static String decryptString(String encryptedString,String keyString) throws Exception
        {
		int len=encryptedString.length()*2;
		byte[]encbytes=Base64.getMimeDecoder().decode(encryptedString);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
		ByteArrayInputStream bais = new ByteArrayInputStream(encbytes);
		PC1_InputStream pc1 = new PC1_InputStream( bais, keyString.getBytes());
		int c = pc1.read();
		while ( c != -1 )
		{ baos.write(c); c = pc1.read(); }
		pc1.close();
		bais.close();
		baos.close();
		return new String(baos.toByteArray());
        }
	public static void main(String a[]) throws Exception
	{
	}
}
