/*
 * Queue-based socket writer. writeBuf adds a whole byte array to a list, and every 100 ms
 * doInBackground writes and flushes each queued array in order, then clears the list. Both sides
 * lock the same object, so no array can be added between the writes and the clear and be lost. Any
 * exception, including a failed write, logs its message and ends the task.
 */
package com.telrivo.oppatank.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCPSender extends AsyncTask<Socket, Integer, Void>
{
	private final Object  syncObj = new Object();
	
	private boolean isRun 									   = false;
	private CopyOnWriteArrayList<byte[]> 	sendLst  = new CopyOnWriteArrayList<byte[]> ();
	
	public void writeBuf(byte[] buf) { 
		synchronized (syncObj)
		{
			// Stores the caller's array itself, not a copy, so changes made to it before the next
			// pass are what gets sent.
			sendLst.add(buf);
		}
	}
	
	/**
	 * The loop sees this at its next check, after at most one 100 ms sleep.
	 */
	public void stop() { 	isRun = false; }
	
	@Override
	protected Void doInBackground(Socket... params)
	{
		try {
			this.isRun = true;
			DataOutputStream dos = new DataOutputStream(params[0].getOutputStream());
			while (this.isRun) {
				synchronized (syncObj) {
					for (int i = 0;i < sendLst.size();i++) {
						byte[] buf = sendLst.get(i);
						dos.write(buf);
						dos.flush();
					}

					if (sendLst.size() > 0)
						sendLst.clear();
				}
				
				Thread.sleep(100);
			}
		} catch (Exception e) {	
			Log.d(C.TAG, "TCPSender: doInBackground, error: " + e.getMessage());
		}
		return null;
	}

}
