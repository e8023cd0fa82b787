/*
 * A full-screen activity that shows over the lock screen, keeps the screen on and plays a list of
 * show items in turn. The first time the window gains focus, the current item is initialised. The
 * item reports back through onInitFinished, which starts its sub animation 0. Each onSubShowEnd
 * then runs the next sub animation, moves on to the next item, or finishes the activity. Intent
 * extras override the brightness and clothes values from the settings.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.gallatra.gentlewakeup.SettingsStuff.AppSettings;
import com.gallatra.gentlewakeup.Tools.PermissionProxy.AppCompatActivityWithPermissionProxy;
import com.gallatra.gentlewakeup.Tools.Tools;
import com.gallatra.gentlewakeup.Weather.WakeupShowWeather;

import java.util.ArrayList;

public class WakeupShow extends AppCompatActivityWithPermissionProxy implements WakeupShowCallback {

    //context properties
    SharedPreferences settings;
    final int textSize = 40;

    //my properties
    boolean waitingForInit, windowsFocusCame, weatherResponseCame;
    AppSettings appSettings;
    int mShowIndex, mAnimationCounter, mSubAnimationCounter;
    ArrayList<WakeupShowImplementer> wakeupShow;
    float brightness, animationTimeScale;
    boolean showClothesSymbols;
    int clothIndex;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Tools.debugLogger.addLog("show", "onSaveInstanceState waitingForInit:" + waitingForInit);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Tools.debugLogger.addLog("show", "onCreate:");
        super.onCreate(savedInstanceState);

        waitingForInit = false;
        windowsFocusCame = false;
        weatherResponseCame = false;
        settings = Tools.getSettings(this);

        // The intent must carry appSettings, because the next three lines read their default
        // values from it.
        appSettings = (AppSettings) getIntent().getSerializableExtra("appSettings");
        brightness = getIntent().getFloatExtra("brightness", appSettings.offAlpha);
        showClothesSymbols = getIntent().getBooleanExtra("showClothesSymbols", appSettings.showClothesSymbols);
        clothIndex = getIntent().getIntExtra("clothIndex", appSettings.clothIndex);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The order in this list is the order in which the items play, and mShowIndex points into
        // it.
        this.wakeupShow = new ArrayList<>();
        this.wakeupShow.add(new WakeupShowWeather(getSupportFragmentManager()));
        mShowIndex = 0;
    }

    private void initShow(){
        Tools.debugLogger.addLog("show", "initShow:");
        waitingForInit = true;
        WakeupShowImplementer showItem = wakeupShow.get(mShowIndex);
        // The activity passes itself four times: as activity, context, permission requester and
        // callback.
        showItem.init(settings, this, this, this, appSettings, this, brightness, showClothesSymbols, clothIndex);
    }

    @Override
    public void onInitFinished() {
        Tools.debugLogger.addLog("show", "onInitFinished:");
        waitingForInit = false;
        runShow(0);
    }

    public void runShow(int index) {
        Tools.debugLogger.addLog("show", "runShow:");
        WakeupShowImplementer showItem = wakeupShow.get(mShowIndex);
        // The settings durations are multiplied by 1000 to give the milliseconds the item expects,
        // so 3 becomes 3000.
        showItem.showSubAnimation(index, appSettings.weatherSlideDuration * 1000, appSettings.weatherPresentDuration * 1000);
    }

    @Override
    public void onSubShowEnd(int nextIndex) {
        Tools.debugLogger.addLog("show", "onSubShowEnd:");
        // A negative nextIndex means the current item has no more sub animations.
        if (nextIndex  >= 0){
            //there is more animation in this showItem
            runShow(nextIndex);
        }
        else {
            //this is the last animation of this show item
            if (mShowIndex < (wakeupShow.size() - 1)) {
                //go to the next show item
                mShowIndex++;
                initShow();
            }
            else{
                //we have reached the end, finish the activity
                finish();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Tools.debugLogger.addLog("show", "onWindowFocusChanged: hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Every focus change reaches the current item, even before that item is initialised.
        WakeupShowImplementer showItem = wakeupShow.get(mShowIndex);
        showItem.onWindowFocusChanged(hasFocus);
        // windowsFocusCame makes sure only the first gain of focus starts the show. Later focus
        // changes are only forwarded to the item.
        if (hasFocus && !windowsFocusCame){
            windowsFocusCame = true;
            initShow();
        }
    }
}
