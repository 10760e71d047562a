/*
 * Hands incoming stream connections to one background worker thread that passes them to
 * BoardLink.handle. enqueue adds a connection under this object's monitor and notifies; the worker
 * waits while the queue is empty and stops once owner.closed is set. Because the worker sets
 * owner.closed after handling a connection, at most one connection gets handled. shutdown wakes
 * the worker, closes whatever is still queued and joins the thread.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

final class ConnectionQueue implements Runnable 
{

	private Thread worker;

	private Vector queue;

	private final BoardLink owner;

	ConnectionQueue(BoardLink owner) 
	{
		this.owner = owner;
                queue = new Vector();
		worker = new Thread(this);
		worker.start();
	}

	public final void run() 
	{

		while (true) 
		{
			if (owner.closed) 
				return;

			synchronized (this) 
			{
				// wait releases the monitor until enqueue or shutdown notifies.
				if (queue.size() == 0)
					try 
					{
						wait();
					} catch (InterruptedException ie) 
					{
						shutdown();
						return;
					}
			}

			// The queue and closed flag are checked again here because a notify from shutdown can
			// wake the worker with nothing queued.
			synchronized(this) 
			{
				if(owner.closed)
				{
					break;
				}

				if(queue.size() == 0)
				{
					continue;
				}

	 			StreamConnection element = (StreamConnection)queue.firstElement();
				queue.removeElementAt(0);

				BoardLink.handle(owner, element);
                                
                                // Marking the owner closed makes the next loop pass exit.
                                owner.closed = true;                                
			}
		}
	}
	
	final void enqueue(StreamConnection e)
	{
		synchronized(this)
		{
			queue.addElement(e);
			notify();
		}
	}

	/**
	 * Wakes the worker, closes every pending connection, then blocks until the worker thread ends
	 * (unless the worker itself calls it).
	 */
	final void shutdown()
	{
		synchronized(this) 
		{
			notify();

			while(queue.size() != 0)
			{
				StreamConnection element = (StreamConnection)queue.firstElement();
				queue.removeElementAt(0);

				try
				{
					element.close();
				}

				catch (IOException ioe)
				{/*Ignore*/
                                }
			}
		}

		try 
		{
			// Skipped when the worker itself calls shutdown, since a thread joining itself would
			// block forever.
			if (worker != Thread.currentThread())
				worker.join();

		} catch (InterruptedException e) {/*Ignore*/}
	}
}
