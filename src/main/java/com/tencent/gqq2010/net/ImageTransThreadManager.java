/*
 * Queues ImageTransThread objects and runs at most limit of them at once through one lazily
 * started worker thread. addTask appends a thread and starts the worker if none exists. Every 100
 * ms the worker takes the shared lock, drops threads whose finished flag is set, and starts NEW
 * threads in queue order while fewer than limit are alive. Once the queue is empty it exits and
 * clears worker. cancelTask removes matching entries under the same lock and interrupts those
 * already running.
 */
package com.tencent.gqq2010.net;

import android.content.Context;

import java.util.Vector;

/**
 * Keeps the transfer threads. cancelTask and the worker that starts them take the lock.
 */
public class ImageTransThreadManager {
	private Context context;
	private int limit;
	private final Object lock           = new Object();
	/**
	 * Created on the first addTask; until then every reader treats null as an empty queue.
	 */
	private Vector threads = null;
	
	
	private Thread worker = null;
	
	public int getThreadCount(){
		if (threads == null)
		{
			return 0;
		}
		
		return threads.size(); 
	}
	public int countByTaskId(long id){
		synchronized (lock) {
			if (threads == null)
			{
				return 0;
			}
			int count = 0;
			for (int i=0;i<threads.size();i++)
			{
				if(((ImageTransThread)threads.elementAt(i)).getTaskId()== id)
					count++;
			}
			return count;
		}
	}
	
	public void cancelTask(int index,long id){
		synchronized (lock) {
			if (threads == null)
				return;
			
			for (int i=0;i<threads.size();i++)
			{
				if (((ImageTransThread)threads.elementAt(i)).getIndex()== index
					&&((ImageTransThread)threads.elementAt(i)).getTaskId() == id)
				{
					// Only a running thread is interrupted; a queued one is just removed, so the
					// worker never starts it.
					if(((ImageTransThread)threads.elementAt(i)).isAlive()){
						((ImageTransThread)threads.elementAt(i)).setCancelled(true);
						((ImageTransThread)threads.elementAt(i)).interrupt();
					}
					
					threads.remove(i);
				}
			}
		}
	}

	/**
	 * Queues a picture transfer; the worker starts at most limit transfers at a time and drops
	 * the finished ones.
	 */
	public void addTask(ImageTransThread thread)
	{
		synchronized (lock) {
			if (threads == null)
				threads = new Vector();
			threads.add(thread);
			if (worker == null)
			{
				worker = new Thread() {
					public void run() {
						runTasks();
					}
				};
				worker.start();
			}
		}
	}

	private void runTasks()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			synchronized (lock) {
				int running = 0;
				// Walks backwards so that removing at i does not shift entries still to be
				// visited.
				for (int i = threads.size() - 1; i >= 0; i--)
				{
					ImageTransThread t = (ImageTransThread)threads.elementAt(i);
					if (t.finished)
						threads.remove(i);
					else if (t.isAlive())
						running++;
				}
				// Example: with limit 2, one thread alive and three NEW threads queued, only the
				// first NEW thread is started this round.
				for (int i = 0; i < threads.size() && running < limit; i++)
				{
					ImageTransThread t = (ImageTransThread)threads.elementAt(i);
					if (t.getState() == Thread.State.NEW)
					{
						t.start();
						running++;
					}
				}
				if (threads.isEmpty())
				{
					// Cleared only when this thread is still the registered worker, so the next
					// addTask starts a fresh one.
					if (worker == Thread.currentThread())
						worker = null;
					return;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public ImageTransThreadManager(Context context,int limit) {
		this.context = context;
		this.limit=limit;
	}

	public void stopWorker()
	{
		if (null != worker && worker.isAlive())
		{
			worker.interrupt();
		}
		// The reference is dropped even if the worker is still finishing, so the next addTask
		// starts another worker.
		worker = null;
	}
	
}
