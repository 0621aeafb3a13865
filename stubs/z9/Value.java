package z9;

/**
 * A stand-in for the code protector's boxed value: native code hands a constructor's state back
 * in it (NativeThreatDefinition reads {@code i}).
 */
public final class Value {
    public int i;
}
