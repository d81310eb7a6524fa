/*
 * Draws one bitmap at a centre point, scale and rotation inside a view that fills its container,
 * and lets touches move, resize, rotate or delete it. updateMatrix turns the centre, scale and
 * angle into the drawing matrix and the four mapped corners, which both onDraw and the hit tests
 * read. In edit state the frame is drawn, with handles at the top-left and bottom-right corners. A
 * down on the top-left handle reports onDelete, a down on the bottom-right handle starts scaling
 * and rotating, and a down on the picture starts a move. A down anywhere else returns false, so
 * the container can offer the touch to the views beneath.
 */
package com.velmenex.mantou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可移动、缩放、旋转和删除的贴图（签名）。控件铺满容器，图片按自己的位置、比例和角度画出。
 * 编辑状态下画出边框、左上角的删除按钮和右下角的缩放/旋转按钮。
 */
public class StickerView extends View {
	/**
	 * The gesture mode is chosen on ACTION_DOWN and applied on each ACTION_MOVE.
	 */
	private static final int NONE = 0, MOVE = 1, SCALE = 2;

	private Bitmap bitmap;
	private StickerCallback listener;
	private boolean inEdit;
	/** 图片中心、缩放比例和角度（度） */
	private float centerX, centerY, scale = 1f, angle;
	/**
	 * Set after the first size arrives, so later size changes keep the position the user chose.
	 */
	private boolean placed;
	private final Matrix matrix = new Matrix();
	/** 图片四个角：左上、右上、右下、左下 */
	private final float[] corners = new float[8];
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 按钮半径 */
	private final float handleRadius;
	private int mode = NONE;
	private float lastX, lastY;

	public StickerView(Context context) {
		super(context);
		// The handle radius is 15 dp converted to pixels, and the frame stroke is a seventh of
		// that radius.
		handleRadius = 15 * context.getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(handleRadius / 7);
		framePaint.setColor(Color.WHITE);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	public void setOperationListener(StickerCallback listener) {
		this.listener = listener;
	}

	public void setInEdit(boolean inEdit) {
		this.inEdit = inEdit;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次得到尺寸时把图片放在中间
		if (!placed) {
			centerX = w / 2f;
			centerY = h / 2f;
			placed = true;
		}
	}

	/** 依据中心、比例和角度计算矩阵和四个角 */
	private void updateMatrix() {
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		matrix.reset();
		// The order matters: the bitmap is centred on the origin, scaled and rotated about that
		// origin, then moved to the centre point. For a 100×60 bitmap with scale 1, angle 0 and
		// centre (200, 150), the corners come out as (150, 120), (250, 120), (250, 180) and (150,
		// 180).
		matrix.postTranslate(-w / 2, -h / 2);
		matrix.postScale(scale, scale);
		matrix.postRotate(angle);
		matrix.postTranslate(centerX, centerY);
		float[] src = { 0, 0, w, 0, w, h, 0, h };
		matrix.mapPoints(corners, src);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		updateMatrix();
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		if (inEdit) {
			for (int i = 0; i < 8; i += 2) {
				// Joins each corner to the next one, wrapping from the fourth corner back to the
				// first.
				canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
			}
			// 删除按钮：红色圆加叉
			float x = corners[0], y = corners[1], d = handleRadius / 2;
			handlePaint.setColor(Color.RED);
			canvas.drawCircle(x, y, handleRadius, handlePaint);
			canvas.drawLine(x - d, y - d, x + d, y + d, framePaint);
			canvas.drawLine(x - d, y + d, x + d, y - d, framePaint);
			// 缩放/旋转按钮：蓝色圆加圈
			x = corners[4];
			y = corners[5];
			handlePaint.setColor(Color.BLUE);
			canvas.drawCircle(x, y, handleRadius, handlePaint);
			canvas.drawCircle(x, y, d, framePaint);
		}
	}

	private boolean nearCorner(int i, float x, float y) {
		return Math.hypot(x - corners[i], y - corners[i + 1]) <= handleRadius;
	}

	/** 触点是否落在图片上 */
	private boolean onPicture(float x, float y) {
		Matrix inverse = new Matrix();
		// Mapping the touch back into bitmap coordinates makes the test follow the current
		// rotation and scale.
		matrix.invert(inverse);
		float[] p = { x, y };
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Matrix and corners are otherwise updated only in onDraw, so they are refreshed here
			// before the hit tests read them.
			updateMatrix();
			if (inEdit && nearCorner(0, x, y)) {
				mode = NONE;
				if (listener != null) {
					listener.onDelete();
				}
				// The down is consumed with mode NONE, so later moves in the same gesture change
				// nothing.
				return true;
			} else if (inEdit && nearCorner(4, x, y)) {
				mode = SCALE;
			} else if (onPicture(x, y)) {
				mode = MOVE;
				if (!inEdit && listener != null) {
					listener.onSelect(this);
					listener.onBringToFront(this);
					// A sticker that is not in edit reports select and bring-to-front and raises
					// its view. With mode MOVE it can still be dragged in the same gesture.
					bringToFront();
				}
			} else {
				// 不在图片上：交给下面的贴图和预览图
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) {
				centerX += x - lastX;
				centerY += y - lastY;
			} else if (mode == SCALE) {
				// 以中心为轴：按触点到中心的距离变化缩放，按方向变化旋转
				double oldLength = Math.hypot(lastX - centerX, lastY - centerY);
				// Scaling is skipped when the last touch sat exactly on the centre, where the
				// ratio would divide by zero. For example, a finger going from 50 px to 75 px away
				// from the centre multiplies scale by 1.5.
				if (oldLength > 0) {
					scale *= (float) (Math.hypot(x - centerX, y - centerY) / oldLength);
				}
				// Adds the change in the touch's direction around the centre. Moving from straight
				// right of the centre to straight below it adds 90 degrees.
				angle += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(lastY - centerY, lastX - centerX));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
