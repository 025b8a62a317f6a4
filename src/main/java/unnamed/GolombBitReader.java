/*
 * Reads fixed-width and Exp-Golomb coded fields from a bit stream and logs each one. Each reading
 * method decodes through BitReader's readBit and readNBits, then calls logLine. logLine prints the
 * field's starting bit position, its label, the bits consumed since the last log, and the decoded
 * value.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class GolombBitReader extends BitReader
{
    public GolombBitReader(InputStream is) throws IOException
    {
        super(is);
    }

    public boolean readBoolean(String message) throws IOException
    {
        boolean b = this.readBit() != 0;
        this.logLine(message, b ? "1" : "0");
        return b;
    }

    public long readBits(int n, String message) throws IOException
    {
        long value = this.readNBits(n);
        this.logLine(message, String.valueOf(value));
        return value;
    }

    public int readSignedExpGolomb(String message) throws IOException
    {
        int val = readUnsignedExpGolomb();
        // Maps 0, 1, 2, 3, 4, ... to 0, 1, -1, 2, -2, ...
        val = ((val >> 1) + (val & 1)) * ((val & 1) * 2 - 1);
        this.logLine(message, String.valueOf(val));
        return val;
    }

    public void skipPadding() throws IOException
    {
        // Consumes one bit, then skips to the next byte boundary.
        this.readBit();
        this.alignToByte();
    }

    public int readInt(int n, String message) throws IOException
    {
        // The cast keeps only the low 32 bits when n is above 32.
        return (int) this.readBits(n, message);
    }

    public final int readUnsignedExpGolomb() throws IOException
    {
        // Counts the zero bits before the first 1, then reads that many more bits. For example,
        // bits 00101 give n = 2 and suffix 01, so the result is (1<<2) - 1 + 1 = 4. A lone 1 bit
        // gives 0.
        int n = 0;
        while (this.readBit() == 0)
        {
            n++;
        }
        return n > 0 ? (int) ((1 << n) - 1 + this.readNBits(n)) : 0;
    }

    public int readUnsignedLogged(String message) throws IOException
    {
        int val = readUnsignedExpGolomb();
        this.logLine(message, String.valueOf(val));
        return val;
    }

    public final void logLine(String message, String value)
    {
        StringBuilder sb = new StringBuilder();
        // Total bits read minus the bits buffered in debugBits gives the offset where this field
        // began.
        String position = String.valueOf(BitReader.totalBitsRead - debugBits.length());
        int spaces = 8 - position.length();
        sb.append("@" + position);
        for (int j = 0; j < spaces; ++j)
        {
            sb.append(' ');
        }
        sb.append(message);
        // Pads so the bit string ends near column 100; a line that is already longer gets no
        // padding.
        for (int trailing = 100 - sb.length() - debugBits.length(), k = 0; k < trailing; ++k)
        {
            sb.append(' ');
        }
        sb.append(debugBits).append(" (" + value + ")");
        // Clearing debugBits starts a fresh bit record for the next field.
        debugBits.clear();
        DebugLog.print(sb.toString());
    }
}
