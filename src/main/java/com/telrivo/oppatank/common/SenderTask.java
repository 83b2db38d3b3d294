/*
 * Background socket writer. writeBuf appends bytes to a 16 KB buffer under a one-permit semaphore.
 * Every 250 ms doInBackground writes and flushes whatever is pending, then empties the buffer.
 * onPreExecute creates the buffer and semaphore, so the task must be started before writeBuf is
 * called. A send failure tells the view, if set, to disconnect, and polling goes on until the task
 * is cancelled.
 */
package com.telrivo.oppatank.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Semaphore;

public class SenderTask extends AsyncTask<Socket, Integer, Long>
{
	Socket mSocket;
	DataOutputStream mOut;
	Semaphore mSemaphore;
	byte[] mSendBuf;
	int mSendCount;
	boolean bLoop;
	GotView view;
	
	public SenderTask() { }
	
	@Override
	protected void onPreExecute()
	{
		mSemaphore	= new Semaphore(1);
		mSendBuf 		= new byte[16384];
		mSendCount	= 0;
	}

	/**
	 * Appends size bytes from the start of buf after the pending ones. If they would pass 16384
	 * bytes, arraycopy throws IndexOutOfBoundsException, which is not caught here and reaches the
	 * caller after the lock is released.
	 */
	public void writeBuf(byte[] buf, int size)
	{
		try
		{
			mSemaphore.acquire();
			System.arraycopy(buf.clone(), 0, mSendBuf, mSendCount, size);
			mSendCount += size;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			mSemaphore.release();
		}
	}
	
	@Override
	protected Long doInBackground(Socket... params)
	{
		
		bLoop 			= true;
		mSocket 		= params[0];
		try
		{
			mOut = new DataOutputStream(mSocket.getOutputStream());
		}
		catch (IOException e) {}
		
		while (isCancelled() == false)
		{
			try
			{
				// The count is checked before the lock is taken, but the send runs with the lock
				// held, so writeBuf cannot append in the middle of a write.
				if (mSendCount > 0)
				{
					mSemaphore.acquire();
				
					// A closed or shut-down socket is only logged here. The write below still
					// runs, and if it fails the IOException goes to the disconnect path.
					if(mSocket.isClosed() ||
						mSocket.isConnected() == false ||
						mSocket.isInputShutdown() ||
						mSocket.isOutputShutdown())
					{
						Log.d(C.TAG, "======= RECONNECT SERVER =========");					
					}

					mOut.write(mSendBuf.clone(), 0, mSendCount);
					mOut.flush();
					Log.e("portriss2", "SendThread: send="+mSendCount);
					mSendCount = 0;

					mSendCount = 0;
					mSemaphore.release();
				}
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
				mSemaphore.release();
				if (view != null)
				{
					view.DisconnectServer(false);
				}
			}
			catch (IOException e)
			{
				mSemaphore.release();
				if (view != null)
				{
					view.DisconnectServer(false);
				}
			}
			catch (Exception e)
			{
				mSemaphore.release();
				if (view != null)
				{
					view.DisconnectServer(false);
				}
			}
		}
		
		return null;
	}

	public void stopThread()
	{
		bLoop = false;
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}	
	
	public void ResetBuf(byte[] buf)
	{
		for (int i = 0; i < buf.length; i++)
			buf[i] = 0;
	}

	public void setView(GotView view)
	{
		this.view = view;
	}
}
