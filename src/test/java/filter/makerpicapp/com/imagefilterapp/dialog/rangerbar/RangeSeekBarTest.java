/*
 * Unit-tests RangeSeekBar's value clamping, its XML attributes and its touch handling under
 * Robolectric. The touch test measures, lays out and draws the bar 400 px wide before any touch,
 * so normalizedToScreen maps values to real x positions. It then sends down, move and up events at
 * those positions and records each listener call as "min..max".
 */
package filter.makerpicapp.com.imagefilterapp.dialog.rangerbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.thienbinh.photoeffects.effectfire.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private static void touch(RangeSeekBar<?> bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; y is fixed at 30 and no meta keys are set.
        bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, 30, 0));
    }

    @Test
    public void valuesInAndOutAreClampedSoThumbsNeverCross() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(RuntimeEnvironment.getApplication());
        // Before setRangeValues the bar reports 0 and 100.
        assertEquals(Integer.valueOf(0), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(100), bar.getSelectedMaxValue());
        bar.setRangeValues(10, 50);
        bar.setSelectedMinValue(20);
        bar.setSelectedMaxValue(40);
        assertEquals(Integer.valueOf(20), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(40), bar.getSelectedMaxValue());

        // A new min is clamped to the current max and a new max to the current min, so after these
        // two calls both stay at 40; values outside the range go to the limits, -100 to 10 and 900
        // to 50.
        bar.setSelectedMinValue(45);
        assertEquals("min stops at max", Integer.valueOf(40), bar.getSelectedMinValue());
        bar.setSelectedMaxValue(30);
        assertEquals("max stops at min", Integer.valueOf(40), bar.getSelectedMaxValue());
        bar.setSelectedMinValue(-100);
        bar.setSelectedMaxValue(900);
        assertEquals(Integer.valueOf(10), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(50), bar.getSelectedMaxValue());

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.absoluteMinValue, "5")
                .addAttribute(R.attr.absoluteMaxValue, "25")
                .addAttribute(R.attr.singleThumb, "true").build();
        // The attributes are read in the constructor, so the absolute range and single-thumb flag
        // take effect without any setter.
        RangeSeekBar<Integer> fromXml = new RangeSeekBar<>(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(Integer.valueOf(5), fromXml.getAbsoluteMinValue());
        assertEquals(Integer.valueOf(25), fromXml.getAbsoluteMaxValue());
        assertTrue(fromXml.singleThumb);
    }

    @Test
    public void aDragMovesTheNearerThumbAndTellsTheListener() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(RuntimeEnvironment.getApplication());
        bar.setRangeValues(0, 100);
        List<String> heard = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> heard.add(min + ".." + max));
        // AT_MOST lets the bar pick its own height up to 200, and layout then uses that measured
        // height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        bar.draw(new Canvas(Bitmap.createBitmap(400, bar.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        float left = bar.normalizedToScreen(0);
        float right = bar.normalizedToScreen(1);
        float middle = bar.normalizedToScreen(0.5);
        // A touch at the right end grabs the max thumb, and dragging it to the middle gives 0..50.
        touch(bar, MotionEvent.ACTION_DOWN, right);
        touch(bar, MotionEvent.ACTION_MOVE, middle);
        touch(bar, MotionEvent.ACTION_UP, middle);
        assertEquals("0..50", heard.get(heard.size() - 1));

        touch(bar, MotionEvent.ACTION_DOWN, left);
        touch(bar, MotionEvent.ACTION_MOVE, bar.normalizedToScreen(0.25));
        touch(bar, MotionEvent.ACTION_MOVE, right);
        touch(bar, MotionEvent.ACTION_UP, right);
        // The min thumb dragged past the max thumb stops at 50.
        assertEquals("the min thumb stops at the max thumb", "50..50", heard.get(heard.size() - 1));
        // Only two entries after two drags, so the listener hears once per drag rather than on
        // every move.
        assertEquals(2, heard.size());

        // At 0.9 the touch is far from both thumbs, which sit at 0.5, so no thumb is pressed.
        touch(bar, MotionEvent.ACTION_DOWN, bar.normalizedToScreen(0.9));
        assertTrue("a touch away from both thumbs moves nothing", bar.pressedThumb == null);
    }
}
