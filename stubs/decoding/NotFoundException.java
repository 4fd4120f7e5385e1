// Stand-in for the scanner library's "no code found" exception (not served).
package decoding;

public final class NotFoundException extends Exception {
}
