package wellerix.udpdebug.decoders;

import java.nio.charset.StandardCharsets;

/**
 * Debug decoder that takes a debug message as plain text
 */
public class StringDebugDecoder {

    private String text = "";
    private boolean valid = false;

    public StringDebugDecoder() {
    }

    /**
     * Decodes the message bytes as text; an empty or missing message is invalid.
     * @param data Message bytes
     * @return true if the message is valid
     */
    public boolean decode(byte[] data) {
        return fromString(data == null ? null : new String(data, StandardCharsets.ISO_8859_1));
    }

    /**
     * Takes the message text, trimmed of line ends and padding.
     * @param data Message text
     * @return true if the message is valid
     */
    public boolean fromString(String data) {
        text = data == null ? "" : data.trim();
        valid = !text.isEmpty();
        return valid;
    }

    public boolean isvalid() {
        return valid;
    }

    public String asString() {
        return text;
    }
}
