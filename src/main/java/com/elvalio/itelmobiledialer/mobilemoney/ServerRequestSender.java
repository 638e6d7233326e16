package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/** Writes one request line, "TYPE body", on the money server channel. */
final class ServerRequestSender
{
	/** False when the channel is closed or the write fails. */
	static synchronized boolean send(SocketChannel channel, String requestType, String requestBody)
	{
		try
		{
			ByteBuffer buffer = ByteBuffer.wrap((requestType + " " + requestBody + "\n").getBytes("UTF-8"));
			while (buffer.hasRemaining())
			{
				channel.write(buffer);
			}
			return true;
		}
		catch (IOException ioexception)
		{
			return false;
		}
	}
}
