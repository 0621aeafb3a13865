/*
 * Drives the config listener directly through its package-visible fields: the constructor,
 * decryption with keys from KeyDerivation, and a restarted listen loop answering over UDP on
 * loopback. The third test waits out the first listener thread, sets the socket keys by hand and
 * starts listening again, so the datagram exchange runs without the native seed.
 */
package com.prinevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The work-profile config listener. Its exchange with the other profile needs the keys' seed,
 * which native code hides (ZIAPInterface.getConfigValueFromNative), so it stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class AfwConfigListenerTest {
    @Test
    public void startsListening() {
        Application app = RuntimeEnvironment.getApplication();
        // With a null package the listener takes the app's own package name, and the constructor
        // has already started its thread.
        AfwConfigListener listener = new AfwConfigListener(app, null);
        assertEquals(app.getPackageName(), listener.packageName);
        assertTrue(listener.listening);
        assertNotNull(listener.listenerThread);
        assertNotEquals(Thread.State.NEW, listener.listenerThread.getState());
    }

    @Test
    public void decryptReadsWhatEncryptWrote() throws Exception {
        AfwConfigListener listener = new AfwConfigListener(RuntimeEnvironment.getApplication(), "com.example.app");
        // The salt is the Base64 of the package name, as in the third test.
        byte[] salt = Base64.encode("com.example.app".getBytes(), Base64.DEFAULT);
        KeyDerivation.SymmetricKeys keys = KeyDerivation.deriveKeys("seed", salt);
        String message = KeyDerivation.encrypt("{\"package\":\"com.example.app\"}", keys);
        assertEquals("{\"package\":\"com.example.app\"}", listener.decrypt(message, keys));

        String[] parts = message.split(":");
        // Swaps the middle colon-separated part, the MAC, for 32 zero bytes; decrypt then hands
        // back the text it was given, and does the same with keys from another seed.
        String changedMac = parts[0] + ":" + Base64.encodeToString(new byte[32], Base64.NO_WRAP) + ":" + parts[2];
        assertEquals(changedMac, listener.decrypt(changedMac, keys));
        assertEquals(message, listener.decrypt(message, KeyDerivation.deriveKeys("other seed", salt)));
    }

    @Test
    public void aMalformedDatagramLeavesTheListenerAnswering() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AfwConfigListener listener = new AfwConfigListener(app, "com.example.app");
        listener.listenerThread.join(); // the first start ends at the native seed
        KeyDerivation.SymmetricKeys keys = KeyDerivation.deriveKeys("seed",
                Base64.encode("com.example.app".getBytes(), Base64.DEFAULT));
        // Keys are set by hand and the thread cleared so startListening runs a new loop with these
        // keys.
        listener.socketKeys = keys;
        listener.listenerThread = null;
        listener.startListening();
        // Polls until the new thread has bound its socket, since the port to send to is read from
        // it.
        while (listener.socket == null) {
            Thread.sleep(10);
        }
        try (DatagramSocket client = new DatagramSocket()) {
            // A five-second timeout makes receive fail rather than hang if no answer comes.
            client.setSoTimeout(5000);
            InetAddress loopback = InetAddress.getLoopbackAddress();
            byte[] malformed = "no parts".getBytes();
            // Sent first: the listener must get past it and still answer the valid request that
            // follows.
            client.send(new DatagramPacket(malformed, malformed.length, loopback, listener.socket.getLocalPort()));
            byte[] request = KeyDerivation.encrypt("{\"package\":\"com.example.app\"}", keys).getBytes();
            client.send(new DatagramPacket(request, request.length, loopback, listener.socket.getLocalPort()));
            DatagramPacket answer = new DatagramPacket(new byte[0x1000], 0x1000);
            client.receive(answer);
            JSONObject profile = new JSONObject(listener.decrypt(new String(answer.getData(), 0, answer.getLength()), keys));
            // The decrypted answer names the app's own package, not the one the listener was built
            // with.
            assertEquals(app.getPackageName(), profile.getString("package"));
        } finally {
            listener.socket.close();
        }
    }
}
