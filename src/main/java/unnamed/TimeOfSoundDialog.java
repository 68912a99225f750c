/*
 * Shows a dialog for choosing a start and end time inside an audio clip whose length is given in
 * milliseconds. The selection lives in a RangeSeekBar counted in whole seconds and is mirrored
 * into two labels and six hour, minute and second fields. Changing the bar rewrites the fields and
 * reports the range through onRangeChanged; Apply parses the fields back into seconds and moves
 * the bar; Use Music validates the bar's range and calls onConfirm in milliseconds before
 * dismissing. setListener must be called before any bar change or click, since those paths call
 * the listener without a null check.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.thienbinh.photoeffects.effectfire.R;

import filter.makerpicapp.com.imagefilterapp.dialog.rangerbar.RangeSeekBar;

import java.util.concurrent.TimeUnit;

public class TimeOfSoundDialog extends BaseDialog implements View.OnClickListener {

    public final RangeSeekBar rangeSeekBar;
    public final LinearLayout seekBarContainer;
    /**
     * Clip length in milliseconds; Apply and Use Music compare the end, in seconds, against it
     * truncated to whole seconds.
     */
    public long durationMillis;

    public final TextView timeRunText, musicNameText, startTimeText, endTimeText;

    public final Button btPlay, btUseMusic, btCancel;
    public EditText startHoursEdit;
    public EditText startMinutesEdit;
    public EditText startSecondsEdit;

    public EditText endHoursEdit;
    public EditText endMinutesEdit;
    public EditText endSecondsEdit;
    public final ProgressBar progressBar;
    public Button btApply;
    public TimeRangeListener listener;
    /**
     * Shown in the name label and passed to onConfirm as the title.
     */
    public String musicName;

    public TimeOfSoundDialog(final Context context, long duration, String musicName) {
        super(context);

        // Back presses and outside touches cannot close the dialog, so Cancel and a confirmed Use
        // Music are the only exits this class provides.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.musicName = musicName;
        this.durationMillis = duration;
        // Must run before the edit fields are filled below, because it assigns them and attaches
        // the 59 caps to the minute and second fields.
        bindViews();
        seekBarContainer = findViewById(R.id.seekbarPlaceholder);
        progressBar = findViewById(R.id.progressBar);
        timeRunText = findViewById(R.id.tvTimeRun);

        btPlay = findViewById(R.id.btPlay);
        btUseMusic = findViewById(R.id.btUseMusic);
        btCancel = findViewById(R.id.btCancel);

        btPlay.setOnClickListener(this);
        btUseMusic.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        musicNameText = findViewById(R.id.tvNameMusic);
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);

        musicNameText.setText(musicName);

        startTimeText.setText(context.getString(R.string.stateTime, TimeFormatter.format(0L)));
        endTimeText.setText(context.getString(R.string.endTime, TimeFormatter.format(duration)));

        rangeSeekBar = new RangeSeekBar<>(context);
        // The bar works in whole seconds: a 125,500 ms clip gives a range of 0 to 125, dropping
        // the half second.
        rangeSeekBar.setRangeValues(0, TimeUnit.MILLISECONDS.toSeconds(duration));
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(TimeUnit.MILLISECONDS.toSeconds(duration));

        timeRunText.setText("" + TimeFormatter.format(0L));
        startHoursEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(0)));
        startMinutesEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(TimeUnit.MILLISECONDS.toMinutes(0) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(0)))));
        startSecondsEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(0) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0))));
        // The end fields split the duration into hours, leftover minutes and leftover seconds:
        // 3,725,000 ms is 62 minutes and 3725 seconds, giving 01, 62 - 60 = 02 and 3725 - 3720 =
        // 05.
        endHoursEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(duration)));
        endMinutesEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))));
        endSecondsEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));

        rangeSeekBar.setNotifyWhileDragging(false);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // minValue and maxValue are seconds, so they are multiplied by 1000 before
                // formatting and splitting; 75 s becomes 75,000 ms and the fields 00, 01, 15.
                startTimeText.setText(context.getString(R.string.stateTime, TimeFormatter.format(minValue * 1000)));
                endTimeText.setText(context.getString(R.string.endTime, TimeFormatter.format(maxValue * 1000)));
                long startTime = minValue * 1000;
                long endTime = maxValue * 1000;
                startHoursEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(startTime)));
                startMinutesEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(startTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(startTime))));
                startSecondsEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime))));
                endHoursEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toHours(endTime)));
                endMinutesEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(endTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(endTime))));
                endSecondsEdit.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(endTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(endTime))));
                // The listener receives seconds, read back from the bar rather than taken from the
                // callback arguments.
                listener.onRangeChanged((Integer) rangeSeekBar.getSelectedMinValue(), (Integer) rangeSeekBar.getSelectedMaxValue());
            }
        });
        // The bar is built in code and inserted into the placeholder container from the layout.
        seekBarContainer.addView(rangeSeekBar);
    }

    /**
     * Only the running-time label changes; the bar is not moved and fromUser has no effect.
     */
    public void setPlaybackTime(long millis, boolean fromUser) {
        timeRunText.setText("" + TimeFormatter.format(millis));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_time_of_sound;
    }

    /**
     * Caps a minute or second field at 59: any value of 60 or more is replaced with 59, while
     * empty text and "0" are left as they are. The setText call re-enters this watcher once, and
     * "59" then passes unchanged.
     */
    public final void addMaxLimitWatcher(final EditText editText, final String msg) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String txt = editText.getText().toString();
                if (!TextUtils.isEmpty(txt) && !txt.equalsIgnoreCase("0")) {
                    if (!txt.equalsIgnoreCase("0")) {
                        if (Integer.parseInt(txt) >= 60) {
                            editText.setText("59");
                        }
                    }
                }
            }
        });

    }

    public void setListener(TimeRangeListener listener) {
        this.listener = listener;
    }


    /**
     * Returns to the ready state: shows the bar, hides the progress bar, and sets the running time
     * to the selected start, converted from seconds with a long multiply.
     */
    public void showPlayReady() {
        btPlay.setText("Play");
        rangeSeekBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        timeRunText.setText("" + TimeFormatter.format((Integer) rangeSeekBar.getSelectedMinValue() * 1000L));
    }

    public final void bindViews() {
        startHoursEdit = findViewById(R.id.edtStartHours);
        startMinutesEdit = findViewById(R.id.edtStartMinutes);
        startSecondsEdit = findViewById(R.id.edtStartSetSecond);
        endHoursEdit = findViewById(R.id.edtEndHours);
        endMinutesEdit = findViewById(R.id.edtEndMinutes);
        endSecondsEdit = findViewById(R.id.edtEndSecond);
        // Only the minute and second fields are capped; the hour fields accept any number.
        addMaxLimitWatcher(startMinutesEdit, "edtStartMinutes");
        addMaxLimitWatcher(startSecondsEdit, "edtStartSetSecond");
        addMaxLimitWatcher(endMinutesEdit, "edtEndMinutes");
        addMaxLimitWatcher(endSecondsEdit, "edtEndSecond");
        // Apply is registered here, while the other three buttons are registered in the
        // constructor.
        btApply = findViewById(R.id.btApply);
        btApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btApply: {

                String startHours = startHoursEdit.getText().toString();
                String startMinutes = startMinutesEdit.getText().toString();
                String startSeconds = startSecondsEdit.getText().toString();
                String endHours = endHoursEdit.getText().toString();
                String endMinutes = endMinutesEdit.getText().toString();
                String endSeconds = endSecondsEdit.getText().toString();

                // Apply only warns when all six fields are empty; one filled field is enough to go
                // on, and each empty field counts as zero.
                if (TextUtils.isEmpty(startHours) && TextUtils.isEmpty(startMinutes) && TextUtils.isEmpty(startSeconds) && TextUtils.isEmpty(endHours) && TextUtils.isEmpty(endMinutes) && TextUtils.isEmpty(endSeconds)) {
                    Toast.makeText(context, "Please choose time!", Toast.LENGTH_SHORT).show();
                } else {

                    int iStartHours = 0, iStartMinutes = 0, iStartSeconds = 0;
                    int iEndHours = 0, iEndMinutes = 0, iEndSeconds = 0;
                    if (!TextUtils.isEmpty(startHours)) iStartHours = Integer.parseInt(startHours);
                    if (!TextUtils.isEmpty(startMinutes)) iStartMinutes = Integer.parseInt(startMinutes);
                    if (!TextUtils.isEmpty(startSeconds)) iStartSeconds = Integer.parseInt(startSeconds);
                    if (!TextUtils.isEmpty(endHours)) iEndHours = Integer.parseInt(endHours);
                    if (!TextUtils.isEmpty(endMinutes)) iEndMinutes = Integer.parseInt(endMinutes);
                    if (!TextUtils.isEmpty(endSeconds)) iEndSeconds = Integer.parseInt(endSeconds);

                    int currentStartTime = 0, currentEndTime = 0;

                    if (iStartHours > 0 || iStartMinutes > 0 || iStartSeconds > 0) {
                        // Sums each side to seconds: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725;
                        // when all three parts are zero the total stays 0.
                        currentStartTime = iStartHours * 60 * 60 + iStartMinutes * 60 + iStartSeconds;
                    }

                    if (iEndHours > 0 || iEndMinutes > 0 || iEndSeconds > 0) {
                        currentEndTime = iEndHours * 60 * 60 + iEndMinutes * 60 + iEndSeconds;
                    }

                    // An end total of 0 makes Apply do nothing at all, so a start entered without
                    // an end is not applied.
                    if (currentEndTime > 0) {
                        // The end must not pass the clip length in whole seconds: a 125,500 ms
                        // clip accepts an end of 125 but not 126.
                        if (currentEndTime > TimeUnit.MILLISECONDS.toSeconds(durationMillis)) {
                            Toast.makeText(context, "Start time can not greater than end time", Toast.LENGTH_SHORT).show();
                        } else if (currentEndTime - currentStartTime < 1) {
                            Toast.makeText(context, "Duration must greater than 1 second", Toast.LENGTH_SHORT).show();
                        } else {
                            // The bar is moved to the parsed range, then the listener gets the
                            // bar's values in seconds.
                            rangeSeekBar.setSelectedMinValue(currentStartTime);
                            rangeSeekBar.setSelectedMaxValue(currentEndTime);
                            listener.onRangeChanged((Integer) rangeSeekBar.getSelectedMinValue(), (Integer) rangeSeekBar.getSelectedMaxValue());
                        }
                    }
                }
            }
            break;

            case R.id.btPlay:
                // Plays the selected range, in seconds.
                listener.onRangeChanged((Integer) rangeSeekBar.getSelectedMinValue(), (Integer) rangeSeekBar.getSelectedMaxValue());
                break;

            case R.id.btUseMusic: {
                // Use Music checks the bar's own range with the same two rules as Apply, then
                // reports it in milliseconds: 30 to 95 s becomes 30,000 and 95,000, with the music
                // name as the title.
                int currentEndTime = (Integer) rangeSeekBar.getSelectedMaxValue();
                int currentStartTime = (Integer) rangeSeekBar.getSelectedMinValue();
                if (currentEndTime > TimeUnit.MILLISECONDS.toSeconds(durationMillis)) {
                    Toast.makeText(context, "Start time can not greater than end time", Toast.LENGTH_SHORT).show();
                } else if (currentEndTime - currentStartTime < 1) {
                    Toast.makeText(context, "Duration must greater than 1 second", Toast.LENGTH_SHORT).show();
                } else {
                    rangeSeekBar.setSelectedMinValue(currentStartTime);
                    rangeSeekBar.setSelectedMaxValue(currentEndTime);
                    listener.onConfirm(((Integer) rangeSeekBar.getSelectedMinValue()) * 1000, ((Integer) rangeSeekBar.getSelectedMaxValue()) * 1000, musicName);
                    dismiss();
                }
            }
            break;

            case R.id.btCancel: {
                // The listener is told before the dialog closes.
                listener.onCancel();
                dismiss();
            }
            break;
        }
    }

    /**
     * onRangeChanged receives seconds, onConfirm receives milliseconds plus the music name as
     * title, and onCancel follows the Cancel button.
     */
    public interface TimeRangeListener {
        void onRangeChanged(int startDuration, int endDuration);

        void onConfirm(long startDuration, long endDuration, String title);

        void onCancel();

    }

}
