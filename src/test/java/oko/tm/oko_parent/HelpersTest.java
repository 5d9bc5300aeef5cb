/*
 * Unit checks of the static hex and bit-string helpers on MapsActivity and ClientThread, and of
 * ClientThread's settings readers, which give defaults until values are saved in
 * oko_parent_settings.
 */
package oko.tm.oko_parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void hex2decimalReadsEventCodes() {
        // 62 gives 6*16 + 2 = 98, lowercase 0b gives 11, 102 gives 256 + 2 = 258, and an empty
        // string gives 0.
        assertEquals(98, MapsActivity.hex2decimal("62"));
        assertEquals(11, MapsActivity.hex2decimal("0b"));
        assertEquals(258, MapsActivity.hex2decimal("102"));
        assertEquals(0, MapsActivity.hex2decimal(""));
        // The expected 15 is 1*16 + (-1): a character that is not a hex digit counts as -1 instead
        // of failing.
        assertEquals(16 * 1 - 1, MapsActivity.hex2decimal("1G"));
    }

    @Test
    public void hexToBinDropsLeadingZerosAndBin8bitsPadsThem() {
        // hexToBin drops leading zeros, so 0A gives 1010; Bin_8bits pads on the left to 8 bits,
        // leaves longer input as it is, and keeps empty and null as they are.
        assertEquals("1010", MapsActivity.hexToBin("0A"));
        assertEquals("1010", ClientThread.hexToBin("0A"));
        assertEquals("00001010", MapsActivity.Bin_8bits(MapsActivity.hexToBin("0A")));
        assertEquals("00000001", ClientThread.Bin_8bits("1"));
        assertEquals("", MapsActivity.Bin_8bits(""));
        assertEquals("111100001", MapsActivity.Bin_8bits("111100001"));
        assertNull(MapsActivity.Bin_8bits(null));
        // Unlike hex2decimal, hexToBin throws on an empty string.
        try {
            MapsActivity.hexToBin("");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void settingsReadersGiveDefaultsThenSavedValues() {
        Context context = RuntimeEnvironment.getApplication();
        // Defaults before anything is saved; all four are strings, including the numeric ones.
        assertEquals("no_imei", ClientThread.getIMEI(context));
        assertEquals("1234", ClientThread.getPassword(context));
        assertEquals("24", ClientThread.getSleep(context));
        assertEquals("05", ClientThread.getOnline(context));

        context.getSharedPreferences("oko_parent_settings", Context.MODE_PRIVATE).edit()
                .putString("imei", "359000000000001").putString("password", "4321")
                .putString("sleep", "12").putString("online", "10").commit();
        assertEquals("359000000000001", ClientThread.getIMEI(context));
        assertEquals("4321", ClientThread.getPassword(context));
        assertEquals("12", ClientThread.getSleep(context));
        assertEquals("10", ClientThread.getOnline(context));
    }
}
