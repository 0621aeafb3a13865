package com.prinevia;

import java.io.Closeable;

import javax.net.ssl.HttpsURLConnection;

/**
 * The connection of an HTTPS request, registered with a ResponseSink so that the sink can end it.
 */
public class HttpResponseHandler implements Closeable {
    public final DeviceSecurityHost host;
    public final HttpsURLConnection connection;

    public HttpResponseHandler(DeviceSecurityHost host, HttpsURLConnection connection) {
        this.host = host;
        this.connection = connection;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
