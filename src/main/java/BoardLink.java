import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Bluetooth link between two phones for a linked game. The host advertises the game and accepts
 * one guest through a ConnectionQueue; the guest searches for a device offering the game and
 * connects. Both run on a thread of their own, so the constructor returns at once.
 */
final class BoardLink implements Runnable
{

	// the game's own service UUID, advertised by the host and searched for by the guest
	private static final UUID GAME_UUID = new UUID("c8e73f74013748d3bec05acff709153b", false);

	/**
	 * Set true only in handle, after both streams are open; fail sets it back to false.
	 */
	volatile boolean connected = false;

	final boolean isHost;

	// the ConnectionQueue's stop flag
	volatile boolean closed = false;

	/**
	 * When true, fail leaves messageId as it is, and a guest whose search ends does not open the
	 * found service.
	 */
	volatile boolean stopRequested = false;

	// text shown on the waiting panel: 45 waiting for a player, 46 searching, 47 failed
	volatile short messageId;

	private StreamConnectionNotifier notifier;

	private ConnectionQueue queue;

	private StreamConnection connection;

	private DataInputStream in;

	private OutputStream out;

	BoardLink(boolean host)
	{
		isHost = host;
		// A host starts on message 45 and a guest on 46.
		messageId = host ? (short) 45 : (short) 46;
		new Thread(this).start();
	}

	public final void run()
	{
		try
		{
			LocalDevice local = LocalDevice.getLocalDevice();
			if (isHost)
			{
				// General discoverable mode, so a guest's selectService search can find this
				// device.
				local.setDiscoverable(DiscoveryAgent.GIAC);
				notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + GAME_UUID + ";name=Pairs");
				queue = new ConnectionQueue(this);
				// acceptAndOpen blocks until a guest connects, and this thread accepts only that
				// one connection.
				queue.enqueue(notifier.acceptAndOpen());
			}
			else
			{
				// Searches nearby devices for GAME_UUID and returns the connection URL, or null
				// when no device offers the game.
				String url = local.getDiscoveryAgent().selectService(GAME_UUID, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
				if (url == null)
				{
					fail();
				}
				else if (!stopRequested)
				{
					// Connects on this thread; the streams are opened by handle.
					handle(this, (StreamConnection) Connector.open(url));
				}
			}
		}
		catch (Exception e)
		{
			fail();
		}
	}

	/**
	 * Opens the streams of an accepted or opened connection and marks the link connected.
	 */
	static void handle(BoardLink owner, StreamConnection c)
	{
		// Stored before the streams open, so close() can still close the connection when opening
		// them fails.
		owner.connection = c;
		try
		{
			owner.in = c.openDataInputStream();
			owner.out = c.openOutputStream();
			owner.connected = true;
		}
		catch (IOException ioe)
		{
			owner.fail();
		}
	}

	final void send(byte[] data)
	{
		try
		{
			out.write(data);
			out.flush();
		}
		catch (IOException ioe)
		{
			fail();
		}
	}

	/**
	 * Blocks until the whole array has been filled.
	 */
	final void receive(byte[] data)
	{
		try
		{
			in.readFully(data);
		}
		catch (IOException ioe)
		{
			fail();
		}
	}

	/**
	 * Returns 1 and fills the array when a whole packet has arrived, else 0 at once.
	 */
	final int poll(byte[] data)
	{
		try
		{
			// Reads only when a whole packet is buffered, so the game loop never blocks; a partial
			// packet stays in the stream for a later poll.
			if (in.available() >= data.length)
			{
				in.readFully(data);
				return 1;
			}
		}
		catch (IOException ioe)
		{
			fail();
		}
		return 0;
	}

	final void close()
	{
		// Set before shutdown so the queue sees its stop flag.
		closed = true;
		if (queue != null)
			queue.shutdown();

		try
		{
			if (notifier != null)
				notifier.close();
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (connection != null)
				connection.close();
		}
		catch (IOException ioe)
		{/*Ignore*/
		}
	}

	// A failure that the game did not ask for leaves the link unconnected with message 47.
	private void fail()
	{
		connected = false;
		if (!stopRequested)
			messageId = 47;
	}
}
