package com.prinevia;

import android.content.Context;

import com.prinevia.zcloud.common.Zcloud;

import z9.Loader;

public class NativeContextCommandHandler implements CommandHandler
{
  // filled in by the native static initialization
  public static final String[] names = null;

  static
  {
    Loader.l(1810743025);
    // Must run after Loader.l, because $z9$COI is native and fills names during class
    // initialization.
    $z9$COI();
  }

  private static native void $z9$COI();

  public native void a(Context context);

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
