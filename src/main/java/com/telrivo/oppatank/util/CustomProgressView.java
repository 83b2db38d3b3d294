/*
 * Draws an animated loading screen on a SurfaceView from its own thread: the background image
 * fills the surface and a logo, scaled to the screen width, swings back and forth in the upper
 * quarter. The constructor requests five tutorial bitmaps from the shared resource manager, picks
 * a tip index and builds the draw thread, which runs only once the caller invokes startThread. The
 * flag bContinue is shared between the UI side and the draw loop. threadStop clears it, and
 * surfaceDestroyed clears it, waits for the thread to end and then releases the bitmaps, so
 * drawing stops before the images go away.
 */
package com.telrivo.oppatank.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.melritor.graphic.SzGraphic;
import com.melritor.graphic.SzResourceManager;

public class CustomProgressView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Created in the constructor and started only by startThread; a Thread can be started once, so
	 * a second startThread call throws IllegalThreadStateException.
	 */
	GameThread mThread;
	int m_nLoadMsgType = 0;
	int m_nLoadMsgNum = 0;
	SzGraphic mGraphic;
	SzResourceManager mResource;
	ResourceManager rm;
	/**
	 * Loop condition of the draw thread, written from the UI side (constructor, surfaceCreated,
	 * startThread, threadStop) and read on every pass of run().
	 */
	boolean bContinue = true;

	public CustomProgressView(Context context, int type, int win, SzGraphic graphic, SzResourceManager resource, ResourceManager resourceMgr) {
		super(context);
		mGraphic = graphic;
		mResource = resource;
		rm = resourceMgr;
		m_nLoadMsgType = type;

		// Whatever type was passed in, the code below sees 2, so the tip index is always drawn
		// from m_sLoadMsg2 and the win argument is not used.
		m_nLoadMsgType = 2;
		if (type > 2) m_nLoadMsgType = 2;
		// m_sLoadMsg2 holds 16 strings, two lines per tip, so length / 2 is 8 and the random index
		// falls in 0..7. The field initializers have already run at this point, because Java runs
		// them right after super().
		if (m_nLoadMsgType == 0) m_nLoadMsgNum = (int)(Math.random() * (m_sLoadMsg1.length / 2));
		else if (m_nLoadMsgType == 1) m_nLoadMsgNum = win;
		else if (m_nLoadMsgType == 2) m_nLoadMsgNum = (int)(Math.random() * (m_sLoadMsg2.length / 2));

		// Registering this view as the holder's callback is what lets surfaceDestroyed stop the
		// thread when the surface goes away.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		bContinue = true;

		// The returned bitmaps are discarded here; the calls only request the five images before
		// drawing starts. surfaceDestroyed releases the same five names.
		mResource.GetBitmap("tutorial/pogirl.png");
		mResource.GetBitmap("tutorial/load.png");
		mResource.GetBitmap("tutorial/loading3.png");
		mResource.GetBitmap("tutorial/loading_bg.png");
		mResource.GetBitmap("tutorial/logo_oppa.png");
		// The thread gets the holder only and reads the view's fields directly, so mGraphic and
		// mResource must already be set at this point.
		mThread = new GameThread(context, holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		bContinue = true;
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// This ends the draw loop after its current pass; the thread is joined before the
		// releases below.
		threadStop();
		// join is retried until it returns without interruption, so the bitmaps below are released
		// only after run() can no longer draw with them.
		boolean retry = true;
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		Log.d("portriss_k","-");
		Log.d("portriss_k", "CUSTOM VIEW - SURFACE DESTROYED");
		Log.d("portriss_k", "-");
		mResource.ReleaseBitmap("tutorial/loading3.png");
		mResource.ReleaseBitmap("tutorial/load.png");
		mResource.ReleaseBitmap("tutorial/pogirl.png");
		mResource.ReleaseBitmap("tutorial/loading_bg.png");
		mResource.ReleaseBitmap("tutorial/logo_oppa.png");
	}

	public void startThread() {
		bContinue = true;
		mThread.start();
	}

	public void threadStop() {
		bContinue = false;
	}
	/**
	 * Measures the display once and then repaints at a fixed interval until bContinue turns false.
	 */
	class GameThread extends Thread {
		SurfaceHolder mHolder;
		Bitmap image;
		Bitmap box;
		int m_nWidth = 0;
		int m_nHeight = 0;

		@SuppressLint("NewApi")
		public GameThread(Context context, SurfaceHolder holder) {
			mHolder = holder;
			Display display = ((WindowManager)context.getSystemService( android.content.Context.WINDOW_SERVICE )).getDefaultDisplay();

			// Older API levels take the size from the deprecated getWidth/getHeight calls; newer
			// ones fill a Point through getSize.
			if (Build.VERSION.SDK_INT < 14) {
				m_nWidth = display.getWidth();
				m_nHeight = display.getHeight();
			} else {
				Point m_pSize = new Point();
				display.getSize(m_pSize);
				m_nWidth = m_pSize.x;
				m_nHeight	= m_pSize.y;
			}
		}

		@Override
		public void run() {
			Canvas canvas;
			Paint mPaint = new Paint();
			mPaint.setColor(Color.BLACK);
			// Swing state: iAngle moves 2 degrees per frame and iAngleFlip gives the direction.
			int iAngle = 0, iAngleFlip = 1, AngleMax = 15;

			while (bContinue) {
				canvas = null;
				try {
					synchronized (mHolder) {
						// lockCanvas can return null while the surface is not ready; that frame is
						// then skipped but the loop still sleeps.
						canvas = mHolder.lockCanvas(null);
						if (mPaint != null && canvas != null) {
							mGraphic.DrawImageFull(canvas, mResource.GetBitmap("tutorial/loading_bg.png"));

							// Scale in percent of the 800 px layout: a 1080 px wide screen gives 135,
							// and 480 gives 60.
							int zoom = m_nWidth * 100 / 800;

							Bitmap bmp = mResource.GetBitmap("tutorial/logo_oppa.png");
							int bmp_Width = bmp.getWidth();
							int bmp_Height = bmp.getHeight();

							// Centres the scaled logo horizontally at a quarter of the height,
							// e.g. width 1080, logo 400, zoom 135 gives posX 270.
							int posX = (m_nWidth / 2) - ((bmp_Width * zoom / 100)/2);
							int posY = (m_nHeight / 4) - ((bmp_Height * zoom / 100)/2);

							// swing the logo back and forth between -AngleMax and AngleMax
							if(iAngle > AngleMax || iAngle < -AngleMax )
								iAngleFlip *= -1;
							iAngle += iAngleFlip * 2;

							// Negative angles are wrapped into 0..359 before drawing, e.g. -6 is
							// passed as 354.
							mGraphic.DrawImageAll(canvas, bmp ,
									posX, posY, 255, zoom, 0,
									(iAngle < 0) ? iAngle + 360 : iAngle
							);
						}
					}
					// The frame is paced at roughly 50 per second. This sleep runs before the
					// finally block, so the canvas is posted only after the pause.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// The canvas is posted in finally so it is unlocked even when the loop exits
					// through an exception.
					if (mHolder != null && canvas != null)
						mHolder.unlockCanvasAndPost(canvas);
				}
			}
			// Runs once bContinue is false. These three names are also released again in
			// surfaceDestroyed.
			mResource.ReleaseBitmap("tutorial/loading3.png");
			mResource.ReleaseBitmap("tutorial/load.png");
			mResource.ReleaseBitmap("tutorial/pogirl.png");
			Log.d("portriss_k","-");
			Log.d("portriss_k", "CUSTOM VIEW - OVER");
			Log.d("portriss_k","-");
		}

		public int GetWidthStart() { return 0; }
		public int GetHeightStart() { return 0; }
	}

	/**
	 * Each row is one tip split into two display lines.
	 */
	String[][] m_sLoadMsg1 = {
			{"Mẹo: Tối đa có thể mang 9", "vật phẩm cùng loại."},
			{"Mẹo: Tăng 50% lực", "công kích."},
			{"Mẹo: Tăng 2 lượt", "công kích."},
			{"Mẹo: Hồi 30% máu nhưng", "bị mất lượt."},
			{"Mẹo: Phòng ngự 1 lần", "công kích của đối phương."},
			{"Mẹo: Lập tức đủ", "điểm Nộ."},
			{"Mẹo: Bắn 2 lần liên tiếp", "và lực công kích tăng 50%"},
			{"Mẹo: Hồi 30% Máu nhưng", "không mất lượt."},
			{"Mẹo: Dịch chuyển tới", "khắp bản đồ."},
			{"Mẹo: Tank Uranus", "mạnh nhất."},
			{"Mẹo: Hắc Long giúp", "tăng Nộ."},
			{"Mẹo: Ác quỷ giúp", "tăng Nộ."},
			{"Mẹo: Lolita giúp", "tăng công kích."},
			{"Mẹo: Nhân sư giúp", "tăng công kích."},
			{"Mẹo: Gấu Knut giúp", "tăng công kích."},
			{"Mẹo: Tiểu miêu giúp", "tăng công kích."},
			{"Mẹo: Thiên sứ giúp", "hồi máu."},
			{"Mẹo: Nhân mã giúp", "hồi máu."},
			{"Mẹo: Tinh linh giúp", "hồi máu."},
			{"Mẹo: Cá Nóc giúp", "hồi máu."},
			{"Mẹo: Sử dụng Pet tăng công", "kích và vàng nhận được."},
	};

	/**
	 * Image paths for tips; the first and last entries are empty strings.
	 */
	String[] m_sLoadImg1 = {
			"",
			"readymenu/item0_0.png",
			"readymenu/item1_0.png",
			"readymenu/item2_0.png",
			"readymenu/item3_0.png",
			"readymenu/item4_0.png",
			"readymenu/item5_0.png",
			"readymenu/item6_0.png",
			"readymenu/item7_0.png",
			"readymenu/item8_0.png",
			"tankpet/petnew/2.png",
			"tankpet/petnew/3.png",
			"tankpet/petnew/4.png",
			"tankpet/petnew/5.png",
			"tankpet/petnew/6.png",
			"tankpet/petnew/7.png",
			"tankpet/petnew/8.png",
			"tankpet/petnew/9.png",
			"tankpet/petnew/10.png",
			"tankpet/petnew/11.png",
			"",};

	/**
	 * Flat array in which consecutive strings form one two-line tip; the first two pairs are
	 * identical.
	 */
	String[] m_sLoadMsg2 = {
			"Mẹo: Chiến thắng nhận", "được x2 phần thưởng.",
			"Mẹo: Chiến thắng nhận", "được x2 phần thưởng.",
			"Mẹo: Giảm thiểu", "công kích.",
			"Mẹo: Tăng công kích và", "vàng nhận được.",
			"Mẹo: Công kích tăng phụ", "thuộc vào cấp độ Tank.",
			"Mẹo: Di chuyển bản đồ", "tùy thuộc vào lực bắn.",
			"Mẹo: Có thể đào bản đồ", "để đối thủ rớt xuống.",
			"Mẹo: Mời bạn bè có thể", "nhận được thể lực.",
	};

}
