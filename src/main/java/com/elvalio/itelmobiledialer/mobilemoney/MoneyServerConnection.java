package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * The money server link, one line per request and reply, logged in with the account the splash
 * screen saved. Its reader thread queues the replies, but hands status answers to
 * TransactionStatusNotifier, since they come whenever the server has them.
 */
final class MoneyServerConnection implements Runnable
{

	MoneyServerConnection(Context context1)
	{
		context = context1.getApplicationContext();
	}

	/** Blocking, so off the UI thread. */
	synchronized void connect()
	{
		close();
		SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		try
		{
			channel = SocketChannel.open(new InetSocketAddress(prefs.getString("money_server_address", context.getString(R.string.money_server_address)), prefs.getInt("money_server_port", context.getResources().getInteger(R.integer.money_server_port))));
			// The socket's stream takes only the channel's read lock, so requests can be written meanwhile.
			reader = new BufferedReader(new InputStreamReader(channel.socket().getInputStream(), "UTF-8"));
			ServerRequestSender.send(channel, "LOGIN", prefs.getString("username", "") + " " + prefs.getString("password", ""));
			String reply = reader.readLine();
			if (reply != null && reply.startsWith("OK "))
			{
				accountInfo.currency = reply.substring(3);
				connected = true;
				new Thread(this).start();
			}
		}
		catch (IOException ioexception) { }
	}

	boolean isConnected()
	{
		return connected;
	}

	SocketChannel getChannel()
	{
		return channel;
	}

	/** Null when the link is down or closes before the reply. */
	synchronized String request(String type, String body)
	{
		return connected && ServerRequestSender.send(channel, type, body) ? nextReply() : null;
	}

	/** A transfer gets two replies: accepted, then its result. */
	String nextReply()
	{
		String reply = null;
		try
		{
			while (reply == null && connected)
			{
				reply = replies.poll(200, TimeUnit.MILLISECONDS);
			}
		}
		catch (InterruptedException interruptedexception) { }
		return reply != null ? reply : replies.poll();
	}

	void close()
	{
		connected = false;
		replies.clear();
		try
		{
			channel.close();
		}
		catch (Exception exception) { }
	}

	@Override
	public final void run()
	{
		BufferedReader in = reader;
		try
		{
			for (String line; (line = in.readLine()) != null; )
			{
				if (line.startsWith("STATUS "))
				{
					TransactionStatusNotifier.onStatus(line.substring(7));
				}
				else
				{
					replies.add(line);
				}
			}
		}
		catch (IOException ioexception) { }
		// A reconnect may have replaced this reader.
		if (in == reader)
		{
			connected = false;
		}
	}

	final Context context;
	final AccountInfo accountInfo = new AccountInfo();
	private SocketChannel channel;
	private BufferedReader reader;
	private volatile boolean connected;
	private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
}
