/*
 * A switch preference that hands row clicks to a listener set by the caller instead of its default
 * handling, and on each bind finds the row's first Switch widget and fixes its size from the row's
 * measured height.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

/**
 * custom settings preference where a listener can be defined
 */
public class SwitchSettingsPreference extends SwitchPreference
{
    /**
     * Called by onClick with this preference; when null, row clicks do nothing.
     */
    public OnSettingsListener onSettingsListener;

    public interface OnSettingsListener {
        void onSettingsClick(SwitchSettingsPreference pref);
    }

    public AlarmSettings    alarmSettings;

    public SwitchSettingsPreference(final Context context) {
        super(context);
    }

    public SwitchSettingsPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchSettingsPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        // Look for the Switch in the view we inflated.
        final ViewGroup widgetLayout = (ViewGroup) view;
        // Searches the bound row depth-first; rows without a Switch are left unchanged.
        Switch sw = findSwitchInChildviews(widgetLayout);
        if(sw!=null) {

            sw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Log.d("click", "onClick: ");
                }
            });

            // measure(0,0) passes unspecified specs, so both sizes are the natural ones, taken
            // before layout.
            view.measure(0,0);
            int parentWidth = view.getMeasuredWidth();
            int parentHeight = view.getMeasuredHeight();
            sw.measure(0,0);
            int w = sw.getMeasuredWidth();
            int h = sw.getMeasuredHeight();
            h = Math.max(parentHeight, h);
            // Height becomes the taller of row and switch, and width at least 1.5 times that: a
            // 96px row with a 60x40 switch gives h 96 and w 144.
            w = Math.max(h*3/2,w);
            Log.d("", "onBindView: "+w+" "+h);
            sw.setMinWidth(w);
            sw.setMaxWidth(w);
            sw.setMinHeight(h);
            sw.setMaxHeight(h);
        }
    }

    /**
     * Returns the first Switch in child order, descending into nested groups; the root itself is
     * not tested, and null means none was found.
     */
    private Switch findSwitchInChildviews(ViewGroup rootView) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            if (v instanceof Switch) return (Switch) v;
            if (v instanceof ViewGroup) {
                v = findSwitchInChildviews((ViewGroup) v);
                if (v != null) return (Switch) v;
            }
        }
        return null;
    }

    @Override
    protected void onClick() {
        // super is not called, so a row click does not toggle the checked state here.
        if(onSettingsListener!= null)
        {
            onSettingsListener.onSettingsClick(this);
        }
    }
}
