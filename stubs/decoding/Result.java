// Stand-in for the scanner library's decode result (not served).
package decoding;

public final class Result {
    public final String text;

    public Result(String text) {
        this.text = text;
    }
}
