package b.d.v.j.codec;

/**
 * Stand-in for the codec of the handheld's licence file. Its key is the maker's and is not part of this
 * program, so both directions refuse: no licence file is read or written.
 */
public final class TripleDesCodec {

    public static String decrypt(String text) {
        throw new IllegalStateException("no licence key");
    }

    public static String encrypt(String text) {
        throw new IllegalStateException("no licence key");
    }
}
