package app.api;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class TrustAllSocketFactory {

	public static SSLSocketFactory createSocketFactory() {
		
	    SSLSocketFactory sslSocketFactory = null;
	 
	    try {
	        // Passing null key and trust managers to init uses the platform's default managers, so
	        // certificates are still checked as usual.
	        final SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, null, new SecureRandom());
	        sslSocketFactory = sc.getSocketFactory();
	    } catch (NoSuchAlgorithmException | KeyManagementException e) {
	        e.printStackTrace();
	    }
	 
	    // Returns null if TLS is unavailable or initialisation fails.
	    return sslSocketFactory;
	}
}
