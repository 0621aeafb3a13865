/*
 * Calls the Knox mobile-threat-defence functions through ZDD.call, passing an integer id and a
 * JSON array of arguments, and checks the results against Robolectric's shadows and the host
 * machine. The tests cover certificate subjects (29), the audit dump (30), /proc reads (31), SIM
 * changes (223), process ids by name (239), whether the API is available (240), whether package
 * rules exist (241) and applying package rules (242). SecureThreatController keeps its policy,
 * signed package and registration flag in static fields, which every test clears first. A
 * successful 242 creates the policy that 31 and 239 need, and its first success registers function
 * 32, which reports that policy.
 */
package com.prinevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prinevia.zdd.ZDD;
import com.samsung.android.knox.mtd.MobileThreatDefense;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Knox threat-defence functions, called by id through ZDD as the detection engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class ThreatFunctionsTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The varargs become the positional JSON arguments: call(242, "pkg") sends ["pkg"], and
     * call(29) sends an empty array.
     */
    private static Object call(int id, Object... arguments) throws Exception {
        return ZDD.call(id, new JSONArray(arguments));
    }

    /** The controller's state is static: each test starts before any package rules. */
    @Before
    public void noPolicyYet() {
        // Static fields outlive a single test in the same JVM. Without this reset, a policy or
        // registration left by an earlier test would make the no-policy and register-once checks
        // depend on the order the tests run in.
        SecureThreatController.threatPolicy = null;
        SecureThreatController.signedPackage = null;
        SecureThreatController.rulesRegistered = false;
    }

    /**
     * Compares each element with equals, so an Integer pid matches only an Integer element and not
     * a Long with the same value.
     */
    private static boolean contains(JSONArray array, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void certificatesAreTheSubjectsOfTheMachineCas() throws Exception {
        // Uses the first .pem file found in the host's /etc/ssl/certs. If that directory is
        // absent, listFiles returns null and the test fails with a NullPointerException.
        File pem = new File("/etc/ssl/certs").listFiles((dir, name) -> name.endsWith(".pem"))[0];
        X509Certificate ca;
        try (FileInputStream in = new FileInputStream(pem)) {
            ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        // getName gives the subject in RFC 2253 form, so function 29 must list subjects in that
        // same text form.
        assertTrue(contains((JSONArray) call(29), ca.getSubjectX500Principal().getName()));
    }

    @Test
    public void auditDumpHoldsThePolicyCallsLoggedSinceItWasEnabled() throws Exception {
        // The dump already holds the enableAuditLog() entry before this test makes any policy
        // call.
        assertTrue(dumpAuditLog().contains("enableAuditLog()"));
        call(242, app().getPackageName());
        // The dump taken after 242 shows setPackageRules with the package name as its argument.
        assertTrue(dumpAuditLog().contains("setPackageRules(" + app().getPackageName() + ")"));
    }

    /** Calls 30 from an engine thread; once it waits, the main looper delivers the result broadcast. */
    private static String dumpAuditLog() throws Exception {
        // Holds either the returned path or the exception thrown on the engine thread, so the
        // exception can be rethrown on the test thread.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread engine = new Thread(() -> {
            try {
                result.set(call(30));
            } catch (Exception e) {
                result.set(e);
            }
        });
        long start = System.nanoTime();
        engine.start();
        // Polls every 10 ms and idles the main looper only while the engine thread is in a timed
        // wait, so the result broadcast is delivered while function 30 waits for it.
        while (engine.isAlive()) {
            if (engine.getState() == Thread.State.TIMED_WAITING) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            engine.join(10);
        }
        // The whole call, timed from just before the thread starts, must finish within four
        // seconds. The message records that the broadcast is expected to end the wait.
        assertTrue("woken by the broadcast", System.nanoTime() - start < Duration.ofSeconds(4).toNanos());
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        String path = (String) result.get();
        // Function 30 returns the absolute path of knox_audit_dump.txt in the app's files
        // directory, and that file is read as UTF-8.
        assertEquals(app().getFileStreamPath("knox_audit_dump.txt").getAbsolutePath(), path);
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void procPathsAreReadFromProc() throws Exception {
        try {
            call(31, "/proc/meminfo");
            // Reached only if function 31 returns normally while no policy exists.
            fail("no policy before package rules");
        } catch (RuntimeException expected) {
            // Without a policy, function 31 throws a RuntimeException with exactly this message.
            assertEquals("No knoxThreatPolicy", expected.getMessage());
        }
        call(242, app().getPackageName());
        assertTrue(((String) call(31, "/proc/meminfo")).contains("MemTotal:"));
        // The JVM running the test is the process being read, so its pid must appear on the Pid:
        // line whether it is addressed by number or through /proc/self.
        long pid = ProcessHandle.current().pid();
        assertTrue(((String) call(31, "/proc/" + pid + "/status")).contains("Pid:\t" + pid + "\n"));
        assertTrue(((String) call(31, "/proc/self/status")).contains("Pid:\t" + pid + "\n"));
        // A path outside /proc gives an empty string, not the file's contents or an exception.
        assertEquals("", call(31, "/etc/hostname"));
    }

    @Test
    public void simChangeReportsTheCurrentAndThePreviousSim() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("First");
        shadowOf(telephony).setSimOperator("26201");
        // The first call records the SIM named First as current, and later calls compare against
        // it.
        assertEquals("First", ((JSONObject) call(223)).getJSONObject("currentSimInfo").getString("operatorName"));

        shadowOf(telephony).setSimOperatorName("Second");
        shadowOf(telephony).setSimOperator("26202");
        shadowOf(telephony).setSimCountryIso("de");
        JSONObject change = (JSONObject) call(223);
        // After the operator changes from 26201 to 26202, changeOperation is 2 and previousSimInfo
        // keeps the old operator.
        assertEquals(2, change.getInt("changeOperation"));
        assertEquals("26202", change.getJSONObject("currentSimInfo").getString("operator"));
        assertEquals("de", change.getJSONObject("currentSimInfo").getString("countryIso"));
        assertEquals("26201", change.getJSONObject("previousSimInfo").getString("operator"));
        // Calling again with no further change returns the same report, so reading the change does
        // not clear it.
        assertEquals(change.toString(), call(223).toString());
    }

    @Test
    public void processIdsOfARunningProcess() throws Exception {
        // A real sleep process, alive for 30 seconds, gives function 239 a process to find by
        // name. The finally block kills it even when an assertion fails.
        Process sleep = new ProcessBuilder("sleep", "30").start();
        try {
            call(242, app().getPackageName());
            // Function 239 needs the policy from 242 and reports pids as Integer values, hence the
            // int cast before the lookup.
            assertTrue(contains((JSONArray) call(239, "sleep"), (int) sleep.pid()));
        } finally {
            sleep.destroy();
        }
    }

    @Test
    public void threatApiIsAvailable() throws Exception {
        // The expected true is boxed to Boolean, so function 240 must return a Boolean and not its
        // text form.
        assertEquals(true, call(240));
    }

    @Test
    public void packageRulesAreThereOnceApplied() throws Exception {
        // With no policy yet, 241 reports false.
        assertEquals(false, call(241));
        call(242, app().getPackageName());
        assertEquals(true, call(241));
    }

    @Test
    public void packageRulesForInstalledPackagesRegisterThePolicyFunctionOnce() throws Exception {
        // A marker function 32 that returns "not registered" shows whether a later 242 replaces
        // it.
        ZDD.registerFunction(32, (JsonCommand) arguments -> "not registered");
        try {
            call(242, "com.example.absent");
            fail("not installed");
        } catch (RuntimeException expected) {
            // A package that is not installed fails with this message, leaves signedPackage null
            // and leaves the marker in place.
            assertEquals("Set package rules failed", expected.getMessage());
        }
        assertNull(SecureThreatController.signedPackage);
        assertEquals("not registered", call(32));

        // The first successful 242 replaces the marker with the real function 32, whose JSON gives
        // the signed package and a hasPackageRules flag.
        assertEquals(true, call(242, app().getPackageName()));
        JSONObject policy = (JSONObject) call(32);
        assertEquals(app().getPackageName(), policy.getString("signedPackage"));
        assertTrue(policy.getBoolean("hasPackageRules"));

        // Putting the marker back and then succeeding for a second package shows that only the
        // first success registers function 32.
        ZDD.registerFunction(32, (JsonCommand) arguments -> "not registered");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        assertEquals(true, call(242, "com.example.other"));
        assertEquals("not registered", call(32));
        try {
            call(242, "com.example.absent");
            fail("not installed");
        } catch (RuntimeException expected) {
        }
        // A failed 242 leaves signedPackage at the package of the last success.
        assertEquals("com.example.other", SecureThreatController.signedPackage);
    }

    @Test
    public void removedRulesAreReappliedForTheLastPackageThatSucceeded() throws Exception {
        call(242, app().getPackageName());
        SecureThreatController.threatPolicy = new MobileThreatDefense(app()); // the platform dropped the rules
        // The new MobileThreatDefense has no rules, so 241 reads false until the receiver
        // reapplies them.
        assertEquals(false, call(241));
        app().sendBroadcast(new Intent("com.samsung.android.knox.intent.action.MTDL_PACKAGE_RULES_REMOVED"));
        // Idling the main looper runs the receiver for the broadcast, and it reapplies the rules
        // for signedPackage.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call(241));
        assertEquals(app().getPackageName(), SecureThreatController.signedPackage);

        // A reapply that fails is logged, not thrown out of the receiver.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        call(242, "com.example.other");
        // Uninstalling the package after rules were applied for it makes the receiver's reapply
        // fail. signedPackage still names that package afterwards.
        shadowOf(app().getPackageManager()).removePackage("com.example.other");
        app().sendBroadcast(new Intent("com.samsung.android.knox.intent.action.MTDL_PACKAGE_RULES_REMOVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.other", SecureThreatController.signedPackage);
    }
}
