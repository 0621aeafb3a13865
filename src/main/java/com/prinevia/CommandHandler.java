package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

/**
 * Handles one kind of command that the cloud sends.
 */
public interface CommandHandler {
    void a(Context context, Zcloud.zGeneralCommand message, String replyTo);

    Zcloud.generic_command_names forCommand();
}
