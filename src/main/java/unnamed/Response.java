/*
 * Holds one parsed server reply. parseData dispatches on type: 998 and 999 keep the raw bytes,
 * 1902 and 1904 decode channels, types above 10000 decode record files, and any other type, the
 * default 0 included, is split into framed packets stored by id. parseState is 1 after channel or
 * record decoding and 0 after packet parsing.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class Response
{
	/**
	 * Both tables are keyed by the packet id as a decimal string; a repeated id keeps the last
	 * value.
	 */
	private Hashtable valuesByKey = new Hashtable();
	private Hashtable typesByKey = new Hashtable();
	private int type;
	public int resultCode;
	public String errorMessage = null;
	private int parseState;
	public String info = "";
	private byte[] rowdata;

	private Channel[] channels;
	private RecordFile[] rec;

	public final void parseData(byte[] reponse)
	{
		switch(type)
		{
			case 998:
			case 999:
				rowdata = reponse;
				break;
			case 1902:
				channels=Channel.decode(reponse);
				parseState = 1;
				break;
			case 1904:
				channels=Channel.decode(reponse);
				parseState = 1;
				break;
			default:
				if(type > 10000)
				{
					rec = RecordFile.decodeRecords(reponse);
					parseState = 1;
				}
				else
				{
					parseRecords(reponse,true);
					parseState = 0;
				}
				break;
		}
	}
	/**
	 * Handles one packet per call and recurses on the bytes left after each ':', so depth equals
	 * packet count. Only the first call scans forward to '{' or ':'. Id 0 is not stored, and after
	 * an error the packets already stored are kept.
	 */
	private void parseRecords(byte[] response,boolean firstPacket)
	{
		DataReader input = new DataReader(response);
		int data;
		int packetType = 0;
		int valueType = 0;

		try
		{
			if (firstPacket == true)
			{
				do
				{
					data = input.readByte();
					if (data == -1)
					{
						throw new IOException(" DATA");
					}
				}
				while ((data != '{') && (data != ':'));
			}

			packetType = input.readUnsignedShort();
			valueType = input.readByte();
			// Skips the zero byte that buildBusPayload writes after the flag.
			input.readByte();
			byte[] payload = input.readFully();

			byte end = (byte)input.readByte();
			if (end == '}')
			{
				if(packetType != 0)
				{
					valuesByKey.put(String.valueOf(packetType), payload);
					typesByKey.put(String.valueOf(packetType), String.valueOf(valueType));
				}
				return;
			}
			else if (end == ':')
			{
				if(packetType != 0)
				{
					valuesByKey.put(String.valueOf(packetType), payload);
					typesByKey.put(String.valueOf(packetType), String.valueOf(valueType));
				}
				payload = input.readAvailable();
				parseRecords(payload,false);
			}
			else
			{
				throw new IOException("BAD DATA");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final void setType(int type)
	{
		this.type = type;
	}
	public final int getParseState()
	{
		return parseState;
	}
	public final int getType()
	{
		return type;
	}
	/**
	 * An unknown field gives null. Only value type 2 on 2942, 2944 and 2933 is decompressed, and a
	 * failed decompression also gives null.
	 */
	public final byte[] getValue(int field)
	{
		byte[] value = null;
		value = (byte[])valuesByKey.get(
			Integer.toString(field));
		String value_tmp = (String)typesByKey.get(
			Integer.toString(field));
		int num = value_tmp==null?0:Integer.parseInt(value_tmp);
		if(num == 2)
		{
			try
			{
				if(field == 2942)
				{
					value = Decompressor.decompress(value);
				}
				else if(field == 2944)
				{
					value = Decompressor.decompress(value);
				}
				else if(field == 2933)
				{
					value = Decompressor.decompress(value);
				}
			}
			catch(Exception ex)
			{
				return null;
			}
		}
		return value;
	}

	public final byte[] getRawData()
	{
		return rowdata;
	}
	public final Channel[] getChannels()
	{
		return channels;
	}
	public final RecordFile[] getSections()
	{
		return rec;
	}
}
