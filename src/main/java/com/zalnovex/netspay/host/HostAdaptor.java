/*
 * Builds and caches the single Retrofit HostService used to reach the host, choosing a plain or a
 * TLS-configured OkHttp client from the scheme of the stored host URL. init or setHostURL must
 * supply the URL before any getService call, and all callers share the static restAdapter/service
 * pair. That pair is built once, on the first call that finds both null, and is reused until
 * clear() resets it. getKeyStore separately and lazily loads a one-certificate KeyStore from a raw
 * resource.
 */
package com.zalnovex.netspay.host;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalnovex.netspay.api.NetspayService;
import com.jakewharton.retrofit.Ok3Client;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.Logger;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit.RestAdapter;

/**
 * Creates and caches the Retrofit service used to talk to the host.<br>
 */
public class HostAdaptor {
	public static final String LOGTAG = HostAdaptor.class.getName();
	/**
	 * All three timeouts are in seconds and are applied identically to every client built here.
	 */
	public static final int WRITE_TIMEOUT = 90;
	public static final int CONNECTION_TIMEOUT = 90;
	public static final int READ_TIMEOUT = 90;
	/**
	 * Must be non-null before getService is called, because getService calls startsWith on it
	 * directly.
	 */
	public static String hostURL;
	public static Context context;
	/**
	 * restAdapter and service are always set together and cleared together, so each builder method
	 * treats "both null" as "not yet created".
	 */
	public static RestAdapter restAdapter;
	public static HostService service;
	public static KeyStore keyStore;
	public static final String HTTPS_IP_REGEX = "^https:\\/\\/(?:(?:2[0-4]\\d|25[0-5]|1\\d{2}|[1-9]?\\d)\\.){3}(?:2[0-4]\\d|25[0-5]|1\\d{2}|[1-9]?\\d)(?:\\:(?:\\d|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5]))?.*$";

	/**
	 * Stores the context that the no-argument getService passes on to the builders.
	 */
	public static void init(String url, Context context) {
		HostAdaptor.context = context;
		hostURL = url;
	}

	/**
	 * 
	 * @param hostURL
	 *            base URL of the host server
	 */
	public static void setHostURL(String hostURL) {
		// Changing the URL does not rebuild an already cached service; clear() must be called as
		// well for the new endpoint to take effect.
		HostAdaptor.hostURL = hostURL;
	}

	public static String getHostURL() {
		return hostURL;
	}

	/**
	 * Clears cached service for reinitialization.
	 */
	public static void clear() {
		// Both fields are nulled so the next getService call passes the "both null" check and
		// rebuilds using the current hostURL.
		restAdapter = null;
		service = null;
	}

	public static KeyStore getKeyStore() {
		// Built only on the first call. On later calls the cached instance is returned without
		// touching the resource again.
		if (keyStore == null)
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// The certificate is read through HceManager's context, not the one given to init.
				InputStream caInput = HceManager.instance.context.getResources()
						.openRawResource(NetspayService.getCAResource());
				Certificate ca = cf.generateCertificate(caInput);

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				keyStore = KeyStore.getInstance(keyStoreType);
				keyStore.load(null, null);
				// The certificate is stored under the single alias "ca" in an otherwise empty
				// store, since load(null, null) initialises it blank.
				keyStore.setCertificateEntry("ca", ca);

				caInput.close();
			} catch (Exception e) {

			}
		return keyStore;
	}

	/**
	 * Gets the service to access the host, using the given context. If not
	 * already set, it creates a new one.
	 * 
	 * @return the host service
	 */
	public static HostService getService(Context context) {
		if (getHostURL().startsWith("https")) {
			Pattern p = Pattern.compile(HTTPS_IP_REGEX);
			Logger.debug(LOGTAG, "trying to match " + getHostURL());
			Matcher m = p.matcher(getHostURL());
			if (m.matches()) {
				Logger.debug(LOGTAG, "Match!");
				return getServiceSecured(context);
			}
			return getServiceSecured(context);
		} else {
			return getServiceNonSecured(context);
		}
	}

	/**
	 * Gets the service to access the service. If not already set, it creates a
	 * new one.
	 * 
	 * @return the host service
	 */
	public static HostService getService() {
		// Behaves like getService(Context) but uses the static context stored by init.
		if (getHostURL().startsWith("https")) {
			Pattern p = Pattern.compile(HTTPS_IP_REGEX);
			Logger.debug(LOGTAG, "trying to match " + getHostURL());
			Matcher m = p.matcher(getHostURL());
			if (m.matches()) {
				Logger.debug(LOGTAG, "Match!");
				return getServiceSecured(context);
			}
			return getServiceSecured(context);
		} else {
			return getServiceNonSecured(context);
		}
	}

	public static HostService getServiceNonSecured(Context context) {
		// If a service was already cached by any builder method, it is returned as is, whatever
		// client it was built with.
		if (service == null && restAdapter == null) {

			OkHttpClient okClient = new OkHttpClient.Builder()
					.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
					.build();
			restAdapter = new RestAdapter.Builder()
					.setEndpoint(getHostURL())
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setClient(new Ok3Client(okClient))
					.build();
			service = restAdapter.create(HostService.class);

		}
		return service;
	}

	public static HostService getServiceSecured(Context context) {

		OkHttpClient httpsClient = null;

		try {
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
			// Accepts the connection only when the hostname OkHttp connects to appears verbatim
			// among the subject alternative names of the peer's first certificate.
			builder.hostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostName, SSLSession sslSession) {
					List<String> subjectNames = new LinkedList<String>();
					try {
						// The bound i < 1 limits the scan to index 0, the leaf certificate of the
						// peer chain.
						for (int i = 0; i < sslSession.getPeerCertificates().length && i < 1; i++) {
							Logger.debug(LOGTAG, "****************** " + i);
							X509Certificate x509Cert = (X509Certificate) sslSession.getPeerCertificates()[i];
							Collection<List<?>> subjectAltNames = x509Cert.getSubjectAlternativeNames();
							if (subjectAltNames != null) {
								// Each entry is a list where index 0 is the name type and index 1 the alt name
								for (List<?> listEntry : subjectAltNames) {
									// Each subject alternative name entry is a two-element list:
									// an Integer name type and then the name. Only the value is
									// collected, and the type is read but never compared.
									Integer listIndex = (Integer) listEntry.get(0);
									subjectNames.add((String) listEntry.get(1));
								}
							}
						}
					} catch (SSLPeerUnverifiedException | CertificateParsingException e) {
						return false;
					}

					Logger.debug(LOGTAG, "SubjectAlternativeNames: " + subjectNames.toString());
					Logger.debug(LOGTAG, "Verifying hostname: " + hostName);
					if (subjectNames.size() > 0 && subjectNames.contains(hostName)) {
						Logger.debug(LOGTAG, "Verified OK!");
						return true;
					}
					Logger.debug(LOGTAG, "Verified KO!");
					return false;
				}
			});

			httpsClient = builder.build();
		} catch (Exception e) {
			Logger.error(LOGTAG, "Error while setting TLS 1.2");
			Logger.logException(LOGTAG, e);
		}
		// The client built above is attached only when the cache is empty; otherwise the
		// previously cached service is returned unchanged.
		if (service == null && restAdapter == null) {
			restAdapter = new RestAdapter.Builder()
					.setEndpoint(getHostURL())
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setClient(new Ok3Client(httpsClient))
					.build();

			service = restAdapter.create(HostService.class);
		}

		return service;
	}

	public static HostService getServiceSecuredTrustedAndroid(Context context) {

		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
		// enable TLS 1.2 on API 16 to 21
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < 22) {
			// This block runs only on API levels 16 to 21. On other levels the client keeps
			// OkHttp's default socket factory and connection specs.
			try {
				// Use the platform's default trust manager
				TrustManagerFactory trustManagerFactory =
						TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init((KeyStore) null);
				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				// The cast below requires exactly one X509TrustManager from the platform default
				// factory, and anything else aborts into the catch block.
				if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
					throw new IllegalStateException("Unexpected default trust managers:"
							+ Arrays.toString(trustManagers));
				}
				X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[]{ trustManager }, null);
				SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

				// The same trust manager is passed to both sslContext.init and OkHttp, so
				// certificate checks and OkHttp's chain cleaning agree.
				builder.sslSocketFactory(new Tls2SocketFactory(sslSocketFactory), trustManager);

				// OkHttp tries the specs in list order: first MODERN_TLS limited to TLS 1.2 and
				// 1.1, then COMPATIBLE_TLS, then CLEARTEXT for plain http URLs.
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1)
						.build();

				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				builder.connectionSpecs(specs);
			} catch (Exception exc) {
				Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
			}
		}

		OkHttpClient httpsClient = builder.build();

		if (service == null && restAdapter == null) {
			restAdapter = new RestAdapter.Builder()
					.setEndpoint(getHostURL())
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setClient(new Ok3Client(httpsClient))
					.setLog(new RestAdapter.Log() {
						@Override
						public void log(String message) {
							Logger.debug(LOGTAG, message);
						}
					})
					.build();

			service = restAdapter.create(HostService.class);
		}

		return service;
	}
}
