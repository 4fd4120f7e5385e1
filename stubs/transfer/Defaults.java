// Stand-in for the download library's entry point (not served).
package transfer;

public final class Defaults {
    public static TransferManager instance = new TransferManager();
}
