/*
 * Base activity that turns raw touches into swipes, pinch-zoom scales, long presses and delayed
 * single taps, leaving hooks such as onSwipe, handlePinchZoom, doSingleTap and getTouchZoneBounds
 * for subclasses to override. onTouch feeds the scale detector first, sends down and up events to
 * onDown and onUp, then passes the event to the GestureDetector unless a pinch is in progress.
 * latentScale and currentScale carry the zoom level across pinches, and lastscaleend blocks flings
 * and taps for 50 ms after a pinch ends. onCreate must run before any touch, because it builds the
 * detectors and the scaled thresholds.
 */
package dorladex.goldencat.ui.viewer;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import dorladex.goldencat.ReaderActivityWithActionBar;

public class GestureListenerActivity extends ReaderActivityWithActionBar implements
								GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {




	/**
	 * Direction codes passed to onSwipe. LEFT means the finger moved right to left, and TOP means
	 * it moved upward.
	 */
	public static final int RIGHT = -1;
	public static final int LEFT = 1; 
	public static final int TOP = 2;
	public static final int BOTTOM = -2;

	private static final int SWIPE_MIN_DISTANCE = 125;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 500;
	private static final int FAST_SWIPE_THRESHOLD_VELOCITY = 2000;
	private static final long MIN_NEXT_GESTURE_DELAY_AFTER_SCALE = 50;

	protected GestureDetector gestureDetector;

	protected ScaleGestureDetector mScaleDetector;


	/**
	 * Thresholds in pixels, scaled in onCreate. At 320 dpi the minimum distance of 125 becomes 250
	 * px and the velocity of 500 becomes 1000.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	private int REL_FAST_SWIPE_THRESHOLD_VELOCITY;


	SingleTapTask singleTapTask = new SingleTapTask();

	/**
	 * Set by onLongPress and cleared by onUp.
	 */
	protected boolean isPressed = false;

	private Handler singleTapHandler = null;

	class SingleTapTask implements Runnable
	{
		public MotionEvent mEvent;

		public void run()
		{
			doSingleTap(mEvent);
		}
	}

	/**
	 * Zoom level kept between pinches. currentScale is the live value during a pinch.
	 */
	protected float latentScale = 1.0f;

	protected float currentScale = 1.0f;

	protected long lastscaleend=0;


	private class ScaleListener 
		extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			currentScale = latentScale;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: starting from 2.0, a factor of 1.5 gives 3.0, while a factor of 3 gives
			// 6.0, which is clamped to 4.0.
			currentScale *= detector.getScaleFactor();
			// Don't let the object get too small or too large.
			currentScale = Math.max(1.0f, Math.min(currentScale, 4.0f));
			handlePinchZoom(currentScale);
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			latentScale = currentScale;
			lastscaleend = System.currentTimeMillis();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setOnDoubleTapListener(this);
		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener() );
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Scale the swipe thresholds from mdpi (160 dpi) to the device density
		REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
		REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);
		REL_FAST_SWIPE_THRESHOLD_VELOCITY = (int)(FAST_SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f); 
	}

	public boolean onTouch(View v, MotionEvent event) {

		// The scale detector sees each event first, so performingPinchZoom reflects this event
		// when it is checked below.
		mScaleDetector.onTouchEvent(event);

		// Any new touch calls removeMessages(0) on the handler made by the last onSingleTapUp and
		// then forgets that handler.
		if (singleTapHandler != null)
		{
			singleTapHandler.removeMessages(0);
			singleTapHandler = null;
		}
		boolean eatevent=false;

		int action = event.getAction();

		switch ( action )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					eatevent = onUp(event);
				}
				else
				{
					eatevent = onDown(event);
				}
				break;
			default:
				break;
		}

		// While pinch-zooming, events not consumed above are not passed to the gesture detector
		if (!eatevent && performingPinchZoom())
		{
			return false;
		}
		return gestureDetector.onTouchEvent(event);
	}

	public boolean handlePinchZoom(float scale)
	{

		return false;
	}

	public boolean performingPinchZoom()
	{ return mScaleDetector.isInProgress();
	}

	public void resetLatentScale()
	{ latentScale = 1.0f;
		currentScale = 1.0f;
	}

	public void setLatentScale(float inScale)
	{
		latentScale = inScale;
		currentScale = inScale;
	}

	/**
	 * Example: if the pinch ended at 1000 ms and it is now 1030 ms, 30 < 50, so the event counts
	 * as left over.
	 */
	public boolean isEventLeftoverFromScale()
	{
		return System.currentTimeMillis() - lastscaleend < MIN_NEXT_GESTURE_DELAY_AFTER_SCALE;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onUp(MotionEvent e) {
		isPressed = false;
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean isFastSwipe=false;
		// Horizontal checks come first, so a diagonal fling that passes both tests is reported as
		// LEFT or RIGHT. Vertical swipes use the off-path value as their minimum distance.
		if(!performingPinchZoom() && e1!=null && e2!=null && isInTouchZone(e1) && ! isEventLeftoverFromScale())
		{


			if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				// A swipe counts as fast at 2000 scaled units or more, which is 4000 px/s at 320
				// dpi.
				isFastSwipe = Math.abs(velocityX) >= REL_FAST_SWIPE_THRESHOLD_VELOCITY;
				return onSwipe(LEFT, isFastSwipe);
			} else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
				isFastSwipe = Math.abs(velocityX) >= REL_FAST_SWIPE_THRESHOLD_VELOCITY;
				return onSwipe(RIGHT, isFastSwipe);
			} else if (e1.getY() - e2.getY() > REL_SWIPE_MAX_OFF_PATH && Math.abs(velocityY) > REL_SWIPE_THRESHOLD_VELOCITY) {
				isFastSwipe = Math.abs(velocityY) >= REL_FAST_SWIPE_THRESHOLD_VELOCITY;
				return onSwipe(TOP, isFastSwipe);
			} else if (e2.getY() - e1.getY() > REL_SWIPE_MAX_OFF_PATH && Math.abs(velocityY) > REL_SWIPE_THRESHOLD_VELOCITY) {
				isFastSwipe =  Math.abs(velocityY) >= REL_FAST_SWIPE_THRESHOLD_VELOCITY;
				return onSwipe(BOTTOM, isFastSwipe);
			}
		}
		return false;
	}

	public boolean onSwipe(int direction, boolean isatfastspeed)
	{
		return false;
	}

	public void onLongPress(MotionEvent e) {
		isPressed = true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// The tap is run 200 ms later on a new Handler, so a following touch can reach the
		// removeMessages call in onTouch first.
		if (!isEventLeftoverFromScale())
		{
			// a copy, since the system recycles e once it is dispatched
			singleTapTask.mEvent = MotionEvent.obtain(e);
			singleTapHandler = new Handler();
			singleTapHandler.postDelayed(singleTapTask, 200);
		}
		return false;
	}

	public boolean doSingleTap(MotionEvent e)
	{ return false; }

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	protected Point getTouchZoneBounds()
	{ return null;
	}

	/**
	 * The Point is read as a vertical range with inclusive bounds: x is the top and y is the
	 * bottom. With (100, 900), a touch at y = 50 is outside the zone.
	 */
	protected boolean isInTouchZone(MotionEvent e)
	{
		Point pt = getTouchZoneBounds();
		int eventY = (int) e.getY();
		return (eventY >= pt.x &&  eventY <= pt.y);
	}

}
