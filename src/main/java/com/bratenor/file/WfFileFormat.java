/*
 * Static helpers that write and read fixed-width values at an offset in a caller's byte array,
 * checking no bounds beyond the array's own. The 64-bit and floating-point forms reuse the 32-bit
 * ones, so every value is laid out most significant byte first. Serialize calls chain by passing
 * each returned offset into the next call.
 */
package com.bratenor.file;

/**
 * Puts values into a byte array in the layout of WfBinFileWriter (big-endian; boolean one byte,
 * float and double as their IEEE-754 bits). Each Serialize call returns the offset after the
 * value; each Deserialize call reads the value at the offset (1, 4 or 8 bytes on).
 */
public class WfFileFormat
{
	public static int SerializeBoolean(boolean value, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (value ? 1 : 0);
		return offset + 1;
	}

	public static int SerializeInt32(int value, byte[] buffer, int offset)
	{
		for (int i = 3; i >= 0; i--)
		{
			// Shifts by 24, 16, 8, then 0 bits, so 0x01020304 goes out as 01 02 03 04.
			buffer[offset++] = (byte) (value >>> (8 * i));
		}
		return offset;
	}

	public static int SerializeInt64(long value, byte[] buffer, int offset)
	{
		offset = SerializeInt32((int) (value >>> 32), buffer, offset);
		return SerializeInt32((int) value, buffer, offset);
	}

	public static int SerializeFloat(float value, byte[] buffer, int offset)
	{
		return SerializeInt32(Float.floatToIntBits(value), buffer, offset);
	}

	public static int SerializeDouble(double value, byte[] buffer, int offset)
	{
		return SerializeInt64(Double.doubleToLongBits(value), buffer, offset);
	}

	public static boolean DeserializeBoolean(byte[] buffer, int offset)
	{
		return buffer[offset] != 0;
	}

	public static int DeserializeInt32(byte[] buffer, int offset)
	{
		int value = 0;
		for (int i = 0; i < 4; i++)
		{
			// The mask stops sign extension: byte 0x80 would otherwise become -128 and set every
			// high bit of value.
			value = value << 8 | (buffer[offset + i] & 0xFF);
		}
		return value;
	}

	public static long DeserializeInt64(byte[] buffer, int offset)
	{
		// The low word is masked to 32 bits, or a negative low half would fill the high half with
		// ones.
		return (long) DeserializeInt32(buffer, offset) << 32 | (DeserializeInt32(buffer, offset + 4) & 0xFFFFFFFFL);
	}

	public static float DeserializeFloat(byte[] buffer, int offset)
	{
		return Float.intBitsToFloat(DeserializeInt32(buffer, offset));
	}

	public static double DeserializeDouble(byte[] buffer, int offset)
	{
		return Double.longBitsToDouble(DeserializeInt64(buffer, offset));
	}
}
