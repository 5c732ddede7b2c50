package kr.co.evvera.smartonepass_project3_theh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pinch-zoom (1x to 4x) and pan of its child. The child is drawn through a matrix and touches are
 * mapped back through its inverse, so taps on the child's views (the floor markers) still hit. A
 * drag past the touch slop, or a second finger, pans instead and cancels the child's touch.
 */
public class ZoomView extends FrameLayout {
	private final Matrix matrix = new Matrix(), inverse = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;
	private float scale = 1f, panX, panY, lastX, lastY;
	private boolean dragging;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				// keeps the point under the fingers in place
				panX = detector.getFocusX() - (detector.getFocusX() - panX) * next / scale;
				panY = detector.getFocusY() - (detector.getFocusY() - panY) * next / scale;
				scale = next;
				applyMatrix();
				return true;
			}
		});
	}

	private void applyMatrix() {
		panX = Math.min(0, Math.max(getWidth() * (1 - scale), panX));
		panY = Math.min(0, Math.max(getHeight() * (1 - scale), panY));
		matrix.setScale(scale, scale);
		matrix.postTranslate(panX, panY);
		matrix.invert(inverse);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			dragging = false;
		else if (action == MotionEvent.ACTION_MOVE && !dragging && (event.getPointerCount() > 1
				|| Math.hypot(event.getX() - lastX, event.getY() - lastY) > touchSlop)) {
			dragging = true;
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			panX += event.getX() - lastX;
			panY += event.getY() - lastY;
			applyMatrix();
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			lastX = event.getX();
			lastY = event.getY();
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(rest);
			lastY = event.getY(rest);
		}
		if (dragging)
			return true;
		MotionEvent mapped = MotionEvent.obtain(event);
		mapped.transform(inverse);
		boolean handled = super.dispatchTouchEvent(mapped);
		mapped.recycle();
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
