package com.prinevia;

import org.json.JSONArray;

public class BlockingCommandRunner implements ZddFunction {
    public final BlockingCommand blockingCommand;

    public BlockingCommandRunner(BlockingCommand blockingCommand) {
        this.blockingCommand = blockingCommand;
    }

    @Override
    public Object invoke(JSONArray arguments) throws InterruptedException {
        BlockingCommand command = blockingCommand;
        String url = command.getStringArg(arguments, 0x0);
        return command.runBlocking(command.context, url);
    }
}
