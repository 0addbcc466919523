/*
 * A bounded buffer of log lines, shared by every caller through one static instance and drained by
 * LogWriter. One ReentrantLock guards it, with one condition for waiting producers and one for the
 * waiting consumer. enqueue blocks while 5000 lines are held, and drainQueue blocks until at least
 * one line is present and then takes all of them at once.
 */
package com.fenvezo.union.util;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogQueue {

	private LinkedList<String> queue = new LinkedList<String>();
	private Lock lock = new ReentrantLock();
	private Condition notFull = lock.newCondition();
	private Condition notEmpty = lock.newCondition();
	private static LogQueue instance = new LogQueue();

	private LogQueue() {

	}

	public static LogQueue getInstance() {
		return instance;
	}

	public void enqueue(String sLine) {
		lock.lock();
		try {
			while (queue.size() == 5000) {
				notFull.await();
			}
			// addFirst puts the newest line at the head, so a drained list runs from newest to
			// oldest.
			queue.addFirst(sLine);
			notEmpty.signal();

		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 判断队列是否为空
	 */
	public boolean isEmpty() {
		// Reads the size without taking the lock.
		if (queue == null || queue.size() == 0) {
			return true;
		}
		return false;
	}

	public LinkedList<String> drainQueue() {
		LinkedList<String> lines = new LinkedList<String>();
		lock.lock();
		try {
			while (queue.size() == 0) {
				notEmpty.await();
			}
			// The lines are copied out and the queue is cleared under the lock, so no line is
			// taken twice or lost between copy and clear.
			lines.addAll(queue);
			queue.clear();
			notFull.signal();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} finally {
			lock.unlock();
		}
		return lines;
	}

}
