/*
 * Both public methods synchronize on the single shared instance, so the two lists are only touched
 * under that lock. The waiting queue feeds the active list in push order.
 */
package com.elvivik.io;

import java.util.LinkedList;

/**
 * Runs the pushed AsyncHttpConnectionHandler requests first in, first out, each on a thread of its
 * own, with at most MAX_CONNECTIONS running at once. Each request calls didComplete at the end of
 * its run(), which frees its slot and starts the next one waiting.
 */
public class ConnectionManager {
	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager _instance = null;

	private final LinkedList<Runnable> _queue = new LinkedList<Runnable>();
	private final LinkedList<Runnable> _active = new LinkedList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (_instance == null) {
			_instance = new ConnectionManager();
		}
		return _instance;
	}

	public synchronized void push(Runnable runnable) {
		_queue.add(runnable);
		startNext();
	}

	public synchronized void didComplete(Runnable runnable) {
		_active.remove(runnable);
		startNext();
	}

	/**
	 * Private and unsynchronized, so it relies on its callers holding the lock; a request that
	 * never calls didComplete keeps its slot, and five such requests stop the queue for good.
	 */
	private void startNext() {
		while (!_queue.isEmpty() && _active.size() < MAX_CONNECTIONS) {
			Runnable next = _queue.removeFirst();
			_active.add(next);
			new Thread(next).start();
		}
	}
}
