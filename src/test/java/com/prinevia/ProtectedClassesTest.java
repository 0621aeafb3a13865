/*
 * Loads each listed SDK class by name under com.prinevia without running its static initializers.
 * It then checks that the class declares at least one method or field and lists its constructors.
 * Asking for the declared members makes the JVM resolve every type named in their signatures, so a
 * class that refers to a type missing from the classpath fails here.
 */
package com.prinevia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's protected classes load with every type their signatures name. Their bodies are native
 * and bound by the protector's library, which is not part of this project, so none is called here.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectedClassesTest {
    /**
     * Names are relative to com.prinevia. Nested and anonymous classes use the binary name with
     * '$', as Class.forName needs; for example, ThreatUtil$1$1 is the anonymous class declared
     * inside ThreatUtil$1.
     */
    private static final String[] CLASSES = {
        "NativeCommandHandler", "NativeCommandHandler2", "NativeContextCommandHandler", "NativeDataSource",
        "NativeDataSource2", "NativeEngineController", "NativeThreatDefinition", "zdetection.WifiLookupThread",
        "zdetection.api.v1.DeviceCheckRunnable", "zdetection.api.v1.LogoutStateCallback",
        "zdetection.api.v1.UrlRuleResultRunnable", "zdetection.api.v1.UrlScanResultRunnable",
        "zdetection.api.v1.UrlScanRunnable", "zdetection.api.v1.ZDetection", "zdetection.api.v1.ZDetectionTester",
        "zdetection.api.v1.ZDeviceEvents", "zdetection.api.v1.ZLogEntry", "zdetection.api.v1.ZSimulatedAttack",
        "zdetection.api.v1.ZThreatDisposition", "zdetection.api.v1.ZThreatReporter",
        "zdetection.api.v1.ZiapDetectionConfiguration", "zdetection.threats.AppThreatClassification",
        "zdetection.threats.AppThreatClassifier", "zdetection.threats.HostThreatClassification",
        "zdetection.threats.HostThreatClassifier", "zdetection.threats.NetworkThreatClassification",
        "zdetection.threats.NetworkThreatClassifier", "zdetection.threats.ThreatUtil",
        "zdetection.threats.ThreatUtil$1", "zdetection.threats.ThreatUtil$1$1", "zdetection.threats.ThreatUtil$2",
    };

    @Test
    public void protectedClassesLoad() throws Exception {
        for (String name : CLASSES) {
            // Passing false for initialize keeps static initializers from running, so nothing
            // native is bound or called while the class loads.
            Class<?> type = Class.forName("com.prinevia." + name, false, getClass().getClassLoader());
            // The class name is the assertion message, so a failure names the class that declares
            // no members.
            assertTrue(name, type.getDeclaredMethods().length + type.getDeclaredFields().length > 0);
            // The result is unused. The call makes constructor parameter types resolve as well, so
            // a missing one throws here too.
            type.getDeclaredConstructors();
        }
    }
}
