package z9;

/**
 * A stand-in for the code protector's loader. The protected classes call {@code l(id)} from their
 * static blocks to bind their native bodies from the protector's library, which is not part of
 * this project: this stand-in binds nothing, so calling one of those natives throws
 * UnsatisfiedLinkError.
 */
public final class Loader {
    private Loader() {
    }

    public static void l(int id) {
    }
}
