/*
 * Converts between byte arrays and lowercase hexadecimal text, using two characters per byte with
 * the high nibble first.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

import java.util.Locale;

public class HexStringUtil {
    final static byte[] HEX_CHAR_TABLE = {(byte) '0', (byte) '1',
            (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
            (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'};

    public static String byteArrayToHexString(byte[] raw) {
        byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) {
            // Masking to 0..255 keeps the table index non-negative; for example, byte -1 becomes
            // 255 and yields "ff".
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex);
    }

    public static byte[] hexStringToByteArray(String hex) {
        hex = hex.toLowerCase(Locale.ENGLISH);
        // Expects an even count of 0-9/a-f characters after lowercasing; a trailing odd character
        // is ignored, so "abc" gives one byte.
        byte[] bytes = new byte[hex.length() / 2];

        int i = 0;
        for (int bi = 0; bi < bytes.length; bi++) {

            bytes[bi] = (byte) hex.charAt(i++);
            int low = (byte) hex.charAt(i++);

            // Uses ASCII arithmetic: letters sit above '9', so 'a' (97) minus 87 is 10, and digits
            // minus 48 give 0-9. For example, "3f" gives 3*16+15 = 63.
            if (bytes[bi] > HEX_CHAR_TABLE[9]) {
                bytes[bi] -= 87;
            } else {
                bytes[bi] -= 48;
            }

            bytes[bi] =
                    (byte) (bytes[bi] * 16 + ((byte) (low > HEX_CHAR_TABLE[9] ? low - 87
                            : low - 48)));
        }
        return bytes;
    }
}
