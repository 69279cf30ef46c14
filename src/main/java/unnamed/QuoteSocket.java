/*
 * Holds one socket connection to a quote server and frames the bytes read from it. A connection is
 * opened with connectToQuoteServer or connectToBackupServer, which differ in the AppState address
 * they use. sendData writes a request and restarts the timer. readMessage reads a checksummed
 * binary frame, and receiveData reads a brace-delimited stream. Each successful read stores its
 * length and the time elapsed since the last connect or send in AppState.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class QuoteSocket{
	private SocketConnection socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Cleared by disconnect; once it is false, sendData swallows write errors.
	 */
	private boolean connected;
	/**
	 * Set on connect and on each send; reads report the time elapsed since then.
	 */
	private long connectTime;


	public QuoteSocket() {
		this.connected = true;
		this.connectTime=0;
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	}


	/**
	 * Opens a read-write socket with timeouts enabled, a 1024-byte send buffer, a 10240-byte
	 * receive buffer and DELAY 0, so small writes are not held back.
	 */
	public final void connectToQuoteServer() throws IOException {
		this.connectTime = System.currentTimeMillis();
		
		Log.log("Now Start connect: " + AppState.serverAddress);
		this.socket = (SocketConnection) Connector.open("socket://" + AppState.serverAddress,Connector.READ_WRITE, true);
		this.socket.setSocketOption(SocketConnection.SNDBUF, 1024);
		this.socket.setSocketOption(SocketConnection.RCVBUF, 10240);
		this.socket.setSocketOption(SocketConnection.DELAY, 0);
		this.inputStream = this.socket.openInputStream();
		this.outputStream = this.socket.openOutputStream();
		this.connected = true;
		Log.log("Socket Connect OK." + " time = " + (System.currentTimeMillis() - this.connectTime));
	}
	
	
 public final void connectToBackupServer() throws IOException {
		this.connectTime = System.currentTimeMillis();
		this.socket = (SocketConnection) Connector.open("socket://" + AppState.statusLine,Connector.READ_WRITE, true);
		this.socket.setSocketOption(SocketConnection.SNDBUF, 1024);
		this.socket.setSocketOption(SocketConnection.RCVBUF, 10240);
		this.socket.setSocketOption(SocketConnection.DELAY, 0);
		this.inputStream = this.socket.openInputStream();
		this.outputStream = this.socket.openOutputStream();
		this.connected = true;
		Log.log("Socket Connect OK." + " time = " + (System.currentTimeMillis() - this.connectTime));
	}
 

	/**
	 * Frame layout: a four-byte checksum, two bytes, three little-endian ints, a little-endian
	 * length, then the payload. The first byte is read on its own so that end of stream can be
	 * detected. Returns checksum, header and payload together. Returns null on end of stream, on a
	 * checksum mismatch (the connection stays open) or on an exception (the connection is closed).
	 */
	private byte[] readPacket() {
		try {
			int magicHigh;
			if ((magicHigh = this.inputStream.read()) == -1) {
				this.disconnect();
				return null;
			}
			final DataReader dataReader = new DataReader(this.inputStream);
			final PacketWriter byteArrayOutputStream = new PacketWriter();
			int checksum = dataReader.readInt32WithLead(magicHigh);
			final PacketWriter byteArrayOutputStream2 = new PacketWriter();
			byteArrayOutputStream2.writeInt(checksum);
			byteArrayOutputStream.writeByte(dataReader.readByte());
			byteArrayOutputStream.writeByte(dataReader.readByte());
			byteArrayOutputStream.writeInt(dataReader.readIntLE());
			byteArrayOutputStream.writeInt(dataReader.readIntLE());
			byteArrayOutputStream.writeInt(dataReader.readIntLE());
			int length = dataReader.readIntLE();
			byteArrayOutputStream.writeInt(length);
			byte[] headerArray = byteArrayOutputStream.toByteArray();
			byte[] payload = readPayload(dataReader, length);
			byte[] crcInput = new byte[headerArray.length + payload.length];
			System.arraycopy(headerArray, 0, crcInput, 0, headerArray.length);
			System.arraycopy(payload, 0, crcInput, headerArray.length, payload.length);
			// header and payload must match the checksum sent ahead of them
			final int calculatedCrc = Adler32Checksum.compute(crcInput);
			if (calculatedCrc != checksum) {
				return null;
			}
			byte[] magicArray = byteArrayOutputStream2.toByteArray();
			byte[] packet = new byte[magicArray.length + crcInput.length];
			System.arraycopy(magicArray, 0, packet, 0, magicArray.length);
			System.arraycopy(crcInput, 0, packet, magicArray.length, crcInput.length);
			return packet;
		} catch (Exception e) {
			this.disconnect();
			return null;
		}
	}
	
	

	/**
	 * Reads in chunks of at most 4096 bytes; length 10000 reads 4096, 4096 and 1808. A length of
	 * zero gives an empty array. A negative length throws, and readPacket then disconnects.
	 */
	private static byte[] readPayload(final DataReader reader, final int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid packet length: " + length);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int remaining = length;
		while (remaining > 0) {
			final int chunk = Math.min(remaining, 4096);
			out.write(reader.readBytes(chunk));
			remaining -= chunk;
		}
		return out.toByteArray();
	}

	/**
	 * Returns null when no socket or stream is open; end of stream throws instead of returning
	 * partial data.
	 */
	public final byte[] receiveData() throws IOException {
		byte[] data;
		if (this.socket != null && this.inputStream != null) {
			final DataReader reader = new DataReader(this.inputStream);
			final PacketWriter writer = new PacketWriter();
			// bytes are collected until '}'; after '{' or ':' a length-prefixed block follows
			while (true) {
				final int value = this.inputStream.read();
				if (value == -1) {
					throw new IOException("end of stream");
				}
				writer.writeByte(value);
				if (value == 125) {
					data = writer.toByteArray();
					break;
				}
				if (value != 123 && value != 58) {
					continue;
				}
				final byte[] magic = reader.readFourBytes(4);
				for (int i = 0; i < 4; ++i) {
					writer.writeByte(magic[i]);
				}
				writer.writeBytes(reader.readFully());
			}
		} else {
			data = null;
		}
		if (data != null) {
			AppState.dataLength = data.length;
			Log.log("data.length = " + data.length);
			AppState.frameTime = System.currentTimeMillis() - this.connectTime;
		}
		return data;
	}

	

	/**
	 * Wraps readPacket and records timing only for a frame that passed the checksum.
	 */
	public final byte[] readMessage() {
		final byte[] packet = this.readPacket();
		if (packet != null) {
			AppState.dataLength = packet.length;
			Log.log("data.length = " + packet.length);
			AppState.frameTime = System.currentTimeMillis() - this.connectTime;
		}
		return packet;
	}

	public final void disconnect() {
		this.connected = false;
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
		} catch (IOException ex) {
		}
		try {
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
		} catch (IOException ex2) {
		}
		try {
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
		} catch (IOException ex3) {
		}
	}

	/**
	 * Writes the first n bytes and flushes. Clearing dataLength and frameTime and restarting
	 * connectTime makes the next read measure from this send.
	 */
	public final void sendData(final byte[] array, final int n) throws IOException {
		try {
			AppState.dataLength = 0;
			this.connectTime = System.currentTimeMillis();
			AppState.frameTime = 0L;
			this.outputStream.write(array, 0, n);
			this.outputStream.flush();
		} catch (Exception ex) {
			if (this.connected) {
				throw ex;
			}
		}
	}

	/**
	 * True only while the flag is set and the socket and both streams are open.
	 */
	public final boolean isConnected() {
		return this.connected && this.socket != null && this.inputStream != null && this.outputStream != null;
	}
}
