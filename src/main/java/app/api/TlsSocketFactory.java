/*
 * Builds a TLS socket factory from an SSLContext initialized with the platform's default key and
 * trust managers and a fresh SecureRandom.
 */
package app.api;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory {

	public static SSLSocketFactory createSocketFactory() {
		
	    SSLSocketFactory sslSocketFactory = null;
	 
	    try {
	        final SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, null, new SecureRandom());
	        sslSocketFactory = sslContext.getSocketFactory();
	    } catch (NoSuchAlgorithmException | KeyManagementException e) {
	        e.printStackTrace();
	    }
	 
	    // Null comes back when the TLS context cannot be obtained or initialized, so callers must
	    // check for it.
	    return sslSocketFactory;
	}
}
