/*
 * Stand-in: this is not the published slider preference library. The project uses members that
 * no published version has, so this small replacement offers just what the app calls.
 */
package net.jayschwa.android.preference;

import android.view.View;
import android.widget.SeekBar;

/**
 * Told about the slider while its dialog is open.
 */
public interface SliderChangeListener {

    /**
     * The slider moved. value is the fraction it now gives (0..1, not below the minimum);
     * view is the dialog's preview view, the same as SliderPreference.view.
     */
    void onProgressChanged(SeekBar seekBar, float value, boolean fromUser, View view);

    /**
     * The dialog closed without OK.
     */
    void onAbort();
}
