/*
 * Accumulates one packet body in memory: single bytes, little-endian shorts, ints and longs, and
 * UTF-8 strings or byte arrays preceded by a two-byte little-endian length. Request reads the id
 * back through getId, writes it into the packet header and picks the header flag from it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PacketWriter
{
	private DataOutputStream output = null;
	private ByteArrayOutputStream buffer = null;
	private int packetId;

	public PacketWriter(int id)
	{
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
		packetId = id;
	}

	// The given id is not used; the packet gets id 0.
	public PacketWriter(int id, boolean flag)
	{
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
		packetId = 0;
	}

	public PacketWriter()
	{
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
		packetId = 0;
	}

	/**
	 * Any failure surfaces as an unchecked RuntimeException without the original cause.
	 */
	public final void writeByte(int b)
	{
		try
		{
			output.writeByte(b);
		}
		catch (Exception e)
		{
			throw new RuntimeException();
		}
	}

	/**
	 * Low byte first, and bits above 16 are dropped: 300 (0x012C) is written as 0x2C then 0x01.
	 */
	public final void writeShort(int s)
	{
		try
		{
			output.write(s & 0xFF);
			output.write(s >>> 8 & 0xFF);
		}
		catch (Exception e)
		{
			throw new RuntimeException();
		}
	}

	/**
	 * Same order over four bytes: 1 is written as 01 00 00 00.
	 */
	public final void writeInt(int i)
	{
		try
		{
			output.write(i & 0xFF);
			output.write(i >>> 8 & 0xFF);
			output.write(i >>> 16 & 0xFF);
			output.write(i >>> 24 & 0xFF);
		}
		catch (Exception e)
		{
			throw new RuntimeException();
		}
	}

	public final void writeLong(long l)
	{
		try
		{
			output.write((byte)(l & 0xFF));
			output.write((byte)(l >>> 8 & 0xFF));
			output.write((byte)(l >>> 16 & 0xFF));
			output.write((byte)(l >>> 24 & 0xFF));
			output.write((byte)(l >>> 32 & 0xFF));
			output.write((byte)(l >>> 40 & 0xFF));
			output.write((byte)(l >>> 48 & 0xFF));
			output.write((byte)(l >>> 56 & 0xFF));
		}
		catch (Exception e)
		{
			throw new RuntimeException();
		}
	}

	/**
	 * The length counts UTF-8 bytes, not characters. A null string throws before anything is
	 * written and the exception is swallowed, so the packet simply lacks that field.
	 */
	public final void writeString(String s)
	{
		try
		{
			byte b[] = null;
			b = s.getBytes("UTF-8");

			writeShort(b.length);

			output.write(b);
		}
		catch (Exception e)
		{
		}
	}

	public final void writeStrings(String[] s)
	{
		writeShort(s.length);
		for (int i = 0; i < s.length; i++)
		{
			writeString(s[i]);
		}
	}

	/**
	 * Same length-prefixed layout as writeString, for raw bytes written one at a time.
	 */
	public final void writeBytes(byte[] b)
	{
		writeShort(b.length);
		for (int i = 0; i < b.length; i++)
		{
			writeByte(b[i]);
		}
	}

	public final int getId()
	{
		return packetId;
	}

	public final byte[] toByteArray()
	{
		return buffer.toByteArray();
	}

	public final void writeStringVector(Vector vec)
	{
		writeShort(vec.size());
		for (int i = 0; i < vec.size(); i++)
		{
			this.writeString((String)vec.elementAt(i));
		}
	}

	public final void writeReversedStringVector(Vector vec)//字符串数组逆序
	{
		// Count first, then the elements from last to first.
		writeShort(vec.size());

		for(int i = vec.size()-1; i >=0; i--)
		{
			this.writeString((String)vec.elementAt(i));
		}
	}

	/**
	 * Both fields become null, so any later write or toByteArray fails.
	 */
	public final void close()
	{
		try
		{
			if (output != null)
			{
				output.close();
			}
			if (buffer != null)
			{
				buffer.close();
			}
			output = null;
			buffer = null;
		}
		catch (IOException ex)
		{
		}
	}
}
