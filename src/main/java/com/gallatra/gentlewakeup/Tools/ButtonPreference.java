package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.preference.Preference;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A preference row that is one button; tapping it calls the listener. large gives the button a
 * big label, as for the "+" that adds an alarm.
 */
public class ButtonPreference extends Preference {

    String text;
    boolean large;
    View.OnClickListener listener;

    public ButtonPreference(Context context, String text, boolean large, View.OnClickListener listener) {
        super(context);
        this.text = text;
        this.large = large;
        this.listener = listener;
        setPersistent(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return new Button(getContext());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Button button = (Button) view;
        button.setText(text);
        if (large)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        button.setOnClickListener(listener);
    }
}
