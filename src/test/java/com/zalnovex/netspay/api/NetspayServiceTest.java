package com.zalnovex.netspay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quamera.nofsdk.receiver.NofAlarmReceiver;
import com.quamera.nofsdk.request.NofService;
import com.quamera.nofsdk.util.CardManager;
import com.quamera.nofsdk.util.DeviceIdManager;
import com.quamera.nofsdk.util.HceManager;
import com.quamera.nofsdk.util.KeyCache;
import com.quamera.nofsdk.util.KeyEncryptor;
import com.quamera.nofsdk.util.LifecycleManagementProcessor;
import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.model.AccountProvisioningCard;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.model.LifecycleManagementRequest;
import com.zalnovex.nets.hcesdk.model.NotificationRequest;
import com.zalnovex.nets.hcesdk.model.PublicKeyComponent;
import com.zalnovex.nets.hcesdk.model.PublicKeySet;
import com.zalnovex.nets.hcesdk.model.Token;
import com.zalnovex.nets.hcesdk.orm.DB;
import com.zalnovex.nets.hcesdk.orm.DBHelper;
import com.zalnovex.nets.hcesdk.orm.SystemParam;
import com.zalnovex.nets.hcesdk.orm.database.CacheCardData;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCacheCardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFTokenData;
import com.zalnovex.nets.hcesdk.orm.database.NofTransactionData;
import com.zalnovex.nets.hcesdk.orm.database.PublicKeyData;
import com.zalnovex.nets.hcesdk.orm.database.SystemParamData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.nets.hcesdk.orm.database.TransactionData;
import com.zalnovex.netspay.host.HostAdaptor;
import com.zalnovex.netspay.model.MerchantInfo;
import com.zalnovex.netspay.skb.SKBService;
import com.zalnovex.netspay.task.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import payhost.PaymentHost;

/**
 * The wallet layer against the replacement payment host: initialisation (key exchange and
 * application login) and the housekeeping alarm that it schedules, whose key replenishment runs
 * through TaskManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetspayServiceTest {

    Context context;
    PaymentHost host;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the payment SDK's facade keeps the context before it starts this layer
        NofService.appContext = context;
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

        // the app as installed: signed, as the login's app attestation needs
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        app.signingInfo = new SigningInfo();
        shadowOf(app.signingInfo).setSignatures(new Signature[] {new Signature("30820102")});
        shadowOf(context.getPackageManager()).installPackage(app);

        PaymentHost.Settings settings = new PaymentHost.Settings();
        settings.applicationId = "APP-1";
        settings.appSecretHex = "00112233445566778899AABBCCDDEEFF";
        settings.tkHex = "0123456789ABCDEFFEDCBA9876543210";
        settings.mapPublicKeyId = "MAP-1";
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        settings.mapKeyPair = rsa.generateKeyPair();
        settings.apiKeyId = "KEY-1";
        settings.apiSecret = "SECRET-1";
        settings.issuerId = "ISS1";
        host = new PaymentHost(settings);
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
        OpenHelperManager.releaseHelper();
        OpenHelperManager.setHelper(null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    String initialize() throws Exception {
        PaymentHost.Settings s = host.settings;
        PublicKeyComponent mapKey = new PublicKeyComponent(s.mapPublicKeyId,
                PaymentHost.rsaExponentHex(s.mapKeyPair), PaymentHost.rsaModulusHex(s.mapKeyPair));
        PublicKeySet keys = new PublicKeySet(mapKey);
        keys.addHppPublicKey("ISS1", mapKey);
        List<String> answers = new CopyOnWriteArrayList<>();
        NetspayService.initialize(context, host.url() + "/mapserver/txn", s.applicationId, host.wrappedAppSecret(), keys,
                new NofAlarmReceiver(), new StatusCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        answers.add(s);
                    }

                    @Override
                    public void failure(String f) {
                        answers.add("failure " + f);
                    }
                }, 0);
        waitFor(() -> !answers.isEmpty());
        return answers.isEmpty() ? null : answers.get(0);
    }

    @Test
    public void initializationLogsInAndItsAlarmReplenishesTheCardKeysFromTheHost() throws Exception {
        assertEquals("00", initialize());
        assertTrue(host.log.contains("/mapserver/txn/dh"));
        assertTrue(host.log.contains("/mapserver/txn/applicationLogin"));
        assertNotNull(NetspayService.getInstance().getApplicationSessionId());

        registerCard();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(NofAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        waitFor(() -> tokenCount() == 2);
        assertEquals(2, tokenCount());
        assertTrue(host.log.contains("/mapserver/txn/secureMessage"));
    }

    /** A registered card-on-file card whose keys have all been used, known to the host. */
    void registerCard() throws Exception {
        AccountProvisioningCard provisioned = new AccountProvisioningCard();
        provisioned.setIssuerID("ISS1");
        provisioned.setTokenID("TOK-1");
        provisioned.setNumTokensPerDownload(2);
        provisioned.setTtl(60);
        NOFCardData card = new NOFCardData(provisioned);
        card.setNofCardID("NOF-1");
        card.setMid("MID0000001");
        card.setMuid("MUID-1");
        card.setAid(context.getPackageName());
        card.setTokenDataEncryptedTlv(new ArrayList<>());
        card.setWbkEncryptedTlv(new ArrayList<>());
        DB.getInstance().createNOFCard(card);
        host.registeredCards.put("NOF-1", "MID0000001");
    }

    static Token token() {
        Token token = new Token();
        token.setIssuerID("ISS1");
        token.setCardID("NOF-1");
        token.setTokenID("TOK-1");
        token.setEncryptedTLV("AA01");
        return token;
    }

    @Test
    public void aSecureMessageOfAnExpiredSessionLogsInAgainAndDeregistersTheCard() throws Exception {
        assertEquals("00", initialize());
        registerCard();
        DB.getInstance().createToken(new TokenData(token()));
        host.sessions.clear();

        List<String> answers = new CopyOnWriteArrayList<>();
        TaskManager.getInstance().nofDeRegistration(new MerchantInfo("MID0000001", context.getPackageName(), "MUID-1", null),
                "NOF-1", "device", new StatusCallback<String, String>() {
                    @Override
                    public void success(String s) {
                        answers.add(s);
                    }

                    @Override
                    public void failure(String f) {
                        answers.add("failure " + f);
                    }
                });
        waitFor(() -> !answers.isEmpty());
        assertEquals("00", answers.get(0));
        assertEquals(2, java.util.Collections.frequency(host.log, "/mapserver/txn/applicationLogin"));
        assertNull(DB.getInstance().getNOFCard("NOF-1"));
        assertEquals(0, tokenCount());
    }

    @Test
    public void aVersion5DatabaseIsMigratedWhenTheServiceStarts() throws Exception {
        // hce.db as version 5 left it: no redemption columns on transactions, the KEK still in the
        // preferences, session keys of the old format, and a token whose TLV is lost
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DATABASE_NAME), null);
        AndroidConnectionSource source = new AndroidConnectionSource(old);
        for (Class<?> table : new Class<?>[] {CardData.class, TokenData.class, SystemParamData.class, PublicKeyData.class,
                CacheCardData.class, NOFCacheCardData.class, NOFCardData.class, NOFTokenData.class, NofTransactionData.class}) {
            TableUtils.createTable(source, table);
        }
        for (String sql : TableUtils.getCreateTableStatements(source, TransactionData.class)) {
            old.execSQL(sql.replaceAll("\\s*,\\s*`(redemptionAmt|loyaltyProvider)` [A-Z]+", ""));
        }
        Dao<TokenData, Long> tokens = DaoManager.createDao(source, TokenData.class);
        TokenData lost = new TokenData();
        lost.setCardID("NOF-1");
        tokens.create(lost);
        TokenData kept = new TokenData();
        kept.setCardID("NOF-1");
        kept.setEncryptedTLVs("AA01");
        tokens.create(kept);
        old.setVersion(5);
        old.close();
        DaoManager.clearCache();
        context.getSharedPreferences("CONFIG_SECURITY_MANAGER", Context.MODE_PRIVATE).edit()
                .putString("KEY_WRAPPED_KEK", "0A0B0C").commit();
        context.getSharedPreferences(NetspayService.KEY_NETSPAY_CONFIG, Context.MODE_PRIVATE).edit()
                .putString("SESSION_ENC_KEY", "OLD").commit();

        String answer = initialize();

        assertEquals("6", SystemParam.getDBVersion());
        assertEquals("0A0B0C", SystemParam.getKEK());
        assertNull(context.getSharedPreferences("CONFIG_SECURITY_MANAGER", Context.MODE_PRIVATE).getString("KEY_WRAPPED_KEK", null));
        List<TokenData> left = DB.getInstance().getAllTokenData();
        assertEquals(1, left.size());
        assertEquals("AA01", left.get(0).getEncryptedTLVs());
        TransactionData sale = new TransactionData();
        sale.redemptionAmt = 5;
        sale.loyaltyProvider = "LP";
        DB.getInstance().saveTransactionData(sale);
        assertEquals(5, DB.getInstance().getDbHelper().getTransactionDao().queryForAll().get(0).getRedemptionAmt());
        // the old session keys were dropped; the login made new ones
        assertEquals("00", answer);
        assertNotEquals("OLD", NetspayService.getInstance().get("SESSION_ENC_KEY"));
    }

    @Test
    public void aKeyReplenishmentTheHostRefusesIsReportedAsAFailure() throws Exception {
        assertEquals("00", initialize());
        registerCard();
        host.registeredCards.clear();
        List<String> answers = new CopyOnWriteArrayList<>();
        TaskManager.getInstance().nofReplenishKeys("NOF-1", "ISS1", "TOK-1", 2, recorder(answers));
        waitFor(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList("failure 14"), answers);
    }

    @Test
    public void aLifecycleRequestBeforeTheServiceStartsIsReportedAsAFailure() {
        List<String> answers = new ArrayList<>();
        LifecycleManagementRequest request = new LifecycleManagementRequest();
        request.setAction(CardAction.suspend);
        new LifecycleManagementProcessor().handle(request, recorder(answers));
        assertEquals(Collections.singletonList("failure SDK_ERROR"), answers);
    }

    /** A callback that records each answer: "success", or "failure" and its reason. */
    @SuppressWarnings("rawtypes")
    static StatusCallback recorder(List<String> answers) {
        return new StatusCallback() {
            @Override
            public void success(Object s) {
                answers.add("success");
            }

            @Override
            public void failure(Object f) {
                answers.add("failure " + f);
            }
        };
    }

    static int tokenCount() {
        try {
            return DB.getInstance().getTokenCount("ISS1", "NOF-1");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void aReplenishResultWithoutACardIdFailsOnce() throws Exception {
        assertEquals("00", initialize());
        NotificationRequest request = new NotificationRequest("replenishKeyNotifyRequest");
        request.addParameter("issuerID", "ISS1");

        List<String> answers = new CopyOnWriteArrayList<>();
        TaskManager.getInstance().replenishTokenResult(request, recorder(answers));
        waitFor(() -> !answers.isEmpty());
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("failure SDK_ERROR"), answers);
    }
}
