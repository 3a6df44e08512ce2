package blood.donor.secure;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * The "https" socket factory of the app's HTTP client: its sockets come from the given SSL
 * context, and host names are checked with the given verifier.
 */
public class MySSLSocketFactory extends SSLSocketFactory {
	private final javax.net.ssl.SSLSocketFactory socketFactory;

	public MySSLSocketFactory(SSLContext sslContext, X509HostnameVerifier hostnameVerifier)
			throws GeneralSecurityException {
		super((KeyStore) null);
		socketFactory = sslContext.getSocketFactory();
		setHostnameVerifier(hostnameVerifier);
	}

	@Override
	public Socket createSocket() throws IOException {
		return socketFactory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return socketFactory.createSocket(socket, host, port, autoClose);
	}
}
