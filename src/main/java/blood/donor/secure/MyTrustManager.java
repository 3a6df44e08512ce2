/*
 * Builds the platform's default trust manager factory over the given key store and delegates all
 * three X509 checks to the manager it yields. Both server and client chains are judged only
 * against that store.
 */
package blood.donor.secure;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates held in the given key store, and no others.
 */
public class MyTrustManager implements X509TrustManager {
	private final X509TrustManager localTrustManager;

	public MyTrustManager(KeyStore localKeyStore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(localKeyStore);
		X509TrustManager found = null;
		// Keeps the last X509TrustManager in the list; if there is none, the field stays null and
		// every check throws NullPointerException.
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
			}
		}
		localTrustManager = found;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		localTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// A CertificateException from the delegate propagates, so the TLS handshake fails.
		localTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return localTrustManager.getAcceptedIssuers();
	}
}
