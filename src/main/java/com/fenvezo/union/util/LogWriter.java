/*
 * Background Runnable that, every 500 ms, takes all pending lines from the LogQueue singleton and
 * appends them to a file supplied by ApkCache. One instance is built lazily with double-checked
 * locking, and its constructor first has ApkCache delete old logs. interrupt sets the stop flag
 * and clears the instance, so isActive reports false and the next getInstance builds a new writer.
 */
package com.fenvezo.union.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class LogWriter implements Runnable {
	private static Context context = null;
	private LinkedList<String> pendingLines;
	/**
	 * Public and static, and replaced each time a writer is constructed.
	 */
	public static SimpleDateFormat dateFormat;

	/**
	 * Checked once per loop pass; set only by interrupt.
	 */
	private boolean stopped = false;

	public static boolean isActive(){
		return instance!=null;
	}
	
	public void interrupt(){
		stopped = true;
		instance = null;
	}
	
	private static LogWriter instance = null;

	public static LogWriter getInstance(Context context) {
		if(instance==null){
			synchronized (LogWriter.class) {
				if(instance==null){
					instance = new LogWriter(context);
				}
			}
		}
		
		return instance;
	}

	private LogWriter(Context context) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		LogWriter.context = context;
		try {
			ApkCache.deleteOldLogs(LogWriter.context);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public boolean isEmpty() {
		if (pendingLines == null || pendingLines.size() == 0) {
			return true;
		}
		return false;
	}

	public void run() {
		while (!stopped) {
			try {
				// The pause lets lines that arrive during it go to the file in one batch.
				sleepFor(500);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Blocks while the queue is empty, so a stop requested meanwhile takes effect only
			// once a line arrives and this pass finishes.
			pendingLines = LogQueue.getInstance().drainQueue();
			writeLines(pendingLines);
		}
	}

	private void writeLines(LinkedList<String> lines) {
		if (lines == null || lines.size() == 0) {
			return;
		}
		// The target file is requested from ApkCache again for every batch.
		File logFile = ApkCache.createReqResFile(context);
		BufferedWriter writer = null;
		try {
			// true opens the file in append mode, keeping earlier batches.
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(logFile, true)));

			for (String s : lines) {
				writer.write(s);
				// Each line is followed by three CRLF pairs, leaving blank lines between entries.
				writer.write("\r\n");
				writer.write("\r\n");
				writer.write("\r\n");
				writer.flush();
			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			pendingLines = null;
		}
		return;
	}

	private void sleepFor(int milliseconds) throws InterruptedException {
		Thread.sleep(milliseconds);
	}

}
