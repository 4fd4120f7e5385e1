package app.client.startup;

import app.startup.TextDecoder;

/** The name the scanner's classes use for {@link TextDecoder}. */
public class TextUtil extends TextDecoder {
}
