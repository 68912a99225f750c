/*
 * A horizontal two-thumb range picker drawn directly on a canvas. It holds the selection as two
 * fractions between 0 and 1 (normalizedMinValue never above normalizedMaxValue) and converts them
 * to and from the absolute bounds, which can be of any supported Number type. Touch events choose
 * a thumb, turn the finger's x position into a fraction through screenToNormalized and pass it to
 * the clamped setters. The result goes to OnRangeSeekBarChangeListener on release, and also during
 * a drag if notifyWhileDragging is set. onDraw recomputes barLeft, which normalizedToScreen and
 * screenToNormalized both read, so touch mapping follows the most recent draw. Only the two
 * fractions are kept when instance state is saved.
 */
package filter.makerpicapp.com.imagefilterapp.dialog.rangerbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import com.thienbinh.photoeffects.effectfire.R;

import java.math.BigDecimal;

import unnamed.DimensionUtils;

public class RangeSeekBar<T extends Number> extends ImageView {

    private static final int INITIAL_PADDING_IN_DP = 8;
    public static final Integer DEFAULT_MINIMUM = 0;
    public static final Integer DEFAULT_MAXIMUM = 100;
    private static final int HEIGHT_IN_DP = 30;
    /**
     * Marks "no pointer being tracked"; onTouchEvent overwrites it with a real pointer id on
     * ACTION_DOWN.
     */
    private static final int INVALID_POINTER_ID = 255;
    public static final int HIGHLIGHT_COLOR = Color.argb(0xff, 51, 181, 229);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These bitmaps and the sizes derived from them are set in field initializers, which run after
     * the ImageView constructor and before init, so getResources() already works and init can use
     * halfThumbHeight.
     */
    public final Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb);

    public final Bitmap thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb);

    public final Bitmap thumbDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb);

    public final float thumbWidth = thumbBitmap.getWidth();
    public final float halfThumbWidth = 0.5f * thumbWidth;

    /**
     * Half the thumb height centres the bar line on the thumbs, both in init and in onDraw's label
     * position.
     */
    public final float halfThumbHeight = 0.5f * thumbBitmap.getHeight();
    public float padding;
    /**
     * Distance in pixels from each view edge to the ends of the track. It stays 0 until the first
     * onDraw assigns padding plus label width plus half a thumb.
     */
    public float barLeft;
    public int thumbTop;
    public int textSize;
    public OnRangeSeekBarChangeListener<T> listener;
    public T absoluteMinValue, absoluteMaxValue;
    public NumberType valueType;
    public double absoluteMinValuePrim, absoluteMaxValuePrim;
    public double normalizedMinValue = 0d;
    public double normalizedMaxValue = 1d;
    public Thumb pressedThumb = null;
    public boolean notifyWhileDragging = false;

    public float lastTouchX;
    public int activePointerId = INVALID_POINTER_ID;

    public int touchSlop;

    public boolean isDragging;

    public boolean singleThumb;

    /**
     * Every constructor ends in init. With no attributes the range defaults to 0..100 as Integer.
     */
    public RangeSeekBar(final Context context) {
        super(context);
        init(context, null);
    }

    public RangeSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RangeSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void setNormalizedMaxValue(final double value) {
        // The new maximum is first raised to the current minimum so the thumbs cannot cross, then
        // clamped to [0,1]. For example, with min 0.4, a request of 0.2 stores 0.4 and a request
        // of 1.3 stores 1.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    private void setNormalizedMinValue(final double value) {
        // Mirror of the max setter: the value is lowered to the current maximum, then clamped to
        // [0,1].
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    public final double normalizeValue(final T value) {
        // A zero-width range would divide by zero, so every value maps to 0.
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            return 0;
        }
        // For example, bounds 0..100 and value 25 give 0.25. Values outside the bounds produce
        // fractions outside [0,1], which the setters clamp later.
        return ((value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim));
    }

    public final float normalizedToScreen(final double normalizedCoord) {
        // Linear map onto the track between barLeft and width minus barLeft. With width 500 and
        // barLeft 50, a fraction of 0.5 maps to 50 + 0.5·400 = 250.
        return (float) (barLeft + normalizedCoord * (getWidth() - 2 * barLeft));
    }

    public final double screenToNormalized(final float screenCoord) {
        final int width = getWidth();
        // When the view is no wider than the two margins, the track has no length and every x maps
        // to 0.
        if (width <= barLeft * 2) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            final double result = (screenCoord - barLeft) / (width - 2 * barLeft);
            // The inverse of normalizedToScreen, clamped. With width 500 and barLeft 50, x = 150
            // gives (150−50)/400 = 0.25, and x = 20 gives 0.
            return Math.min(1d, Math.max(0d, result));
        }
    }

    public final Thumb thumbAt(final float touchX) {
        final boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
        final boolean maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);

        // When both thumbs lie under the finger, a touch in the right half of the view picks MIN
        // and one in the left half picks MAX. Stacked thumbs near the right end can then be pulled
        // apart leftwards, and near the left end rightwards.
        if (minThumbPressed && maxThumbPressed) {
            if ((touchX / getWidth()) > 0.5f) {
                return Thumb.MIN;
            } else {
                return Thumb.MAX;
            }
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        // Null means the touch missed both thumbs; onTouchEvent then passes the event to
        // ImageView.
        return null;
    }

    public final boolean isInThumbRange(final float touchX, final double normalizedThumbValue) {
        // A touch counts as on a thumb when it is within half the thumb width of the thumb's
        // centre. This tests x only.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= halfThumbWidth;
    }

    public final T readValue(final TypedArray a, final int styleable, final int def) {
        // The attribute's stored type decides T. It is Float for a float attribute and Integer
        // otherwise, including when the attribute is absent. The casts are unchecked, so T must
        // match this choice.
        final TypedValue v = a.peekValue(styleable);
        if (v == null) {
            return (T) Integer.valueOf(def);
        } else {
            if (v.type == TypedValue.TYPE_FLOAT) {
                return (T) Float.valueOf(a.getFloat(styleable, def));
            } else {
                return (T) Integer.valueOf(a.getInteger(styleable, def));
            }
        }
    }

    public final void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    public final void drawThumb(final float screenCoord, final boolean pressed, final Canvas canvas,
                             final boolean areSelected) {
        final Bitmap buttonToDraw;
        // The disabled bitmap wins over the pressed one. It is used while the selection equals the
        // full range.
        if (areSelected) {
            buttonToDraw = thumbDisabledBitmap;
        } else if (pressed) {
            buttonToDraw = thumbPressedBitmap;
        } else {
            buttonToDraw = thumbBitmap;
        }
        // Bitmaps are drawn from their top-left corner, so shifting by half the width centres the
        // thumb on screenCoord.
        canvas.drawBitmap(buttonToDraw, screenCoord - halfThumbWidth, thumbTop, paint);
    }

    public final void init(final Context context, final AttributeSet attrs) {


        // Either path leaves absoluteMin/Max set before updateRangeValues caches their double
        // values and number type.
        if (attrs == null) {
            setDefaultValues();
        } else {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
            final T minValue = readValue(a, R.styleable.RangeSeekBar_absoluteMinValue, DEFAULT_MINIMUM);
            final T maxValue = readValue(a, R.styleable.RangeSeekBar_absoluteMaxValue, DEFAULT_MAXIMUM);
            singleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
            setRangeValues(minValue, maxValue);
            a.recycle();
        }
        updateRangeValues();
        padding = DimensionUtils.dpToPx(context, INITIAL_PADDING_IN_DP);
        textSize = DimensionUtils.dpToPx(context, 14);
        bottomPadding = DimensionUtils.dpToPx(context, 8);
        // Stacks vertically from the top: text height, 8dp, then bottomPadding, so the thumbs sit
        // below the label text line.
        thumbTop = textSize + DimensionUtils.dpToPx(context, 8) + bottomPadding;

        float barHeight = DimensionUtils.dpToPx(context, 1);
        float halfBarHeight = barHeight / 2;

        // Only the vertical extent fixed here lasts; onDraw rewrites left and right on every
        // frame.
        barRect = new RectF(barLeft, thumbTop + halfThumbHeight - halfBarHeight,
                getWidth() - barLeft, thumbTop + halfThumbHeight + halfBarHeight);

        setFocusable(true);
        setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            // Movement smaller than touchSlop before a drag starts is not treated as dragging in
            // ACTION_MOVE.
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
    }
    /**
     * Shared rectangle reused for both the background line and the highlighted part of the line,
     * to avoid allocating during drawing.
     */
    public RectF barRect;
    public int bottomPadding;
    public final void onSecondaryPointerUp(final MotionEvent ev) {
        // The index of the pointer going up is packed into the action bits, so the mask and shift
        // extract it.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        // When the tracked finger lifts, tracking moves to the other of the first two pointers, so
        // with three or more fingers down it always picks index 0 or 1.
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    public void onStartTouch() {
        isDragging = true;
    }

    public void onStopTouch() {
        isDragging = false;
    }

    public final void onMove(final MotionEvent event) {

        // The position of the tracked pointer is read, not of pointer 0, so multi-touch does not
        // jump the thumb to another finger.
        final float x = event.getX(event.findPointerIndex(activePointerId));

        // Only move the pressed thumb.
        if (Thumb.MIN.equals(pressedThumb) && !singleThumb) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }

    }

    public final void setDefaultValues() {
        absoluteMinValue = (T) DEFAULT_MINIMUM;
        absoluteMaxValue = (T) DEFAULT_MAXIMUM;
        updateRangeValues();
    }

    /**
     * Caches the bounds as doubles for the arithmetic. The min value's class decides valueType,
     * which normalizedToValue uses to box results back into T.
     */
    public final void updateRangeValues() {
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        valueType = NumberType.typeOf(absoluteMinValue);
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public final T normalizedToValue(final double normalized) {
        // Example: bounds 0..100 as Integer, fraction 0.333333. That gives v = 33.3333, which
        // rounds to 33.33 and then converts to Integer 33. Rounding happens before the type
        // conversion truncates.
        final double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        // rounded to two decimal places
        return (T) valueType.convert(Math.round(v * 100) / 100d);
    }
    @Override
    public synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        // The wider of the two labels sets the left and right margins, so the track starts and
        // ends clear of both labels.
        float widthText1 = paint.measureText("Min");
        float widthText2 = paint.measureText("Max");
        float maxWidth = Math.max(widthText1, widthText2);

        // Roughly centres the text on the thumb's vertical middle; textSize/3 is integer division
        // and approximates the baseline offset.
        float textYPos = thumbTop + halfThumbHeight + textSize / 3;
        canvas.drawText("Min", 0, textYPos, paint);
        float textXPos2 = getWidth() - maxWidth;
        canvas.drawText("Max", textXPos2, textYPos, paint);

        // draw seek bar background line
        final float rectLeft = barLeft = padding + maxWidth + halfThumbWidth;

        barRect.left = rectLeft;
        barRect.right = getWidth() - barLeft;

        // Drawn with the gray still set on paint for the labels.
        canvas.drawRect(barRect, paint);
        // equals compares the boxed values, which works because getSelected* returns the same
        // number type as the stored bounds.
        boolean selectedValuesAreDefault = (getSelectedMinValue().equals(getAbsoluteMinValue())
                && getSelectedMaxValue().equals(getAbsoluteMaxValue()));

        int colorToUseForButtonsAndHighlightedLine =
                selectedValuesAreDefault ?
                        Color.GRAY
                        : HIGHLIGHT_COLOR;

        // The highlighted part reuses barRect and only spans between the two thumbs.
        barRect.left = normalizedToScreen(normalizedMinValue);
        barRect.right = normalizedToScreen(normalizedMaxValue);

        paint.setColor(colorToUseForButtonsAndHighlightedLine);
        canvas.drawRect(barRect, paint);

        // draw minimum thumb if not a single thumb set up
        if (!singleThumb) {
            drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas,
                    selectedValuesAreDefault);
        }

        // draw maximum thumb
        drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas,
                selectedValuesAreDefault);

        // The selected values are converted to text and measured only when the selection differs
        // from the full range.
        if (!selectedValuesAreDefault) {

            // Create the text for the min and max values
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            float textPadding = DimensionUtils.dpToPx(getContext(), 3);
            String minText = String.valueOf(getSelectedMinValue());

            String maxText = String.valueOf(getSelectedMaxValue());

            float minTextWidth = paint.measureText(minText);

            float maxTextWidth = paint.measureText(maxText);

        }
    }

    @Override
    public synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A width of 200 px is used only when the parent puts no limit on width. Otherwise the
        // given width is taken as is.
        int width = 200;

        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // The preferred height is thumb height plus 30dp. Any height limit from the parent,
        // AT_MOST or EXACTLY, can only lower it.
        int height = thumbBitmap.getHeight();
        height += DimensionUtils.dpToPx(getContext(), HEIGHT_IN_DP);

        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable parcel) {
        // The parcel is assumed to be the Bundle built by onSaveInstanceState. The fractions are
        // assigned directly, without the setters' clamping.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Only the selected fractions are stored; the absolute range must be set again by the
        // owner after recreation.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Returning false for a disabled view lets the event go to other handlers.
        if (!isEnabled()) {
            return false;
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // On ACTION_DOWN there is one pointer, so the last index is 0.
                final int pointerIndex = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(pointerIndex);
                activePointerId = ev.getPointerId(pointerIndex);
                pressedThumb = thumbAt(lastTouchX);
                if (pressedThumb == null) {
                    return super.onTouchEvent(ev);
                }

                setPressed(true);
                invalidate();

                // The drag starts immediately on a thumb hit, so the thumb jumps to the finger
                // without waiting for touchSlop.
                onStartTouch();
                onMove(ev);
                // Stops a scrolling parent from taking over the gesture once a thumb is held.
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    // Scroll to follow the motion event
                    if (isDragging) {
                        onMove(ev);
                    } else {
                        // The slop check applies only when a thumb is held but no drag is marked.
                        // The thumb stays put until the finger has moved more than touchSlop.
                        final float x = ev.getX(ev.findPointerIndex(activePointerId));
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTouch();
                            onMove(ev);
                            disallowParentIntercept();
                        }
                    }
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // A final onMove places the thumb at the release point before the drag ends.
                    onMove(ev);
                    onStopTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop
                    // threshold
                    // should
                    // be interpreted as a tap-seek to that location.
                    onStartTouch();
                    // With no drag in progress, this moves the pressed thumb to the release point.
                    // If no thumb is pressed, onMove changes nothing.
                    onMove(ev);
                    onStopTouch();
                }

                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    // The listener hears about every release, whether or not the values changed.
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                // The newest finger takes over tracking. lastTouchX is updated but pressedThumb is
                // not chosen again.
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    onStopTouch();
                    setPressed(false);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Every event that reaches here is consumed, including ones with no effect.
        return true;
    }

    /**
     * Sets new absolute minimum and maximum values for the entire range.
     *
     * @param minValue the new minimum value for this range.
     * @param maxValue the new maximum value for this range.
     */
    public void setRangeValues(final T minValue, final T maxValue) {
        // Changing the bounds does not touch the stored fractions. The thumbs keep their screen
        // positions, and their values scale to the new bounds.
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
        updateRangeValues();
    }

    public void setNotifyWhileDragging(final boolean flag) {
        notifyWhileDragging = flag;
    }

    /**
     * Set the listener that will be called when the range changes.
     */
    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated
     * and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to
     *              given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(final T value) {
        // With a zero-width range the max thumb goes to the right end, whatever value is passed.
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(normalizeValue(value));
        }
    }

    public void setSelectedMinValue(final T value) {
        // With a zero-width range the min thumb goes to the left end.
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(normalizeValue(value));
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {

        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public enum Thumb {
        MIN, MAX
    }

    public enum NumberType {
        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        @SuppressWarnings("unchecked")
        public static <E extends Number> NumberType typeOf(final E number) {
            // Checks in a fixed order and accepts only these seven boxed types. Any other Number
            // subclass, such as BigInteger, throws.
            if (number instanceof Long) {
                return LONG;
            } else if (number instanceof Double) {
                return DOUBLE;
            } else if (number instanceof Integer) {
                return INTEGER;
            } else if (number instanceof Float) {
                return FLOAT;
            } else if (number instanceof Short) {
                return SHORT;
            } else if (number instanceof Byte) {
                return BYTE;
            } else if (number instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + number.getClass().getName() + "' is not supported");
        }

        /**
         * The narrowing casts truncate toward zero, so 33.99 becomes 33 for INTEGER. Values beyond
         * the target type's limits saturate for LONG and INTEGER but wrap for SHORT and BYTE.
         */
        public Number convert(final double number) {
            switch (this) {
                case LONG:
                    return (long) number;
                case DOUBLE:
                    return number;
                case INTEGER:
                    return (int) number;
                case FLOAT:
                    return (float) number;
                case SHORT:
                    return (short) number;
                case BYTE:
                    return (byte) number;
                case BIG_DECIMAL:
                    return BigDecimal.valueOf(number);
            }
            // Reached only if a constant has no case above.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }
}
