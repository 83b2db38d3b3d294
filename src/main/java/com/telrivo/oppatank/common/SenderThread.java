/*
 * Thread-based socket writer. writeBuf appends bytes to a 16 KB buffer under a one-permit
 * semaphore, and every 250 ms run writes whatever is pending and resets the count. The semaphore
 * exists from construction, but the stream and buffer exist only if getOutputStream succeeds. An
 * IOException drops the pending bytes, and the loop goes on until stopThread clears bLoop.
 */
package com.telrivo.oppatank.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Semaphore;

public class SenderThread extends Thread
{
	Socket mSocket;
	DataOutputStream mOut;
	Semaphore mSemaphore;
	byte[] mSendBuf;
	int mSendCount;
	boolean bLoop;
	
	SenderThread(Socket socket)
	{
		mSocket = socket;
		mSemaphore  	= new Semaphore(1);
		try
		{
			mOut = new DataOutputStream(mSocket.getOutputStream());
			mSendBuf = new byte[16384];
			mSendCount = 0;
		}
		catch (IOException e) {}
	}
	
	public void writeBuf(byte[] buf, int size)
	{
		try
		{
			mSemaphore.acquire();
			// No room check: appending past 16384 bytes makes arraycopy throw, and that exception
			// reaches the caller.
			System.arraycopy(buf, 0, mSendBuf, mSendCount, size);
			mSendCount += size;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			mSemaphore.release();
		}
	}
		
	public void stopThread()
	{
		bLoop = false;
	}	
	
	public void run()
	{
		bLoop = true;
		while (bLoop)
		{
			try
			{
				mSemaphore.acquire();
				// The lock stays held through the write, so writeBuf waits until the count is
				// reset.
				if (mSendCount > 0)
				{
					mOut.write(mSendBuf, 0, mSendCount);
					mSendCount = 0;
				}
				mSemaphore.release();
				sleep(250);				
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				mSemaphore.release();
			}
			catch (IOException e)
			{
				mSendCount = 0;
				mSemaphore.release();
			}
		}
	}	
	
	public void ResetBuf(byte[] buf)
	{
		for (int i = 0; i < buf.length; i++)
			buf[i] = 0;
	}
}
