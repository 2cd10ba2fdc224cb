/*
 * Stand-in for the vendor security SDK (vendor.security), which no registry serves: Base64 text
 * of binary data.
 */
package vendor.security.util;

import java.util.Base64;

public final class StringCodec {

    private StringCodec() {
    }

    /** Base64 of data, on one line. */
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Decodes Base64 text; PEM armour lines ("-----BEGIN ...") and line breaks are skipped. */
    public static byte[] decode(String text) {
        StringBuilder body = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        return Base64.getDecoder().decode(body.toString());
    }
}
