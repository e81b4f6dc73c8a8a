package com.caldefen.android.internal.vguard.secure.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.caldefen.android.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePreferencesTest {

    @Test
    public void valuesAreKeptEncryptedAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.encryptionKey = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        SecurePreferences.instance = null;
        SecurePreferences preferences = SecurePreferences.getInstance(app);
        preferences.put("last-run", "1700000000000");
        assertEquals("1700000000000", preferences.get("last-run"));

        SharedPreferences file = app.getSharedPreferences(
                Integer.toHexString(SecurePreferences.prefsSeed.hashCode()), Context.MODE_PRIVATE);
        assertFalse(file.getString("last-run", "").contains("1700000000000"));

        preferences.remove("last-run");
        assertNull(preferences.get("last-run"));
    }

    @Test
    public void preferencesChangedOutsideTheClassAreRefusedWhenOpenedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.encryptionKey = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        SecurePreferences.instance = null;
        SecurePreferences.getInstance(app).put("last-run", "1700000000000");
        SecurePreferences.instance = null;
        SecurePreferences.getInstance(app).put("last-run", "1700000000001");

        app.getSharedPreferences(Integer.toHexString(SecurePreferences.prefsSeed.hashCode()), Context.MODE_PRIVATE)
                .edit().putString("extra", "written elsewhere").commit();
        SecurePreferences.instance = null;
        assertThrows(SecurePreferences.SecurePreferencesException.class, () -> SecurePreferences.getInstance(app));
    }
}
