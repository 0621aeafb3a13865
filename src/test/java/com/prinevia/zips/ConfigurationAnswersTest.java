/*
 * Checks three configuration answers of ZipsNotificationFactory: the device id, the auto-login
 * decision, and the justification intent with the certificate list. The tests steer the factory
 * only through state it reads: the secure android_id setting, the zips_login preferences and the
 * application restrictions served by Robolectric's RestrictionsManager shadow.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.prinevia.zips.ui.MainActivity;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The configuration answers the app gives the SDK through ZipsNotificationFactory. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationAnswersTest {
    private final ZipsApp app = ZipsApp.getInstance();
    private final ZipsNotificationFactory factory = new ZipsNotificationFactory();
    /**
     * The factory reads this same preferences file, and commit() writes synchronously, so the next
     * factory call sees each change.
     */
    private final SharedPreferences login = app.getSharedPreferences("zips_login", Context.MODE_PRIVATE);

    @Test
    public void deviceIdIsTheStoredOneElseTheSameNameBasedUuid() {
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2c3");
        String derived = factory.getDeviceId(app);
        // A second call gives the same id, so the value is derived deterministically rather than
        // drawn at random.
        assertEquals(derived, factory.getDeviceId(app));
        // Version 3 marks a name-based UUID, the kind UUID.nameUUIDFromBytes makes; a random UUID
        // would report version 4.
        assertEquals(3, UUID.fromString(derived).version());
        login.edit().putString("device_id", "stored-id").commit();
        // Once device_id is stored, it wins over the derived id.
        assertEquals("stored-id", factory.getDeviceId(app));
    }

    @Test
    public void autoLoginFollowsItsOrder() {
        // Trace: no restrictions gives false; a tenant plus manual_login_required gives true;
        // enrolling turns it false; session_active keeps it false until auto_login is true, which
        // gives true again; after clearing, auto_login false gives false even though the tenant is
        // still set.
        assertFalse(factory.shouldAttemptAutoLogin());
        Bundle config = new Bundle();
        config.putString("tenant", "t1");
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        login.edit().putBoolean("manual_login_required", true).commit();
        assertTrue(factory.shouldAttemptAutoLogin());
        login.edit().putBoolean("enrolling", true).commit();
        assertFalse(factory.shouldAttemptAutoLogin());
        login.edit().putBoolean("enrolling", false).putBoolean("session_active", true).commit();
        assertFalse(factory.shouldAttemptAutoLogin());
        login.edit().putBoolean("auto_login", true).commit();
        assertTrue(factory.shouldAttemptAutoLogin());
        login.edit().clear().putBoolean("auto_login", false).commit();
        assertFalse(factory.shouldAttemptAutoLogin());
        // Empties the restrictions so the tenant does not outlast this test.
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(new Bundle());
    }

    @Test
    public void justificationIntentAndCertificates() {
        assertEquals(MainActivity.class.getName(), factory.getJustificationIntent(app).getComponent().getClassName());
        assertEquals("", factory.getSupportedCertificates());
    }
}
