/*
 * Builds a threat definition whose constructor arguments and remaining state come from native
 * static methods, with a native severity accessor.
 */
package com.prinevia;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import z9.Loader;
import z9.Value;

public class NativeThreatDefinition extends ThreatDefinition {
  static {
    Loader.l(2110123344);
  }

  public NativeThreatDefinition(Integer id) {
    this($z9$B539f5888(id));
  }

  // the native state array supplies the arguments for the super constructor
  private NativeThreatDefinition(Object[] state) {
    // state[2] becomes the Integer argument, and state[0] becomes the boolean argument, true when
    // its i field is nonzero.
    super((Integer) state[2], ((Value) state[0]).i != 0);
    $z9$E539f5888(this, state);
  }

  private static native Object[] $z9$B539f5888(Integer id);

  private static native void $z9$E539f5888(Object instance, Object state);

  @Override
  public native ThreatSeverity b();

}
