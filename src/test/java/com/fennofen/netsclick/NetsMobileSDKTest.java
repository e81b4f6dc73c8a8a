package com.fennofen.netsclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.inputmethodservice.Keyboard;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.fennofen.hiaccount.pages.StartedPage;
import com.google.gson.Gson;
import com.quamera.crypto.NetsSecureEditText;
import com.quamera.nofsdk.R;
import com.quamera.nofsdk.request.CFAPinActivity;
import com.quamera.nofsdk.request.NofService;
import com.quamera.nofsdk.util.CardManager;
import com.quamera.nofsdk.util.DeviceIdManager;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.KeyCache;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.NetworkChecker;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.skb.SKBService;
import com.zalnovex.netspay.task.TaskManager;
import com.quamera.nofsdk.request.NofRegistrationWebViewActivity;
import com.caldefen.android.VGuardManager;
import com.caldefen.android.secure.keyboard.VKSecureEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.time.Duration;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

import kotlin.Pair;

import payhost.PaymentHost;

/**
 * The NetsMobileSDK page service, action by action, called by the page of a started HiAppActivity
 * (its answers read as the page's callbacks), against the replacement payment host and API gateway
 * on 127.0.0.1 over HTTPS, as real login data gives them. The SDK keeps process-wide state (as in
 * the app), so the actions run in their order of use: nothing initialised, init, register, debit,
 * debit with PIN, deregister.
 */
@RunWith(RobolectricTestRunner.class)
// The device-security engine starts through its factory: in these instrumented packages
// Robolectric makes System.loadLibrary a no-op and native methods answer their defaults, so the
// start runs through the code without the device's own libraries.
@Config(instrumentedPackages = {"com.getkeepsafe.relinker", "vkey.android.vos"})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetsMobileSDKTest {
    static final String MID = "11100012345678";
    static final String MUID = "customer-0042";
    static PaymentHost.Settings settings;
    static PaymentHost host;
    static KeyPair deliveryKey;

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    @BeforeClass
    public static void setUpHost() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        settings = new PaymentHost.Settings();
        settings.applicationId = "APP" + hex(4);
        settings.appSecretHex = hex(32);
        settings.tkHex = hex(16);
        settings.mapPublicKeyId = "MAPKEY1";
        settings.mapKeyPair = rsa.generateKeyPair();
        settings.apiKeyId = "KID" + hex(4);
        settings.apiSecret = hex(16);
        settings.cardPin = "246810";
        settings.issuerId = "0006";
        settings.fpanLast4Digits = "4321";
        // The host's certificate ships as the raw resource that the login data names (serverName),
        // and this test machine's platform trust store holds it.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
                .generateCertificate(new FileInputStream("src/main/res/raw/payment_host.pem"));
        String keyPem = new String(Files.readAllBytes(Paths.get("stubs/payhost/payment_host.key")), "US-ASCII");
        settings.tlsCertificate = certificate;
        settings.tlsKey = KeyFactory.getInstance("EC", "SunEC").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(keyPem.replaceAll("-----[A-Z ]+-----", ""))));
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("payment_host", certificate);
        File trustFile = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "pw".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "pw");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // A fresh process for the SDK: nothing kept from other tests in this JVM.
        NofService.initialized.set(false);
        NofService.vkeyInitialized.set(false);
        NofService.errorDetected = new java.util.ArrayList();
        NetspayService.SINGLETON = null;
        DB.db = null;
        SKBService.INSTANCE = null;
        HceManager.instance = null;
        CardManager.SINGLETON = null;
        DeviceIdManager.instance = null;
        TaskManager.SINGLETON = null;
        HostAdaptor.service = null;
        HostAdaptor.restAdapter = null;
        KeyEncryptor.rsaKeys.clear();
        KeyCache.keyCache.invalidateAll();
        // The key pair whose private half libkeys hands to the executor.
        deliveryKey = rsa.generateKeyPair();
    }

    @AfterClass
    public static void stopHost() {
        if (host != null) {
            host.stop();
        }
    }

    StartedPage page;
    int calls;

    StartedPage page() throws Exception {
        if (host == null) {
            // Made in the first test, whose environment has the TLS provider the app runs with.
            host = new PaymentHost(settings);
            host.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The app as installed: signed (the host learns the signing certificate's hash at login).
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(hex(64))});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
        // libkeys hands the executor of a release build the production key.
        StartedPage.Companion.keyFile("keys.file", new Pair<>("PROD_KEY", key()));
        page = new StartedPage();
        // Each test has its own application: the SDK, whose state is process-wide, is pointed at it.
        new NofService(page.getActivity());
        return page;
    }

    /** The page's call of the service; each call has its own callback id. */
    void call(String action, JSONArray args) {
        page.call("NetsMobileSDK", action, args.toString(), "n" + (++calls));
    }

    String key() {
        return Base64.getEncoder().encodeToString(deliveryKey.getPrivate().getEncoded());
    }

    String sealed(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deliveryKey.getPublic());
        return Base64.getEncoder().encodeToString(cipher.doFinal(("v1|" + value).getBytes("UTF-8")));
    }

    /** The JSON that the app's login API gives the page for initNetsSDK. */
    JSONArray initArgs() throws Exception {
        JSONObject login = new JSONObject();
        login.put("hostUrl", host.url());
        login.put("apiGwUrl", host.url() + "/gw");
        login.put("applicationId", sealed(host.settings.applicationId));
        login.put("appSecret", sealed(host.wrappedAppSecret()));
        login.put("serverName", "payment_host");
        login.put("mapPublicKeyId", host.settings.mapPublicKeyId);
        login.put("mapPublicKeyModulus", PaymentHost.rsaModulusHex(host.settings.mapKeyPair));
        login.put("mapPublicKeyExponent", PaymentHost.rsaExponentHex(host.settings.mapKeyPair));
        JSONObject hpp = new JSONObject();
        hpp.put("hppIssuerId", host.settings.issuerId);
        hpp.put("hppPublicKeyId", "HPP1");
        hpp.put("hppPublicKeyModulus", PaymentHost.rsaModulusHex(host.settings.mapKeyPair));
        hpp.put("hppPublicKeyExponent", PaymentHost.rsaExponentHex(host.settings.mapKeyPair));
        login.put("hppDetails", new JSONArray().put(hpp));
        return new JSONArray().put("UAT").put(login);
    }

    /**
     * Runs the main looper until the page gets the answer to the last call (the SDK's work runs on
     * its own threads too): "ok:" or "error:" and the value.
     */
    String answer() throws Exception {
        Pattern callback = Pattern.compile("javascript:window\\.cordova\\.callbackFromNative\\('n" + calls + "' , (true|false) , (\\[.*\\]), false\\);");
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Matcher m = callback.matcher(String.valueOf(page.lastJs()));
            if (m.matches()) {
                return (m.group(1).equals("true") ? "ok:" : "error:") + new JSONArray(m.group(2)).getString(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    void runUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for a while, for work that the SDK does after its answer. */
    void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The next screen that the SDK started from its context. */
    Intent nextStarted() {
        return shadowOf((Activity) NofService.getAppContext()).getNextStartedActivity();
    }

    /** Types the PIN on the secure keypad of the PIN pad and confirms it. */
    void typePin(NetsSecureEditText pin) {
        Keyboard pad = VKSecureEditText.getKeyboardView(pin).getKeyboard();
        for (char digit : host.settings.cardPin.toCharArray()) {
            for (Keyboard.Key key : pad.getKeys()) {
                if (String.valueOf(digit).contentEquals(key.label == null ? "" : key.label)) {
                    pin.keyboardLayoutHolder.onKey(key.codes[0], key.codes);
                    break;
                }
            }
        }
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The argument that the bank's page passes to its "webview" interface. */
    static String pageArgument(String html, String function) {
        Matcher m = Pattern.compile("webview\\." + function + "\\((\".*\")\\);").matcher(html);
        assertTrue(html, m.find());
        return new Gson().fromJson(m.group(1), String.class);
    }

    @Test
    public void a_callBeforeInitAnswersServiceNotInitialized() throws Exception {
        page();
        call("debit", new JSONArray().put("10.00"));
        assertEquals("error:ServiceNotInitializedException", answer());
    }

    @Test
    public void b_initThenInitAgain() throws Exception {
        page();
        call("initNetsSDK", initArgs());
        assertEquals("ok:NETS_INITIALIZED", answer());
        // The threat scan ran on the engine that VGuardFactory started, and its result came back.
        assertNotNull(VGuardManager.getFactoryBuilder());
        assertTrue(NofService.isVkeyInitialized());

        call("initNetsSDK", initArgs());
        assertEquals("ok:NETS_ALREADY_INITIALIZED", answer());
    }

    @Test
    public void c_registerCardWithPin() throws Exception {
        page();
        call("registerCard", new JSONArray().put(MUID).put(MID));

        Intent started = nextStarted();
        assertEquals(NofRegistrationWebViewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NofRegistrationWebViewActivity> page = Robolectric.buildActivity(NofRegistrationWebViewActivity.class, started).setup();
        WebView webView = page.get().findViewById(R.id.wv_registration);
        ShadowWebView shadowWebView = shadowOf(webView);
        runUntil(() -> shadowWebView.getLastLoadDataWithBaseURL() != null);

        // The bank's page hands its answer to the app; the app asks for the PIN.
        NofRegistrationWebViewActivity.JsBridge bridge = (NofRegistrationWebViewActivity.JsBridge) shadowWebView.getJavascriptInterface("webview");
        bridge.processSecureResponse(pageArgument(shadowWebView.getLastLoadDataWithBaseURL().data, "processSecureResponse"));
        runUntil(() -> page.get().findViewById(R.id.et_pin_overlay_pin) != null);
        typePin(page.get().findViewById(R.id.et_pin_overlay_pin));

        // The page after the PIN provisions the card.
        runUntil(() -> shadowWebView.getLastLoadDataWithBaseURL().data.contains("processRegistrationResponse"));
        bridge.processRegistrationResponse(pageArgument(shadowWebView.getLastLoadDataWithBaseURL().data, "processRegistrationResponse"));

        String answer = answer();
        // S126 table 01 (registration, processing code 310000) then table 02.
        assertTrue(answer, answer.startsWith("ok:01") && answer.contains("310000") && answer.contains("02"));
        assertEquals(1, host.registeredCards.size());
    }

    @Test
    public void d_debit() throws Exception {
        page();
        call("debit", new JSONArray().put("12.50"));
        String answer = answer();
        // S126 table 02 then table 05 (the cryptogram).
        assertTrue(answer, answer.startsWith("ok:02") && answer.contains("05"));
    }

    /** Asks for a debit with PIN and types the PIN on the pad that the SDK opens. */
    void debitWithPin() throws Exception {
        call("debitWithPIN", new JSONArray().put("1250").put("00").put("0001" + hex(36)));

        Intent pinPad = null;
        for (int i = 0; i < 600 && pinPad == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = nextStarted();
            if (next != null && (NofService.getPackageName() + ".action.cfapin").equals(next.getAction())) {
                pinPad = next;
            }
            Thread.sleep(50);
        }
        assertNotNull(pinPad);
        CFAPinActivity pinActivity = Robolectric.buildActivity(CFAPinActivity.class, pinPad).setup().get();
        runUntil(() -> pinActivity.findViewById(R.id.et_pin_overlay_pin) != null);
        typePin(pinActivity.findViewById(R.id.et_pin_overlay_pin));
    }

    @Test
    public void e_debitWithPin() throws Exception {
        page();
        debitWithPin();

        String answer = answer();
        assertTrue(answer, answer.startsWith("ok:02") && answer.contains("05"));
        assertTrue(host.log.toString(), host.log.stream().anyMatch(p -> p.endsWith("/pinblocksubmission")));
    }

    @Test
    public void e_debitWithPinAfterADebitThatUsedUpTheTokenKeepsTheNextToken() throws Exception {
        page();
        // Each token has one use: the debit uses it up and the SDK moves to the next token.
        call("debit", new JSONArray().put("12.50"));
        assertTrue(answer().startsWith("ok:02"));
        String nextToken = DB.getInstance().getFirstNOFCard().getEncryptedTLVs();

        // The host asks for the PIN for that debit; it is checked with the used-up token.
        debitWithPin();
        assertTrue(answer().startsWith("ok:02"));
        settle();

        NOFCardData card = DB.getInstance().getFirstNOFCard();
        assertEquals(0, card.getSdkTxnCounter());
        assertEquals(nextToken, card.getEncryptedTLVs());
    }

    @Test
    public void e_deregisterCardWithoutNetworkKeepsTheCard() throws Exception {
        page();
        ConnectivityManager connectivity = (ConnectivityManager) NofService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            call("deregisterCard", new JSONArray());
            assertEquals("error:9979", answer());
            settle();
            assertEquals(1, host.registeredCards.size());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(connected);
        }
    }

    @Test
    public void f_deregisterCard() throws Exception {
        page();
        call("deregisterCard", new JSONArray());
        assertEquals("ok:00", answer());
        assertEquals(0, host.registeredCards.size());
    }

    @Test
    public void g_permissionsStatus() throws Exception {
        page();
        call("getPermissionsStatus", new JSONArray());
        assertEquals("error:PERMISSIONS_DENIED", answer());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("getPermissionsStatus", new JSONArray());
        assertEquals("ok:PERMISSIONS_GRANTED", answer());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void h_theHostsNameIsCheckedAgainstAWildcardNameOfItsCertificate() throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=payment host");
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(settings.mapKeyPair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        generator.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.dNSName, "*.host.example")));
        Certificate[] chain = {generator.generate(settings.mapKeyPair.getPrivate())};
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? chain : null);

        HostnameVerifier verifier = new NetworkChecker().createClient().hostnameVerifier();
        assertTrue(verifier.verify("pay.host.example", session));
        assertFalse(verifier.verify("host.example", session));
        assertFalse(verifier.verify("a.pay.host.example", session));
    }
}
