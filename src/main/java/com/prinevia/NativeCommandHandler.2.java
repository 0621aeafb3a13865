package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class NativeCommandHandler implements CommandHandler {
    static {
        Loader.l(761507676);
    }

    @Override
    public native void a(Context context, Zcloud.zGeneralCommand command, String zdid);

    @Override
    public native Zcloud.generic_command_names forCommand();
}
