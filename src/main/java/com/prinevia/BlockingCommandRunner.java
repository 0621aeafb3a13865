package com.prinevia;

import org.json.JSONArray;

public class BlockingCommandRunner implements ZddFunction {
    public final DeviceSecurityHost blockingCommand;

    public BlockingCommandRunner(DeviceSecurityHost blockingCommand) {
        this.blockingCommand = blockingCommand;
    }

    @Override
    public Object invoke(JSONArray arguments) throws InterruptedException {
        DeviceSecurityHost command = blockingCommand;
        String url = command.getStringArgument(arguments, 0x0);
        return command.runBlocking(command.context, url);
    }
}
