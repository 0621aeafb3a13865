/*
 * Adapts DeviceSecurityHost.runBlocking to a ZDD function: it takes the URL from argument 0 and
 * blocks the calling thread until the fetch ends.
 */
package com.prinevia;

import org.json.JSONArray;

public class BlockingCommandRunner implements ZddFunction {
    public final DeviceSecurityHost host;

    public BlockingCommandRunner(DeviceSecurityHost host) {
        this.host = host;
    }

    @Override
    public Object invoke(JSONArray arguments) throws InterruptedException {
        String url = host.getStringArgument(arguments, 0);
        return host.runBlocking(host.context, url);
    }
}
