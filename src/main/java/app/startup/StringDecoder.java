package app.startup;

/** The name some callers use for {@link TextDecoder}. */
public class StringDecoder extends TextDecoder {
}
