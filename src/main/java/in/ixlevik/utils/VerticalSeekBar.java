package in.ixlevik.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and touched top to bottom, used as the scroll bar beside the lists.
 * Progress 0 is at the top, so a progress value is a list row index. The plain SeekBar works in a
 * swapped coordinate space (its width is this view's height), and the canvas is turned to match.
 *
 * A touch reports the new progress to the listener with fromUser true. setMaximum and
 * setProgressAndThumb are for code that follows the list and do not call the listener, so
 * scrolling the list never scrolls it again.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    /**
     * Sets the highest progress, normally the last row index. The framework raises a value below
     * the minimum (such as -1 for an empty list) to 0 and lowers the progress to fit.
     */
    public void setMaximum(int max) {
        super.setOnSeekBarChangeListener(null);
        try {
            setMax(max);
        } finally {
            super.setOnSeekBarChangeListener(mListener);
        }
        placeThumb();
    }

    /**
     * Moves the thumb to the given progress without calling the listener. Values outside
     * 0..max are clamped by the framework (-1 when no row is visible becomes 0).
     */
    public void setProgressAndThumb(int progress) {
        super.setOnSeekBarChangeListener(null);
        try {
            setProgress(progress);
        } finally {
            super.setOnSeekBarChangeListener(mListener);
        }
        placeThumb();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The SeekBar draws from left to right across a width equal to this view's height.
        // Turning 90 degrees clockwise and shifting by the width maps its left end to the top.
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * Maps the touch height to a progress along the track and reports it once, with fromUser
     * true, when it differs from the current progress. The track's end padding is the view's
     * left and right padding, as in the unrotated SeekBar.
     */
    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        float scale = available > 0 ? (event.getY() - getPaddingLeft()) / available : 0f;
        scale = Math.max(0f, Math.min(1f, scale));
        int oldProgress = getProgress();
        setProgressAndThumb(Math.round(scale * getMax()));
        if (mListener != null && getProgress() != oldProgress) {
            mListener.onProgressChanged(this, getProgress(), true);
        }
    }

    /**
     * SeekBar places the thumb against getWidth(), which is the short side here. Running the
     * size change again with the sides swapped puts it back along the long side.
     */
    private void placeThumb() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
