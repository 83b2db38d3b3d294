/*
 * Background socket reader. doInBackground copies each chunk read from the stream into a shared 16
 * KB buffer, and the game thread drains that buffer through readBuf. A one-permit semaphore guards
 * the buffer and its count. onPreExecute creates both, so it must run before either side touches
 * them. On end of stream or any error the loop ends and the view set through setView is told to
 * disconnect.
 */
package com.telrivo.oppatank.common;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Semaphore;

class RecverTask extends AsyncTask<Socket, Integer, Long>
{
	Socket mSocket;
	DataInputStream mIn;
	byte[] mRecvBuf;
	int mRecvCount;
	public Semaphore mSemaphore;
	boolean bLoop;
	GotView view;
	public RecverTask() { }
	
	@Override
	protected void onPreExecute()
	{
		mRecvBuf = new byte[16384];
		mRecvCount = 0;
		mSemaphore  = new Semaphore(1);
	}
	
	/**
	 * Appends every pending byte to obuf from index osize on and empties the buffer. Returns the
	 * count copied, or 0 when nothing is waiting, so obuf needs room for osize plus up to 16384
	 * bytes.
	 */
	public int readBuf(byte[] obuf, int osize)
	{
		int readSize = 0;
		
		if (mRecvCount == 0)
			return 0;
		
		try
		{
			mSemaphore.acquire();
			readSize = mRecvCount;
			System.arraycopy(mRecvBuf.clone(), 0, obuf, osize, mRecvCount);
			mRecvCount = 0;
		}
		catch (Exception e)
		{
		}
		finally
		{
			mSemaphore.release();
		}
		
		return readSize;
	}
	
	public boolean checkRecvBuf()
	{
		return mRecvCount > 0 ? true : false;
	}

	public void stopThread()
	{
		bLoop = false;
	}

	private void ResetBuf(byte[] buf)
	{
		for (int i = 0; i < buf.length; i++)
			buf[i] = 0;
	}
	
	@Override
	protected Long doInBackground(Socket... params)
	{
		byte[] recvBuf = new byte[16384];
		mSocket = params[0];
		try
		{
			mIn = new DataInputStream(mSocket.getInputStream());
		}
		catch (IOException e)
		{
		}
		
		bLoop = true;
		
		try
		{
			// Runs until stopThread clears bLoop or the task is cancelled; a blocked read returns
			// only when data or end of stream arrives.
			while (bLoop && isCancelled() == false)
			{
				int size = mIn.read(recvBuf, 0, recvBuf.length);
				// A negative count means the peer closed, and this goes down the same disconnect
				// path as an error.
				if (size < 0)
					throw new IOException("end of stream");
				
				mSemaphore.acquire();
				while (mRecvCount + size > mRecvBuf.length)
				{
					// Wait for readBuf to drain the pending bytes before appending.
					mSemaphore.release();
					Thread.sleep(50);
					mSemaphore.acquire();
				}
				if (size > 0)
				{
					System.arraycopy(recvBuf.clone(), 0, mRecvBuf, mRecvCount, size);
					mRecvCount += size;
				}
				mSemaphore.release();
				Thread.sleep(50);
			} 
		}
		catch (Exception e)		
		{
			// Error path: clear the local chunk and ask the view, if set, to drop the connection.
			e.printStackTrace();
			mSemaphore.release();
			ResetBuf(recvBuf);
			if (view != null)
			    view.DisconnectServer(false);
		}
		
		return null;
	}		
	
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	public void setView(GotView view)
	{
		this.view = view;
	}
}
