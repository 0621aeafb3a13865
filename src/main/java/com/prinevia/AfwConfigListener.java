/*
 * Runs a UDP exchange between copies of the app in different Android user profiles. The
 * constructor counts the user's profiles and resolves the package name. When at least one profile
 * is reported, it starts a listener thread on a local port chosen by whether this process runs as
 * user 0 or as another user. Each datagram must be Base64 iv:mac:ciphertext: it is checked with
 * HMAC-SHA256 and decrypted with AES-CBC, using keys derived once from a native config value and
 * the package name. A request naming this package gets the local ProfileInfo as encrypted JSON,
 * sent back to the sender. The constructor's profile callback and the listener loop both start
 * ActivationTask, at most once between them, through activationRequested under the instance lock.
 */
package com.prinevia;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.zdetection.afw.ZiapProfileRequestIF;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZIAPInterface;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AfwConfigListener {
    public Context context;
    public boolean listening = false;
    public DatagramSocket socket;
    public Thread listenerThread;
    /**
     * -1 means not yet resolved. getUserHandle() replaces it on its first call, and leaves 0 if
     * the reflective lookup fails.
     */
    public int userHandleId = -1;
    /**
     * Set from the profile list size in the constructor. It is 0 below Lollipop or when
     * UserManager is unavailable, and then the listener never starts.
     */
    public int profileCount = 1;
    /**
     * Read and set only while synchronized on this instance, so ActivationTask starts at most once
     * per listener.
     */
    public boolean activationRequested = false;
    /**
     * Filled by getSocketKeys(). It stays null if derivation throws, so a later call tries again.
     */
    public KeyDerivation.SymmetricKeys socketKeys;

    public AfwConfigListener(Context context, String packageName) {
        this.context = context;
        // Tags traffic from the constructing thread for TrafficStats accounting.
        TrafficStats.setThreadStatsTag(0x2A7);
        UserManager userManager;
        ArrayList<UserHandle> profiles = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                profiles.addAll(userManager.getUserProfiles());
            }
        }

        // Also fills the userHandleId cache, so later isPrimaryUser()/isSecondaryUser() calls skip
        // reflection.
        myHandle = getUserHandle();
        profileCount = profiles.size();


        this.packageName = packageName;
        // A null or empty argument falls back to the context's own package. The listener matches
        // incoming requests against it and derives the socket keys from it.
        if (TextUtils.isEmpty(this.packageName)) {
            this.packageName = context.getPackageName();
        }

        if (profileCount > 0) {
            startListening();
            if (ZDetectionInternal.getCheckActivationStatus()) {
                // Errors from the profile request are ignored; only a received profile can trigger
                // activation here.
                requestProfile(new ZiapProfileRequestIF() {
                    @Override
                    public void onProfileReceived(com.prinevia.zdetection.afw.ProfileInfo profileInfo) {
                        synchronized (AfwConfigListener.this) {
                            // Same check-and-set as in the listener loop; both paths hold the same
                            // lock.
                            if (!activationRequested) {
                                new ActivationTask(AfwConfigListener.this).start();
                                activationRequested = true;
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Derives the keys lazily from the native "WorkManager" value and the Base64 form of the
     * package name bytes. If derivation throws, socketKeys stays null, this call returns null and
     * the next call tries again.
     */
    public KeyDerivation.SymmetricKeys getSocketKeys() {
        if (socketKeys == null) {
            try {
                String secret = ZIAPInterface.getConfigValueFromNative("WorkManager");
                // Base64.DEFAULT ends its output with a line break, and that break is part of the
                // second argument.
                socketKeys = KeyDerivation.deriveKeys(secret, Base64.encode(packageName.getBytes(), Base64.DEFAULT));
            } catch (Exception e) {
            }
        }
        return socketKeys;
    }

    public void requestProfile(final ZiapProfileRequestIF handler) {
        new ProfileRequestTask(this, handler).execute();
    }

    /**
     * On a MAC, cipher or encoding failure the input comes back unchanged. A string without
     * exactly three colon-separated parts throws IllegalArgumentException out of this method.
     */
    public String decrypt(String ciphertext, KeyDerivation.SymmetricKeys keys) {
        try {
            return decryptAuthenticated(ciphertext, keys);
        } catch (UnsupportedEncodingException | GeneralSecurityException ignored) {
            return ciphertext;
        }
    }

    /**
     * Expects three Base64 (no wrap) fields, iv:mac:ciphertext, with the MAC taken over iv
     * followed by ciphertext. The MAC is checked before decrypting, so a message that fails the
     * check never reaches the cipher. For example, "aaa:bbb" splits into two parts and is
     * rejected.
     */
    private String decryptAuthenticated(String ciphertext, KeyDerivation.SymmetricKeys keys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        {
            String[] parts = ciphertext.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:ciphertext:mac");
            }

            byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
            byte[] storedMac = Base64.decode(parts[1], Base64.NO_WRAP);
            byte[] cipherBytes = Base64.decode(parts[2], Base64.NO_WRAP);

            byte[] computedMac = KeyDerivation.ByteArrays.concat(iv, cipherBytes);

            // Compute and compare MAC in constant time
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(keys.macKey);
            computedMac = mac.doFinal(computedMac);
            if (computedMac.length != storedMac.length) {
                throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
            }
            // result stays 0 only if every byte pair matches, since x ^ x = 0 and any differing
            // bit survives the OR.
            int result = 0;
            for (int i = 0; i < computedMac.length; i++) {
                result |= computedMac[i] ^ storedMac[i];
            }
            if (result != 0) {
                throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
            }

            // Decrypt.
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV from the first field must be 16 bytes for AES-CBC, or init throws
            // InvalidAlgorithmParameterException.
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keys.cipherKey, new javax.crypto.spec.IvParameterSpec(iv));
            byte[] plainText = cipher.doFinal(cipherBytes);

            return new String(plainText, "UTF-8");
        }
    }

    /**
     * True only when the user has more than one profile, counting the calling one.
     */
    public boolean isAfwConfigured() {
        return (profileCount > 1);
    }

    /**
     * Both user checks rely on getUserHandle(), where a failed lookup yields 0, so such a process
     * counts as primary.
     */
    public boolean isPrimaryUser() {
        return getUserHandle() == 0;
    }

    public boolean isSecondaryUser() {
        return getUserHandle() > 0;
    }

    /**
     * Reads the hidden mHandle field of the process UserHandle by reflection and caches it. 0 is
     * stored before the lookup, so an exception leaves 0 rather than -1.
     */
    public final int getUserHandle() {
        if (userHandleId == -1) {
            userHandleId = 0;
            try {
                UserHandle userHandle = android.os.Process.myUserHandle();
                Field field = userHandle.getClass().getDeclaredField("mHandle");
                field.setAccessible(true);
                userHandleId = field.getInt(userHandle);
            } catch (Exception e) {
            }
        }
        return userHandleId;
    }

    /**
     * The thread is created only once; later calls only set listening to true again. Clearing
     * listening ends the loop only after the next datagram arrives, because receive() blocks.
     */
    public final void startListening() {
        listening = true;
        if (listenerThread == null) {
            listenerThread = new Thread(new Runnable() {

                public void run() {
                    // Derives the keys before binding so the first packet does not wait for them;
                    // the loop calls getSocketKeys() again, which retries if this attempt failed.
                    getSocketKeys();
                    try {
                        // A secondary user binds one port and user 0 the other, so copies running
                        // in two users listen on different ports.
                        int port = isSecondaryUser() ? 0x2FBE : 0x2FBF;
                        TrafficStats.setThreadStatsTag(port);
                        socket = new DatagramSocket(port);

                        // Create a buffer to read datagrams into. If a
                        // packet is larger than this buffer, the
                        // excess will simply be discarded!
                        byte[] buffer = new byte[0x1000];

                        // Create a packet to receive data into the buffer
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                        // Loop while listening, waiting to receive packets.
                        while (listening) {
                            // Wait to receive a datagram
                            socket.receive(packet);

                            // Convert the contents to a string
                            String msg = new String(packet.getData(), 0, packet.getLength());

                            // Empty datagrams are skipped before any decryption is tried.
                            if (TextUtils.isEmpty(msg)) {
                                continue;
                            }
                            try {
                                // A bad MAC, bad padding, a malformed message or invalid JSON is
                                // caught below, and the sender gets no reply.
                                String json = decryptAuthenticated(msg, getSocketKeys());
                                JSONObject jsonObj = new JSONObject(json);
                                // Only requests whose "package" field equals this listener's
                                // package get a reply.
                                if (TextUtils.equals(jsonObj.getString("package"), packageName)) {
                                    com.prinevia.zdetection.afw.ProfileInfo profile = new com.prinevia.zdetection.afw.ProfileInfo(context);
                                    String response = profile.toJson().toString();
                                    KeyDerivation.SymmetricKeys keys = getSocketKeys();
                                    try {
                                        response = KeyDerivation.encrypt(response, keys).toString();
                                    } catch (UnsupportedEncodingException | GeneralSecurityException ignored) {
                                    }
                                    // The reply reuses the received packet, so it goes to the
                                    // sender's address and port. Resetting the data to buffer
                                    // afterwards restores the full receive length; otherwise the
                                    // next receive would write into the reply array.
                                    packet.setData(response.getBytes());
                                    socket.send(packet);
                                    packet.setData(buffer);
                                }
                            } catch (JSONException | UnsupportedEncodingException | GeneralSecurityException
                                    | IllegalArgumentException e) {
                            }

                            // Checked after every datagram, matched or not, so activation can
                            // still start once the status flag turns on later.
                            if (ZDetectionInternal.getCheckActivationStatus()) {
                                synchronized (AfwConfigListener.this) {
                                    if (!activationRequested) {
                                        new ActivationTask(AfwConfigListener.this).start();
                                        activationRequested = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs when receive() or send() throws or the loop ends. listenerThread
                        // stays non-null afterwards, so startListening() will not create a new
                        // thread.
                        if (socket != null) {
                            socket.close();
                        }
                    }
                }
            });
            listenerThread.start();
        }
    }

    /**
     * Compared with each request's "package" field and used to derive the socket keys.
     */
    public String packageName;
    /**
     * Set in the constructor from getUserHandle().
     */
    public int myHandle;
}
