/*
 * Thread-based socket reader. run appends each read to a 16 KB buffer, and readBuf hands that
 * buffer to the caller and empties it, both under a one-permit semaphore. If getInputStream fails
 * in the constructor, the buffer and semaphore are never created. End of stream or an error ends
 * the loop without notifying the view.
 */
package com.telrivo.oppatank.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Semaphore;

class RecverThread extends Thread
{
	Socket mSocket;
	DataInputStream mIn;
	byte[] mRecvBuf;
	int mRecvCount;
	Semaphore mSemaphore;
	boolean bLoop;
	GotView view;
	
	RecverThread(Socket socket)
	{
		mSocket = socket;
		try
		{
			mIn = new DataInputStream(mSocket.getInputStream());
			mRecvBuf = new byte[16384];
			mRecvCount = 0;
			mSemaphore  = new Semaphore(1);
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Copies pending bytes into obuf at offset osize and resets the count. Returns the number
	 * copied, or 0 when empty.
	 */
	public int readBuf(byte[] obuf, int osize)
	{
		int readSize = 0;
		
		if (mRecvCount == 0)
			return 0;
		
		// The count is captured under the lock, so copied and counted bytes always match.
		
		try
		{
			mSemaphore.acquire();
			readSize = mRecvCount;
			System.arraycopy(mRecvBuf, 0, obuf, osize, readSize);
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

	public void run()
	{
		byte[] recvBuf = new byte[16384];
		bLoop = true;
		try
		{
			while (bLoop)
			{
				// Reads at most the space still free in the shared buffer, so the append cannot
				// run past its end. When the buffer is full the length asked for is 0, read
				// returns 0 at once, and the loop sleeps and retries.
				int size = mIn.read(recvBuf, 0, mRecvBuf.length - mRecvCount);
				
				// End of stream ends the loop.
				if (size < 0)
					break;
				
				if (size > 0)
				{
					mSemaphore.acquire();
					System.arraycopy(recvBuf, 0, mRecvBuf, mRecvCount, size);
					mRecvCount += size;
					mSemaphore.release();
				}
				
                Thread.sleep(50);
			}
		}
		catch (Exception e)
		{
			ResetBuf(recvBuf);
		}
	}

	private void ResetBuf(byte[] buf)
	{
		for (int i = 0; i < buf.length; i++)
			buf[i] = 0;
	}
}
