package DorsaRo;

import java.io.IOException;
import java.net.Socket;

/** Connect to a port using a TCP socket on a background thread.
 *  Gives up if it fails to connect within the given timeout in milliseconds.
 */

public final class SocketConnector implements Runnable
{
	private String host;
	private int port;
	private Socket socket = null;

	/** Returns a connected Socket if successful, or null otherwise. */
	public static Socket connect(String host, int port, int timeout)
	{
		SocketConnector connector = new SocketConnector(host, port);
		final Thread thread = new Thread(connector);
		thread.start();
		try
		{
			// After the join, socket may still be null even if the connect thread later succeeds.
			thread.join(timeout);
		}
		catch (InterruptedException e2)
		{
			// give up when interrupted
		}
		return connector.socket;
	}

	private SocketConnector(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	@Override
	public void run()
	{
		try
		{
			// Written on the worker thread and read by connect without synchronisation.
			this.socket = new Socket(this.host, this.port);
		}
		catch (IOException e1)
		{
			// these are swallowed as we just want the socket to be null.
		}
	}
}
