/*
 * Loads a native library by name and may throw link or security errors.
 */
package middleware.media;

public interface YunLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
