package com.vallenix.smartcam.utils.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay drawn above the camera preview of the QR scanner: the area outside a centred square
 * frame is dimmed, the frame has corner marks and a moving scan line. After a successful decode
 * the decoded frame's thumbnail is shown inside the frame until drawViewfinder() is called again.
 */
public class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 40L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xB0000000;
	private static final int FRAME_COLOR = 0xFF1FA3FF;
	private static final int LASER_COLOR = 0xFF1FA3FF;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private final float density;
	private Bitmap resultBitmap;
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Clears a result picture and starts the scan-line animation again.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		laserTop = -1;
		invalidate();
	}

	/**
	 * Shows the picture of the decoded frame inside the frame and stops the animation.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/**
	 * A centred square of 5/8 of the shorter side, at least 200dp where the view allows it.
	 */
	private Rect getFramingRect() {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 5 / 8;
		int min = (int) (200 * density);
		if (side < min) {
			side = Math.min(min, Math.min(width, height));
		}
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		Rect r = getFramingRect();

		// dimmed area around the frame
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		canvas.drawRect(0, 0, width, r.top, paint);
		canvas.drawRect(0, r.top, r.left, r.bottom, paint);
		canvas.drawRect(r.right, r.top, width, r.bottom, paint);
		canvas.drawRect(0, r.bottom, width, height, paint);

		// corner marks
		int len = (int) (20 * density);
		int thick = Math.max(2, (int) (4 * density));
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(r.left, r.top, r.left + len, r.top + thick, paint);
		canvas.drawRect(r.left, r.top, r.left + thick, r.top + len, paint);
		canvas.drawRect(r.right - len, r.top, r.right, r.top + thick, paint);
		canvas.drawRect(r.right - thick, r.top, r.right, r.top + len, paint);
		canvas.drawRect(r.left, r.bottom - thick, r.left + len, r.bottom, paint);
		canvas.drawRect(r.left, r.bottom - len, r.left + thick, r.bottom, paint);
		canvas.drawRect(r.right - len, r.bottom - thick, r.right, r.bottom, paint);
		canvas.drawRect(r.right - thick, r.bottom - len, r.right, r.bottom, paint);

		if (resultBitmap != null) {
			paint.setAlpha(0xA0);
			canvas.drawBitmap(resultBitmap, null, r, paint);
			paint.setAlpha(0xFF);
			return;
		}

		// scan line moving from the top of the frame to its bottom
		if (laserTop < r.top || laserTop > r.bottom - thick) {
			laserTop = r.top;
		} else {
			laserTop += (int) (LASER_STEP * density / 2);
		}
		paint.setColor(LASER_COLOR);
		canvas.drawRect(r.left + thick, laserTop, r.right - thick, laserTop + Math.max(1, thick / 2), paint);
		postInvalidateDelayed(ANIMATION_DELAY, r.left, r.top, r.right, r.bottom);
	}
}
