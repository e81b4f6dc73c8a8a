package com.zalnovex.nets.hcesdk.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalnovex.nets.hcesdk.model.AccountProvisioningCard;
import com.zalnovex.nets.hcesdk.model.Token;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The card-on-file store (hce.db on ORMLite): a registered card with its tokens, as registration
 * and key replenishment write them and a payment reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HceDatabaseTest {

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DB.db = null;
        DB.initialise(context);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
        DB.db = null;
    }

    static TokenData token(String tlv) {
        Token token = new Token();
        token.setIssuerID("ISS1");
        token.setCardID("NOF-1");
        token.setTokenID("TOK-1");
        token.setEncryptedTLV(tlv);
        return new TokenData(token);
    }

    @Test
    public void cardAndTokensAreStoredReadInOrderCountedAndPurged() throws Exception {
        AccountProvisioningCard provisioned = new AccountProvisioningCard();
        provisioned.setIssuerID("ISS1");
        provisioned.setTokenID("TOK-1");
        provisioned.setNumTokensPerDownload(5);
        provisioned.setTtl(60);
        NOFCardData card = new NOFCardData(provisioned);
        card.setNofCardID("NOF-1");
        card.setMid("MID0000001");
        card.setMuid("MUID-1");
        DB.getInstance().createNOFCard(card);
        DB.getInstance().createToken(token("AA01"));
        DB.getInstance().createToken(token("AA02"));

        NOFCardData stored = DB.getInstance().getFirstNOFCard();
        assertEquals("NOF-1", stored.getNofCardID());
        // createNOFCard files the card under its card-on-file id, which the token rows point at
        assertEquals("NOF-1", stored.getCardID());
        assertEquals("MID0000001", DB.getInstance().getNOFCard("NOF-1").getMid());
        assertEquals(2, DB.getInstance().getTokenCount("ISS1", "NOF-1"));
        assertEquals("AA01", DB.getInstance().getTokenData("ISS1", "NOF-1").getEncryptedTLVs());
        assertEquals(3, DB.getInstance().getNumberOfKeysToDownload("ISS1", "NOF-1", "TOK-1"));

        DB.getInstance().deleteToken(DB.getInstance().getTokenData("ISS1", "NOF-1"));
        assertEquals("AA02", DB.getInstance().getTokenData("ISS1", "NOF-1").getEncryptedTLVs());

        DB.purgeAllData(context);
        assertNull(DB.getInstance().getFirstNOFCard());
        assertTrue(DB.getInstance().getAllTokenData().isEmpty());
    }
}
