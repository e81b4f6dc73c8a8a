/*
 * Checks whether a network is connected and builds an OkHttp client that checks server
 * certificates against the platform trust store, with 30-second connect, write and read timeouts.
 * createClient picks its TLS setup by API level. On levels 16 through 21 it wraps the socket
 * factory in Tls2SocketFactory and narrows the connection specs. On other levels it uses a TLSv1.2
 * context directly. A custom hostname verifier then matches the host against the subject
 * alternative names of the first peer certificate, and any setup failure yields null.
 */
package com.quamera.nofsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zalnovex.netspay.host.Tls2SocketFactory;

import java.security.KeyStore;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class NetworkChecker {



	private final static String OKHTTP_TLS = "OkHttpTLSCompat";
	private static final String TAG = "com.quamera.nofsdk.o.l1";

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when the service or its active network info is null; the info is fetched
		// twice, once for the null check and once for isConnected.
		return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

	public OkHttpClient createClient() {
		try {
			// platform default trust store, so server certificates are validated
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			// Both TLS branches cast the first manager to X509TrustManager, so the default factory
			// must put one at index 0.
			final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
					.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
			
			// Levels 16 to 21 get the wrapped factory; every other level, including below 16,
			// takes the else branch.
			if (Build.VERSION.SDK_INT >= 16
					&& Build.VERSION.SDK_INT < 22) {

				try {
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, trustManagers, null);
					builder.sslSocketFactory(new Tls2SocketFactory(sc.getSocketFactory()), (X509TrustManager) trustManagers[0]);
					ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
							.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
							.build();

					// Specs are tried in list order: TLS 1.2 or 1.1 with modern ciphers first,
					// then the broader compatible set, and CLEARTEXT last so plain http URLs still
					// work.
					List<ConnectionSpec> connectionSpecs = new ArrayList<ConnectionSpec>();
					connectionSpecs.add(cs);
					connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
					connectionSpecs.add(ConnectionSpec.CLEARTEXT);
					builder.connectionSpecs(connectionSpecs);
				} catch (Exception exc) {
					Logger.error(TAG, "Error while setting TLS 1.2");
					Logger.logException(OKHTTP_TLS, exc);
				}
			} else {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, trustManagers, null);
				builder.sslSocketFactory(sc.getSocketFactory(),
					(X509TrustManager) trustManagers[0]);
				Logger.debug(TAG, "Setting TLS 1.2");
			}

			builder.hostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname,
									  SSLSession session) {
					Logger.debug(TAG, "Verifying host name, "+hostname);
					List<String> altSubjectNames = new LinkedList<String>();

					try {
						// Math.min(1, ...) limits the loop to index 0, the leaf certificate; with
						// an empty chain the name list stays empty and verification fails.
						for (int i = 0; i < Math.min(1, session.getPeerCertificates().length); i++) {
							Logger.debug(TAG, "****************** " + i);

							X509Certificate x509Certificate = (X509Certificate) session.getPeerCertificates()[i];
							Collection<List<?>> altSubjectNamesPairs = x509Certificate.getSubjectAlternativeNames();

							if (altSubjectNamesPairs != null) {
								for (List<?> altSubjectNamePair : altSubjectNamesPairs) {
									// Each entry is a pair of type code and value; only the value
									// is kept, and names of all types go into one list.
									Integer type = (Integer) altSubjectNamePair.get(0);
									String value = (String) altSubjectNamePair.get(1);
									altSubjectNames.add(value);
								}
							}
						}
					} catch (SSLPeerUnverifiedException e) {
						return false;
					} catch (CertificateParsingException e) {
						return false;
					}
					
					Logger.debug(TAG, "SubjectAlternativeNames: "+altSubjectNames.toString());
					Logger.debug(TAG, "Verifying hostname: "+hostname);
					// The common name is never consulted, so a certificate with no alternative
					// names is rejected even if its subject matches.
					if (altSubjectNames.size() > 0) {
						// A wildcard name stands for the leftmost label alone: *.example.com covers
						// pay.example.com, but not example.com or a.pay.example.com.
						if (altSubjectNames.contains(hostname) || altSubjectNames.contains(hostname.replaceFirst("^[^.]+(?=\\.[^.]+\\.)", "*"))) {
							Logger.debug(TAG, "Verified OK!");
							return true;
						} else {
							Logger.debug(TAG, "Verified KO!");
							return false;
						}
					} else {
						Logger.debug(TAG, "Verified KO!");
						return false;
					}
				}
			});
			return builder.build();
		} catch (Exception ex) {
			Logger.error(TAG, "Error while setting TLS 1.2");
			Logger.logException(TAG,ex);
			Logger.debug(TAG, "Cannot setup ssl client:" + ex.getMessage());
			return null;
		}
	}

}
