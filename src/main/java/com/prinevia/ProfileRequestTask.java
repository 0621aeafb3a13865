package com.prinevia;

import android.os.AsyncTask;

import com.prinevia.zdetection.afw.ProfileInfo;
import com.prinevia.zdetection.afw.ZiapProfileRequestIF;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * Asks the listener of the app in the other profile for its ProfileInfo: sends it this package's
 * name over loopback UDP, encrypted with the listener's keys, and hands the answer, or what went
 * wrong, to the handler on the main thread.
 */
public class ProfileRequestTask extends AsyncTask<Void, Void, Object> {
    private static final int TIMEOUT_MILLIS = 5000;

    private final AfwConfigListener listener;
    private final ZiapProfileRequestIF handler;

    public ProfileRequestTask(AfwConfigListener listener, ZiapProfileRequestIF handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... ignored) {
        KeyDerivation.SymmetricKeys keys = listener.getSocketKeys();
        // The other profile's listener: the primary user's listens on 0x2FBF, the others' on 0x2FBE.
        int port = listener.isSecondaryUser() ? 0x2FBF : 0x2FBE;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            String request = new JSONObject().put("package", listener.packageName).toString();
            byte[] data = KeyDerivation.encrypt(request, keys).getBytes();
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            DatagramPacket answer = new DatagramPacket(new byte[0x1000], 0x1000);
            socket.receive(answer);
            String json = listener.decrypt(new String(answer.getData(), 0, answer.getLength()), keys);
            return new ProfileInfo(new JSONObject(json));
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof ProfileInfo) {
            handler.onProfileReceived((ProfileInfo) result);
        } else {
            handler.onError((Exception) result);
        }
    }
}
