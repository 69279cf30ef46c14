/*
 * Turns a list of PacketWriter packets into one framed payload and, for packet requests,
 * pre-builds three variants that each add one trailing packet. getPayload picks between them at
 * send time from elapsed times in AppState and resets the timestamp that decided. Other
 * constructors carry channels, record files or an address, and kind tells getPayload which case
 * applies: 0 packets, 1 channels, 2 address, 3 records.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class Request
{

	public String address;
	public String data;
	//=============== Variables. ================================================
	// internal and external storage for all packets in the request.

	public byte[] payload = null;
	public byte[] timedPayload = null;
	public byte[] fallbackPayload = null;
	public byte[] periodicPayload = null;

	public int requestType = 0;

	public int kind;
	/**
	 * The vector given to construct, with the extra packets added; null for every constructor that
	 * doesn't call construct.
	 */
	private Vector packets;

	public int protocolId;

	public Request() { }

	/**
	 * Constructor for Request class using a single PacketWriter.
	 */
	public Request(PacketWriter writer)
	{
		// Frames only the given packet: construct is skipped, so no extra packets, no variants,
		// and packets stays null.
		Vector wrapperVector = new Vector();
		wrapperVector.addElement(writer);
		payload = Request.buildBusPayload(wrapperVector);
	}

	public Request(PacketWriter writer,int requestType)
	{
		Vector wrapperVector = new Vector();
		wrapperVector.addElement(writer);
		construct(wrapperVector,requestType);
	}

	/**
	 * Constructor for Request class using an array of PacketWriters.
	 */
	public Request(PacketWriter writers[],int requestType)
	{
		Vector wrapperVector = new Vector();
		for(int i = 0; i < writers.length; i++)
		{
			wrapperVector.addElement(writers[i]);
		}
		construct(wrapperVector, requestType);
	}

	/**
	 * Constructor for Request class using a vector of PacketWriters.
	 */
	public Request(Vector writers,int requestType)
	{
		construct(writers, requestType);
	}


	public Request(Channel c[], int IP, int requestType)
	{
		kind = 1;
		protocolId = 1902;
		this.requestType = requestType;
		payload = Channel.encode(c);
	}

	public Request(RecordFile rec[], int type, int requestType)
	{
		kind = 3;
		protocolId = type;
		this.requestType = requestType;
		payload = RecordFile.encodeRecords(rec);
	}

	public Request(String address, int protocolId, int requestType)
	{
		kind = 2;
		this.address = address;
		data = null;
		this.protocolId = protocolId;
		this.requestType = requestType;
	}

	public Request(String address, int size, int requestType,String data)
	{
		kind = 2;
		this.address = address;
		this.data = data;
		protocolId = 999;
		this.requestType = requestType;
	}

	/**
	 * Returns null when packets is null and the stored payload when 2952 was never added;
	 * otherwise it rebuilds the payload without 2952, and the result has none of the trailing
	 * packets the three variants add.
	 */
	public final byte[] payloadWithoutOptional()
	{
		if(packets == null)
		{
			return null;
		}
		// Bit 11 of Globe.lastTime is the same test construct uses to add packet 2952. For
		// example, 2048 >>> 11 is 1, so the bit is set. When it is set and requestType is not 100,
		// 2952 is present and the size-minus-one array fits exactly.
		if(requestType == 100 || ((int)(AppState.lastTime>>>11)& 0x1) == 0)
		{
			return payload;
		}

		PacketWriter wt[] = new PacketWriter[packets.size() - 1];
		int pos = 0;
		for(int i = 0; i < packets.size(); i++)
		{
			PacketWriter w = (PacketWriter)packets.elementAt(i);
			if(w.getId() == 2952)
			{
			}
			else
			{
				wt[pos++] = w;
			}
		}
		return encodeContainerInTime(wt);
	}

	/**
	 * Changes and keeps the caller's vector. For types other than 100: 2925 with startTime goes
	 * first when startTime is non-zero, then an empty 2207, 2946 with scrollOffset and, if bit 11
	 * of lastTime is set, 2952 with retryCount. Example: two writers, type 5, startTime set, bit
	 * 11 clear gives 2925, the two writers, 2207, 2946: five packets.
	 */
	private void construct(Vector writers,int requestType)
	{
		if(requestType != 100 && AppState.startTime != 0)
		{
			PacketWriter pw = new PacketWriter(2925);
			pw.writeLong(AppState.startTime);
			writers.insertElementAt(pw,0);
		}
		if(requestType != 100)
		{
			writers.addElement(new PacketWriter(2207));
			PacketWriter pw = new PacketWriter(2946);
			pw.writeInt(AppState.scrollOffset);
			writers.addElement(pw);
			if(((int)((AppState.lastTime>>>11)& 1L)) == 1 )
			{
				pw = new PacketWriter(2952);
				pw.writeInt(AppState.retryCount);
				writers.addElement(pw);
			}
		}

		kind = 0;
		this.requestType = requestType;
		this.packets = writers;
		this.payload = buildBusPayload(writers);

		// Each variant array is the shared packets plus one: an empty 2945 for timedPayload, 2948
		// with byte 2 and the note for fallbackPayload, and 2600 with a fixed string, short 0 and
		// int 0 for periodicPayload.
		PacketWriter[] tmpWrters = new PacketWriter[packets.size()+1];
		for(int i=0; i<packets.size(); i++)
		{
			tmpWrters[i] = ((PacketWriter)packets.elementAt(i));
		}
		tmpWrters[tmpWrters.length-1] = new PacketWriter(2945);
		timedPayload = encodeContainerInTime(tmpWrters);

		// getPayload applies the same note and password test before returning fallbackPayload.
		if(AppState.note.length() > 10 && AppState.password.length()<2 )
		{
			PacketWriter[] tmpWrters1 = new PacketWriter[packets.size()+1];
			for(int i=0; i<packets.size(); i++)
			{
				tmpWrters1[i] = ((PacketWriter)packets.elementAt(i));
			}
			tmpWrters1[tmpWrters1.length-1] = new PacketWriter(2948);
			tmpWrters1[tmpWrters1.length-1].writeByte(2);
			tmpWrters1[tmpWrters1.length-1].writeString(AppState.note);
			fallbackPayload = encodeContainerInTime(tmpWrters1);
		}
		else
		{
			fallbackPayload = null;
		}
		PacketWriter[] tmpWrters2 = new PacketWriter[packets.size()+1];
		for(int i=0; i<packets.size(); i++)
		{
			tmpWrters2[i] = ((PacketWriter)packets.elementAt(i));
		}
		tmpWrters2[tmpWrters2.length-1] = new PacketWriter(2600);
		
		tmpWrters2[tmpWrters2.length-1].writeString("SH000001");
		tmpWrters2[tmpWrters2.length-1].writeShort(0);
		tmpWrters2[tmpWrters2.length-1].writeInt(0);
		periodicPayload = encodeContainerInTime(tmpWrters2);
	}

	private byte[] encodeContainerInTime(PacketWriter vec[])
	{
		Vector v = new Vector();
		for (int i = 0; i < vec.length; i++)
			v.addElement(vec[i]);
		return buildBusPayload(v);
	}

	/**
	 * Per packet: two-byte little-endian id, a flag byte, a zero byte, two-byte little-endian data
	 * length, then the data; packets are separated by ':' and wrapped in '{' and '}'. Example: id
	 * 1000 (0x03E8) with three data bytes gives '{' E8 03 00 00 03 00, the three bytes, '}': 11
	 * bytes. An empty list gives "{}".
	 */
	private static byte[] buildBusPayload(Vector packets)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PacketWriter packet = null;
		try
		{
			out.write('{');
			for (int i = 0; i < packets.size(); i++)
			{
				packet = (PacketWriter)packets.elementAt(i);

				out.write(packet.getId() & 0xFF);
				out.write(packet.getId()>>>8 & 0xFF);
				// Response.parseRecords reads this flag back as the value type, and getValue
				// decompresses type 2 for three of these ids.
				switch(packet.getId())
				{
					case 2933:
					case 2942:
					case 2944:
					case 2951:
						out.write(2);
						break;
					default:
						out.write(0);
						break;
				}
				out.write(0);
				out.write(packet.toByteArray().length & 0xFF);
				out.write(packet.toByteArray().length >>> 8 & 0xFF);

				byte data[] = null;
				data = packet.toByteArray();

				if (data != null)
				{
					out.write(data);
				}
				if (i < packets.size() -1)
				{
					out.write(':');
				}
			}
			out.write('}');
			
			return out.toByteArray();
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Kinds 1 and 3 always get payload, and so does type 100. Otherwise the first test to pass
	 * wins and resets its timestamp: over 300000 ms since lastClick gives timedPayload; over
	 * 300000 ms since lastUpdate plus the note and password test gives fallbackPayload; page 1,
	 * over 60000 ms since lastRequestTime and a type other than 2200, 2300, 2400 and 2500 gives
	 * periodicPayload.
	 */
	public final byte[] getPayload()
	{
		if(kind == 1 || kind == 3)
		{
			return payload;
		}
		else if (requestType != 100 && (System.currentTimeMillis() - AppState.lastClick) > 300000)
		{
			AppState.lastClick = System.currentTimeMillis();
			return timedPayload;
		}
		else if(requestType != 100 && (System.currentTimeMillis() - AppState.lastUpdate) > 300000 && AppState.password.length()<2 && AppState.note.length() > 10)
		{
			AppState.lastUpdate = System.currentTimeMillis();
			return fallbackPayload;
		}
		else if(AppState.pageIndex == 1 && requestType != 100 && (System.currentTimeMillis() - AppState.lastRequestTime) > 60000 && requestType != 2200
			&& requestType != 2300 && requestType != 2400 && requestType != 2500)
		{
			AppState.lastRequestTime = System.currentTimeMillis();
			return periodicPayload;
		}
		return payload;
	}
}
