/*
 * Sends queued requests to the server on a background thread, over a raw socket or over HTTP, and
 * keeps the outcome in fields that callers poll through isSucceeded and getResponse. submit builds
 * a request and queues it, then starts a thread whose run takes the head of the queue. run picks
 * socketRequest when connectMode is 1 and httpRequest otherwise, then moves the rows held under
 * packet id 2207 into AppState.tabs. Both send paths arm a TimeoutTimer before connecting; in a
 * finally block they disarm it, close every stream and connection and clear currentRequest, so no
 * connection outlives one send. The connection, stream and request fields are shared by every
 * thread that submit starts.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class NetworkClient
	implements Runnable, TimeoutListener
{
	private HttpConnection httpConnection = null;
	private SocketConnection socketConnection = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Set at the start of each send and cleared in the finally block, so it is null between sends.
	 */
	private Request currentRequest = null;

	/**
	 * Timeout handed to each new TimeoutTimer, 15 from the constructor; a value of 0 or less turns
	 * the timer off in startKeepAlive, stopKeepAlive and closeConnections alike.
	 */
	private int keepAliveSeconds;
	private TimeoutTimer keepAliveThread = null;
	
	/**
	 * Pending requests in arrival order; submit appends and each run removes element 0.
	 */
	private Vector requestQueue = new Vector();
	/**
	 * 1 selects the socket path in run; inside httpRequest, 2 and 4 go through fixed addresses and
	 * any other value connects straight to AppState.serverAddress.
	 */
	public int connectMode = 0;
	private boolean cancelled = false;
	
	private Response response = null;
	// Flag to indicate whether last request sent successfully.
	private boolean succeeded = false;


	public NetworkClient()
	{
		keepAliveSeconds = 15;
	}

	/**
	 * Packet 1000 holds four length-prefixed strings: the fixed string, the e-mail, the account
	 * and the client state. requestType 100 makes Request.construct add no extra packets and makes
	 * getPayload always return the plain payload.
	 */
	public final void submit(String strMainMessage, int connectmode)//the entrance of network
	{
		connectMode = connectmode;

		PacketWriter writer = new PacketWriter(1000);
		writer.writeString("5.86");
		// use the stored e-mail address if there is one, otherwise
		// the given one
		if((AppState.email == null) || AppState.email.length() == 0)
		{
			AppState.email = strMainMessage;
		}
		writer.writeString(AppState.email);
		writer.writeString(AppState.account);
		writer.writeString(AppState.CLIENT_STATE);

		// Compile the packets into the request object.
		Request req = new Request(writer,100);
		requestQueue.addElement(req);
		// Each call starts its own thread, which takes whichever request is first in the queue
		// when it runs, not necessarily the one just added.
		new Thread(this).start();
	}
	
	// call by java.lang.Thread.start()
	public final void run()
	{
		try
		{
			Request _request = null;
			// With an empty queue _request stays null, both send methods return null and succeeded
			// stays false.
			if(requestQueue.size() > 0)
			{
				_request = (Request)requestQueue.elementAt(0);
				requestQueue.removeElementAt(0);
			}

			// Cleared before sending so a caller polling during the send sees false and null
			// rather than an earlier result.
			succeeded = false;
			response = null;

			if(connectMode == 1)
			{
				response = socketRequest(_request);// using socket
			}
			else
			{
				response = httpRequest(_request);// using http
			}
			if (response != null)
			{
				succeeded = true;

				byte[] infoData = null;
				// The new Response keeps type 0, so parseData went through the packet path and
				// 2207 can be found. Its value is an unsigned-short row count, then per row a
				// string, a byte and three ints read with readIntLE.
				if ((infoData = response.getValue(2207)) != null)
				{
					DataReader infoReader = new DataReader(infoData);
					int count = infoReader.readUnsignedShort();
					InfoRow[] rows = new InfoRow[count];
					for (int i = 0; i < count; i++)
					{
						String info = infoReader.readString();
						int kind = infoReader.readByte();
						int start = infoReader.readIntLE();
						int end = infoReader.readIntLE();
						int target = infoReader.readIntLE();
						Log.log(info + " " + kind + " " + start + " " + end + " " + target);
						rows[i] = new InfoRow(info, kind, start, end, target);
					}
					AppState.tabs = rows;
					// Once the rows are in AppState.tabs the response is dropped, so getResponse
					// returns null even though isSucceeded is true.
					response = null;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
	/**
	 * Both send methods call this from their catch blocks, so a failed send leaves cancelled true
	 * until startKeepAlive clears it on the next send.
	 */
	public final void cancel()
	{
		cancelled = true;
		response = null;
		closeConnections();
	}

	/**
	 * Sends the request over HTTP and parses the returned data.
	 *
	 * @param request the request to send
	 * @return the parsed response, or null if sending failed
	 */
	private Response httpRequest(Request request)
	{
		if(request == null) return null;
		Response tmpResponse = new Response();
		currentRequest = request;

		// Armed before connecting and disarmed in the finally block, so the timer runs only while
		// this send is in progress.
		startKeepAlive();
		try
		{
			if (connectMode == 2)//cmwap
			{
				// Skips opening only while a connection is still held; closeConnections in the
				// finally block nulls the field after each send.
				if (httpConnection == null)
				{
					Log.log("cmwap Globe.serHangIP = " + AppState.serverAddress);
					httpConnection = (HttpConnection) Connector.open("http://10.0.0.172:80", Connector.READ_WRITE, true);
					httpConnection.setRequestProperty("X-Online-Host", AppState.serverAddress);
					httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
					httpConnection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
					httpConnection.setRequestMethod(HttpConnection.POST);
				}
			}
			else if (connectMode == 4)
			{
				// Unlike the other two branches, mode 4 opens a connection without checking
				// httpConnection first.
				httpConnection = (HttpConnection) Connector.open("http://10.0.0.200:80", Connector.READ_WRITE, true);
				httpConnection.setRequestProperty("X-Online-Host", AppState.serverAddress);
				httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
				httpConnection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
				httpConnection.setRequestMethod(HttpConnection.POST);
			}
			else
			{
				if (httpConnection == null)
				{
					Log.log("all Globe.serHangIP = " + AppState.serverAddress);
					httpConnection = (HttpConnection) Connector.open("http://" + AppState.serverAddress, Connector.READ_WRITE, true);
					httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
					httpConnection.setRequestMethod(HttpConnection.POST);
				}
			}
			// Content-Length must be set before openOutputStream, because an HttpConnection
			// accepts request headers only before the body is written.
			if (currentRequest.getPayload() != null)
			{
				httpConnection.setRequestProperty("Content-Length", String.valueOf(currentRequest.getPayload().length));
				outputStream = httpConnection.openOutputStream();
				outputStream.write(currentRequest.getPayload());
			}
			inputStream = httpConnection.openInputStream();
			byte[] responseData = null;
			String contlen = httpConnection.getHeaderField("content-length");
			Log.log("httparallel length = " + contlen);
			if (contlen != null)
			{
				Integer.parseInt(contlen);
			}

			ByteArrayOutputStream byteOutStrream= new ByteArrayOutputStream();
			byte tmpData[] = new byte[2048];
			int dataLength = 0;
			// Reads 2048-byte chunks until read returns -1, so the whole body is collected whether
			// or not a Content-Length arrived.
			while ((dataLength = inputStream.read(tmpData, 0, 2048)) != -1)
			{
				byteOutStrream.write(tmpData, 0, dataLength);
			}
			responseData = byteOutStrream.toByteArray();
			byteOutStrream.close();
			tmpResponse.parseData(responseData);
			return tmpResponse;
		}
		catch (Exception exception)
		{
			// Any failure, including a Content-Length header that parseInt rejects, lands here;
			// null is returned after the finally block.
			Log.log("cmwap exceptions!");
			cancel();
			
			exception.printStackTrace();
		}
		finally
		{
			// Also runs after the return above, so success and failure both end with the timer
			// disarmed and all connections closed.
			stopKeepAlive();
			closeConnections();
			currentRequest = null;
		}
		return null;
	}

	private Response socketRequest(Request request)
	{
		if(request == null) return null;
		Response tmpResponse = new Response();
		// Two attempts in all; each failure is followed by a 1500 ms pause, and null is returned
		// after the second.
		int maxRetry = 2, i = 0;
		currentRequest = request;

		while (i < maxRetry)
		{
			try
			{
				startKeepAlive();
				Log.log("cmnet Globe.serHangIP = " + AppState.serverAddress);
				socketConnection = (SocketConnection) Connector.open("socket://" + AppState.serverAddress, Connector.READ_WRITE, false);

				// Send buffer 1024 bytes, receive buffer 10 * 1024 = 10240 bytes; DELAY 0 turns
				// off delaying small writes.
				socketConnection.setSocketOption(SocketConnection.SNDBUF, 1024);
				socketConnection.setSocketOption(SocketConnection.RCVBUF, 10 * 1024);
				socketConnection.setSocketOption(SocketConnection.DELAY, 0);

				inputStream = socketConnection.openInputStream();
				outputStream = socketConnection.openOutputStream();

				outputStream.write(currentRequest.getPayload(), 0, currentRequest.getPayload().length);
				outputStream.flush();

				int nData;
				// The reply is copied into packetWriter until a '}' byte arrives; that copy, not
				// the raw stream, is what parseData receives.
				DataReader reader = new DataReader(inputStream);
				PacketWriter packetWriter = new PacketWriter();
				while (true)
				{
					if ((nData = inputStream.read()) != -1)
					{
						packetWriter.writeByte(nData);
						// '}' ends the packet data
						if (nData == 0x7D)
						{
							tmpResponse.parseData(packetWriter.toByteArray());
							return tmpResponse;
						}
						// 0x7B = '{', 0x3A = ':' are followed by a packet header and its data
						if ((nData != 0x7B) && (nData != 0x3A))
						{
							continue;
						}
						// The four bytes after '{' or ':' are copied as read, then writeBytes puts
						// the count of the bytes readFully returns ahead of them as a two-byte
						// little-endian length.
						byte[] temp = null;
						temp = reader.readFourBytes(4);
						for(int iii=0; iii<4; iii++)
						{
							packetWriter.writeByte(temp[iii]);
						}
						temp = reader.readFully();
						packetWriter.writeBytes(temp);
					}
					else
					{
						// On -1 the stream has ended before the closing byte, so the attempt fails.
						throw new EOFException("stream ended before end of packet");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();

				Log.log("cmnet exceptions!");
				// cancel closes whatever this attempt opened; cancelled is cleared again by
				// startKeepAlive at the top of the next attempt.
				cancel();
			
				// Each failed attempt appends its own line, so two failures leave two messages.
				AppState.lastMessage = AppState.lastMessage + "init socket open fail. " + e.getMessage() + "\n";
				i++;
				try
				{
					Thread.sleep(1500);
				}
				catch (Exception ioe)
				{
					ioe.printStackTrace();
				}
			}
			finally
			{
				// Runs once per attempt: after the pause on failure, after the return on success.
				stopKeepAlive();
				closeConnections();
				currentRequest = null;
			}
		}
		return null;
	}

	/**
	 * Terminates and discards the timer, so the next startKeepAlive creates a new one; then closes
	 * input, output, HTTP and socket in that order, nulling each. If a close throws, the later
	 * ones are skipped and keep their values until the next call.
	 */
	private void closeConnections()
	{
		try
		{
			if (keepAliveSeconds > 0)
			{
				if (keepAliveThread != null)
				{
					keepAliveThread.terminate();
				}
			}
			keepAliveThread = null;

			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
			if (httpConnection != null)
			{
				httpConnection.close();
				httpConnection = null;
			}
			if (socketConnection != null)
			{
				socketConnection.close();
				socketConnection = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final boolean isSucceeded()
	{
		return succeeded;
	}

	/**
	 * Null after a failed send, after cancel, and after run has moved the 2207 rows into
	 * AppState.tabs.
	 */
	public final Response getResponse()
	{
		return response;
	}

	public final boolean isCancelled()
	{
		return cancelled;
	}

	private void startKeepAlive()
	{
		// Creates the timeout timer once and arms it for the current request.
		if (keepAliveSeconds > 0)
		{
			// Because closeConnections discards the timer after each send, a new timer is created
			// and started for every HTTP send and every socket attempt.
			if (keepAliveThread == null)
			{
				keepAliveThread = new TimeoutTimer(this, keepAliveSeconds);
				keepAliveThread.start();
			}
			keepAliveThread.arm();
			cancelled = false;
		}

	}
	/**
	 * Only disarms; the timer is terminated by closeConnections, which both send paths call right
	 * after this.
	 */
	private void stopKeepAlive()
	{
		if (keepAliveSeconds > 0)
		{
			if (keepAliveThread != null)
				keepAliveThread.disarm();
		}
	}
}
