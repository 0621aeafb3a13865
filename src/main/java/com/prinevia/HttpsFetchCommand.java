/*
 * Connects to an HTTPS URL only to capture the server's certificate chain, which it returns. The
 * arguments are the URL, an optional timeout in seconds, and an optional flag that forces the
 * connection over the Wi-Fi network NetworkHolder tracks. Before connecting, it registers an
 * HttpResponseHandler with the sink. It also installs an SslTrustManager that shares the chain
 * reference this method reads after connect().
 */
package com.prinevia;

import android.net.Network;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;

public class HttpsFetchCommand implements AsyncJsonCommand {
    public final DeviceSecurityHost host;
    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 30;

    public HttpsFetchCommand(DeviceSecurityHost host) {
        this.host = host;
    }

    @Override
    public Object execute(JSONArray arguments, ResponseSink sink) {
        try {
            String urlString = host.getStringArgument(arguments, 0);
            int timeoutSeconds = arguments.optInt(1, 0);
            boolean forceWiFi = arguments.optBoolean(2);
            final AtomicReference<JSONArray> certChainReference = new AtomicReference<>();

            HttpsURLConnection connection;
            if (forceWiFi) {
                Network network = NetworkHolder.wifiNetwork;
                if (network == null) {
                    throw new RuntimeException("wifi_only, but no wifi network available");
                }
                connection = (HttpsURLConnection) network.openConnection(new URL(urlString));
            } else {
                connection = (HttpsURLConnection) new URL(urlString).openConnection();
            }

            sink.register(new HttpResponseHandler(host, connection));
            SSLContext tls = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = {new SslTrustManager(host, certChainReference)};
            tls.init(null, trustManagers, null);
            connection.setSSLSocketFactory(tls.getSocketFactory());
            Exception error = new RuntimeException("General error");
            // Zero or negative seconds mean the 30-second default. For example, 5 gives 5000 ms
            // for both the connect and read timeouts.
            int timeoutMillis = timeoutSeconds <= 0 ? (
                    DEFAULT_READ_TIMEOUT_SECONDS * 1000) : timeoutSeconds * 1000;
            try {
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                connection.connect();
            } catch (Exception e) {
                error = e;
            }
            // A captured chain is returned even if connect() then failed. Only with no chain is an
            // error thrown: the connect error, or the placeholder error when connect succeeded.
            JSONArray serverCertificateChain = certChainReference.get();
            if (serverCertificateChain != null) {
                return serverCertificateChain;
            }
            throw error;
        } catch (Exception e) {
            // sneakyThrow always throws, so this throw statement is never reached.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
