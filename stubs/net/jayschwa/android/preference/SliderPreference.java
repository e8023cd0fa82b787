/*
 * Stand-in: this is not the published slider preference library. The project uses members that
 * no published version has (view, sliderChangeListener, setMinDisplayPercent), so this small
 * replacement offers just what the app calls.
 */
package net.jayschwa.android.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog preference with a SeekBar for a float from 0 to 1. The dialog shows a preview view
 * above the bar. OK hands the new value to the change listener as a Float; closing the dialog
 * without OK calls sliderChangeListener.onAbort().
 */
public class SliderPreference extends DialogPreference {

    static final int SEEKBAR_RESOLUTION = 1000;

    public SliderChangeListener sliderChangeListener;
    /**
     * The preview view of the open dialog. It is set while the dialog is built, so a click
     * listener of the preference can already use it.
     */
    public View view;

    float mValue;
    float mMinDisplayPercent = 0f;
    SeekBar mSeekBar;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public void setValue(float value) {
        mValue = Math.max(mMinDisplayPercent, Math.min(1f, value));
        notifyChanged();
    }

    /**
     * The lowest value the slider gives; a position below it gives this value.
     */
    public void setMinDisplayPercent(float minDisplayPercent) {
        mMinDisplayPercent = minDisplayPercent;
    }

    float valueOfProgress(int progress) {
        return Math.max(mMinDisplayPercent, (float) progress / SEEKBAR_RESOLUTION);
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView preview = new TextView(context);
        preview.setText(getTitle());
        preview.setMinHeight(3 * padding);
        preview.setPadding(padding, padding, padding, padding);
        view = preview;
        layout.addView(preview);

        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(SEEKBAR_RESOLUTION);
        mSeekBar.setProgress(Math.round(mValue * SEEKBAR_RESOLUTION));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sliderChangeListener != null)
                    sliderChangeListener.onProgressChanged(seekBar, valueOfProgress(progress), fromUser, view);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(mSeekBar);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            Float newValue = valueOfProgress(mSeekBar.getProgress());
            if (callChangeListener(newValue))
                setValue(newValue);
        } else if (sliderChangeListener != null) {
            sliderChangeListener.onAbort();
        }
    }
}
