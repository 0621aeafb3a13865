package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

/**
 * Both methods are native. The static block loads their library when the class is initialized.
 */
public class NativeCommandHandler implements CommandHandler
{
  static {
    Loader.l(-1127858144);
    Loader.l(761507676);
  }

  /**
   * Called when a command is received from the cloud.
   */
  @Override
  public native void a(Context context, Zcloud.zGeneralCommand message, String replyTo);

  /**
   * Returns the command this handler handles.
   */
  @Override
  public native Zcloud.generic_command_names forCommand();
}
