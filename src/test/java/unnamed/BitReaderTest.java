/*
 * Checks a bit reader that decodes Exp-Golomb codes, fixed-width fields and flags from a byte
 * stream, and a list that stores items in fixed-size blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class BitReaderTest {

    @Test
    public void readsExpGolombCodesBitsAndPadding() throws Exception {
        // 1 | 010 | 00101 | 011 | 00100 | 101 | 1, padded: ue 0, 1, 4; se -1, 2; 3 bits = 5; a flag
        byte[] bytes = {(byte) 0b10100010, (byte) 0b10110010, (byte) 0b01011000, (byte) 0xFF};
        GolombBitReader reader = new GolombBitReader(new ByteArrayInputStream(bytes));
        assertEquals(0, reader.readUnsignedLogged("a"));
        assertEquals(1, reader.readUnsignedLogged("b"));
        assertEquals(4, reader.readUnsignedExpGolomb());
        assertEquals(-1, reader.readSignedExpGolomb("c"));
        assertEquals(2, reader.readSignedExpGolomb("d"));
        assertEquals(5, reader.readInt(3, "e"));
        assertTrue(reader.readBoolean("f"));
        // The codes above use 21 bits, so three zero padding bits remain in the third byte;
        // skipPadding has to pass them for the next 8 bits to be the 0xFF byte.
        reader.skipPadding();
        assertEquals(0xFF, reader.readBits(8, "g"));
        // With all four bytes read, one more bit must fail with EOFException rather than give a
        // default value.
        try {
            reader.readBit();
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void blockListKeepsOrderAcrossBlocks() {
        // With a block size of 2, five items fill three blocks, the last one half full, so size
        // and toString must walk across block ends in insertion order.
        BlockList list = new BlockList(2);
        for (String s : new String[] {"a", "b", "c", "d", "e"}) {
            list.add(s);
        }
        assertEquals(5, list.getSize());
        assertEquals("[a, b, c, d, e]", list.toString());
    }
}
