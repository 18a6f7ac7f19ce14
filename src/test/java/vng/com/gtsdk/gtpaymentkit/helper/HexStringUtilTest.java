/*
 * Checks that HexStringUtil turns bytes into lower-case two-digit hex text and back, and that an
 * empty array gives empty text.
 */
package vng.com.gtsdk.gtpaymentkit.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexStringUtilTest {
    @Test
    public void bytesToHexAndBack() {
        // 0x00 and 0x09 test zero padding, 0x0a tests a letter digit, and 0x80 to 0xff test
        // negative Java bytes, which must come out as two digits each.
        byte[] bytes = {0x00, 0x09, 0x0a, 0x7f, (byte) 0x80, (byte) 0xc3, (byte) 0xff};
        assertEquals("00090a7f80c3ff", HexStringUtil.byteArrayToHexString(bytes));
        assertArrayEquals(bytes, HexStringUtil.hexStringToByteArray("00090a7f80c3ff"));
        // Upper-case digits read the same.
        assertArrayEquals(bytes, HexStringUtil.hexStringToByteArray("00090A7F80C3FF"));
        assertEquals("", HexStringUtil.byteArrayToHexString(new byte[0]));
    }
}
