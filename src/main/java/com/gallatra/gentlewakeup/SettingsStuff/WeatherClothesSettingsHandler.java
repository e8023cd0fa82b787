/*
 * Holds an activity label and the clothing and accessory thresholds for that activity, with
 * defaults set in the field initializers. getSettings and putSettings move every field to and from
 * SharedPreferences under the field's key plus a caller-given suffix, so several profiles can
 * share one preferences file. The init methods change the current values for an activity. Some
 * shift thresholds by a delta through addTemperature or addUVIndex, and others assign fixed
 * values, so the result depends on what the object held before the call.
 */
package com.gallatra.gentlewakeup.SettingsStuff;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;

import java.io.Serializable;

/**
 * It implements Serializable, and every field is a primitive or a String, so default serialization
 * covers the whole state.
 */
public class WeatherClothesSettingsHandler  implements Serializable {
    /**
     * This label is replaced by each init method with a resource string. It is stored under
     * "weatherActivity" plus the suffix.
     */
    public String weatherActivity = "<...>";

    /**
     * These initializers are the defaults. getSettings passes each field's current value as the
     * fallback, so a field keeps its value when no stored preference exists for its key.
     */
    public float wintercapMaxTemp = -5;
    public float capMaxTemp = 5;
    public float scarfMaxTemp =  8;

    public float raincoatRainMinIntensity  = 7.6f;
    public float raincoatWindMinSpeed =    7;
    public float raincoatWindMinGust =     9;
    public float winterJacketMaxTemp =     0;
    public float jacketMaxTemp    =       10;
    public float sweaterMaxTemp   =      22;
    public float winterglovesMaxTemp   =  -10;
    public float glovesMaxTemp        =     2;
    public float glovesthinMaxTemp    =     5;
    public float winterPantsMaxTemp =      8;
    public float pantsMaxTemp =      25;
    public float rubberbootsRainMinIntensity = 7.6f;
    public float snowbootsSnowMinIntensity = 4.5f;
    public float rubberBootsMaxTemp = 26;
    public float bootsMaxTemp =     8;
    public float shoesMaxTemp =     25;
    public float umbrellaRainMinIntensity = 0.1f;

    /**
     * The UV thresholds are ints and ascend from low (3) to medium (6) to high (8) sun cream.
     * addUVIndex keeps them at least 1, 2 and 3.
     */
    public int sunCreamLowMinUVIndex = 3;
    public int sunCreamMediumMinUVIndex =6;
    public int sunCreamHighMinUVIndex =8;
    public int sunglassesMinUVIndex =6;

    /**
     * Each read falls back to the field's own value, so calling this after an init method lays
     * stored values over that activity's preset and leaves missing keys untouched. The suffix must
     * match the one given to putSettings.
     */
    public void getSettings(SharedPreferences sp, String suffix){
        weatherActivity = sp.getString("weatherActivity" + suffix,weatherActivity);
        raincoatRainMinIntensity = sp.getFloat("raincoatRainMinIntensity" + suffix, raincoatRainMinIntensity);
        umbrellaRainMinIntensity= sp.getFloat("umbrellaRainMinIntensity" + suffix, umbrellaRainMinIntensity);
        raincoatWindMinSpeed = sp.getFloat("raincoatWindMinSpeed" + suffix, raincoatWindMinSpeed);
        raincoatWindMinGust= sp.getFloat("raincoatWindMinGust" + suffix, raincoatWindMinGust);
        winterJacketMaxTemp= sp.getFloat("winterJacketMaxTemp" + suffix, winterJacketMaxTemp);
        jacketMaxTemp= sp.getFloat("jacketMaxTemp" + suffix, jacketMaxTemp);
        sweaterMaxTemp= sp.getFloat("sweaterMaxTemp" + suffix, sweaterMaxTemp);
        winterPantsMaxTemp= sp.getFloat("winterPantsMaxTemp" + suffix, winterPantsMaxTemp);
        pantsMaxTemp= sp.getFloat("pantsMaxTemp" + suffix, pantsMaxTemp);
        // The key is "rubberboots", not the field name. putSettings writes the same key, so the
        // two lines must change together.
        rubberbootsRainMinIntensity= sp.getFloat("rubberboots" + suffix, rubberbootsRainMinIntensity);
        snowbootsSnowMinIntensity= sp.getFloat("snowbootsSnowMinIntensity" + suffix, snowbootsSnowMinIntensity);
        rubberBootsMaxTemp= sp.getFloat("rubberBootsMaxTemp" + suffix, rubberBootsMaxTemp);
        bootsMaxTemp= sp.getFloat("bootsMaxTemp" + suffix, bootsMaxTemp);
        shoesMaxTemp=sp.getFloat("shoesMaxTemp" + suffix, shoesMaxTemp);
        wintercapMaxTemp=sp.getFloat("wintercapMaxTemp" + suffix, wintercapMaxTemp);
        capMaxTemp=sp.getFloat("capMaxTemp" + suffix, capMaxTemp);
        scarfMaxTemp=sp.getFloat("scarfMaxTemp" + suffix, scarfMaxTemp);
        winterglovesMaxTemp=sp.getFloat("winterglovesMaxTemp" + suffix, winterglovesMaxTemp);
        glovesMaxTemp=sp.getFloat("glovesMaxTemp" + suffix, glovesMaxTemp);
        glovesthinMaxTemp=sp.getFloat("glovesthinMaxTemp" + suffix, glovesthinMaxTemp);
        sunCreamLowMinUVIndex=sp.getInt("sunCreamLowMinUVIndex" + suffix, sunCreamLowMinUVIndex);
        sunCreamMediumMinUVIndex=sp.getInt("sunCreamMediumMinUVIndex" + suffix, sunCreamMediumMinUVIndex);
        sunCreamHighMinUVIndex=sp.getInt("sunCreamHighMinUVIndex" + suffix, sunCreamHighMinUVIndex);
        sunglassesMinUVIndex=sp.getInt("sunglassesMinUVIndex" + suffix, sunglassesMinUVIndex);
    }

    /**
     * This only stages values in the editor; the caller has to apply or commit it. Each key and
     * type here mirrors the read in getSettings.
     */
    public void putSettings(SharedPreferences.Editor editor, String suffix){
        editor.putString("weatherActivity" + suffix, weatherActivity);
        editor.putFloat("raincoatRainMinIntensity" + suffix, raincoatRainMinIntensity);
        editor.putFloat("umbrellaRainMinIntensity" + suffix, umbrellaRainMinIntensity);
        editor.putFloat("raincoatWindMinSpeed" + suffix, raincoatWindMinSpeed);
        editor.putFloat("raincoatWindMinGust" + suffix, raincoatWindMinGust);
        editor.putFloat("winterJacketMaxTemp" + suffix, winterJacketMaxTemp);
        editor.putFloat("jacketMaxTemp" + suffix, jacketMaxTemp);
        editor.putFloat("sweaterMaxTemp" + suffix, sweaterMaxTemp);
        editor.putFloat("winterPantsMaxTemp" + suffix, winterPantsMaxTemp);
        editor.putFloat("pantsMaxTemp" + suffix, pantsMaxTemp);
        editor.putFloat("rubberboots" + suffix, rubberbootsRainMinIntensity);
        editor.putFloat("snowbootsSnowMinIntensity" + suffix, snowbootsSnowMinIntensity);
        editor.putFloat("rubberBootsMaxTemp" + suffix, rubberBootsMaxTemp);
        editor.putFloat("bootsMaxTemp" + suffix, bootsMaxTemp);
        editor.putFloat("shoesMaxTemp" + suffix, shoesMaxTemp);
        editor.putFloat("wintercapMaxTemp" + suffix, wintercapMaxTemp);
        editor.putFloat("capMaxTemp" + suffix, capMaxTemp);
        editor.putFloat("scarfMaxTemp" + suffix, scarfMaxTemp);
        editor.putFloat("winterglovesMaxTemp" + suffix, winterglovesMaxTemp);
        editor.putFloat("glovesMaxTemp" + suffix, glovesMaxTemp);
        editor.putFloat("glovesthinMaxTemp" + suffix, glovesthinMaxTemp);
        editor.putInt("sunCreamLowMinUVIndex" + suffix, sunCreamLowMinUVIndex);
        editor.putInt("sunCreamMediumMinUVIndex" + suffix, sunCreamMediumMinUVIndex);
        editor.putInt("sunCreamHighMinUVIndex" + suffix, sunCreamHighMinUVIndex);
        editor.putInt("sunglassesMinUVIndex" + suffix, sunglassesMinUVIndex);
    }

    @Override
    public String toString(){
        // The string begins with a comma, and only the first value is labelled. The remaining
        // values carry no names and appear in the same order as putSettings, which is the only way
        // to tell them apart.
        return ", weatherActivity=" + weatherActivity
                + "," + raincoatRainMinIntensity
                + "," + umbrellaRainMinIntensity
                + "," + raincoatWindMinSpeed
                + "," + raincoatWindMinGust
                + "," + winterJacketMaxTemp
                + "," + jacketMaxTemp
                + "," + sweaterMaxTemp
                + "," + winterPantsMaxTemp
                + "," + pantsMaxTemp
                + "," + rubberbootsRainMinIntensity
                + "," + snowbootsSnowMinIntensity
                + "," + rubberBootsMaxTemp
                + "," + bootsMaxTemp
                + "," + shoesMaxTemp
                + "," + wintercapMaxTemp
                + "," + capMaxTemp
                + "," + scarfMaxTemp
                + "," + winterglovesMaxTemp
                + "," + glovesMaxTemp
                + "," + glovesthinMaxTemp
                + "," + sunCreamLowMinUVIndex
                + "," + sunCreamMediumMinUVIndex
                + "," + sunCreamHighMinUVIndex
                + "," + sunglassesMinUVIndex
                ;
    }

    /**
     * Only the label changes here, so the thresholds keep whatever values they already hold.
     */
    public void initWalking(Context context) {
        weatherActivity = context.getString(R.string.walking);

    }
    /**
     * Thirteen temperature thresholds are shifted. rubberBootsMaxTemp and the rain, wind, snow and
     * UV thresholds are not. The shift applies to the current values, so repeated calls
     * accumulate, each limited by addIfBelow25.
     */
    public void addTemperature(int temp) {
        winterJacketMaxTemp = addIfBelow25(winterJacketMaxTemp, temp);
        jacketMaxTemp = addIfBelow25(jacketMaxTemp, temp);
        sweaterMaxTemp = addIfBelow25(sweaterMaxTemp, temp);
        winterPantsMaxTemp = addIfBelow25(winterPantsMaxTemp, temp);
        pantsMaxTemp = addIfBelow25(pantsMaxTemp, temp);
        bootsMaxTemp = addIfBelow25(bootsMaxTemp, temp);
        shoesMaxTemp = addIfBelow25(shoesMaxTemp, temp);

        wintercapMaxTemp  = addIfBelow25(wintercapMaxTemp ,temp);
        capMaxTemp = addIfBelow25(capMaxTemp,temp);
        scarfMaxTemp = addIfBelow25(scarfMaxTemp,temp);
        winterglovesMaxTemp = addIfBelow25(winterglovesMaxTemp,temp);
        glovesMaxTemp = addIfBelow25(glovesMaxTemp,temp);
        glovesthinMaxTemp = addIfBelow25(glovesthinMaxTemp,temp);
    }

    /**
     * On the defaults a delta of 3 moves jacketMaxTemp from 10 to 13. sweaterMaxTemp stays 22,
     * because 25 is not below 25.
     */
    public void initWalkingFastFreeze(Context context) {
        weatherActivity = "& " + context.getString(R.string.freezing_quickly);
        addTemperature(3);

    }
    public void initWalkingSlowFreeze(Context context) {
        weatherActivity = "& " + context.getString(R.string.freezing_slowly);
        addTemperature(-3);
    }

    /**
     * The shift runs first and the fixed assignments follow it, so the gloves, shoes and boots
     * thresholds end at exactly these values whatever they held before. The other shifted fields
     * keep the -5 offset; for example, pantsMaxTemp goes from 25 to 20.
     */
    public void initJogging(Context context) {
        weatherActivity = context.getString(R.string.jogging);
        raincoatRainMinIntensity = 4;
        raincoatWindMinSpeed =0;
        raincoatWindMinGust =0;
        addTemperature(-5);
        winterglovesMaxTemp = -5;
        glovesMaxTemp = 5;
        glovesthinMaxTemp = 10;
        shoesMaxTemp = 50;
        bootsMaxTemp = -5;
        rubberBootsMaxTemp = -50;

    }

    /**
     * Every value here is absolute, with no shift, so calling this twice gives the same result.
     * bootsMaxTemp, shoesMaxTemp, rubberBootsMaxTemp, snowbootsSnowMinIntensity and
     * umbrellaRainMinIntensity are left as they were.
     */
    public void initBicycle(Context context) {
        weatherActivity = context.getString(R.string.bicycling);
        raincoatRainMinIntensity = 2.5f;
        raincoatWindMinSpeed =0;
        raincoatWindMinGust =0;

        wintercapMaxTemp = 5;
        capMaxTemp = 10;
        scarfMaxTemp =  12;
        winterglovesMaxTemp   =  -5;
        glovesMaxTemp        =     5;
        glovesthinMaxTemp    =     10;

        winterJacketMaxTemp =     -3;
        jacketMaxTemp    =       15;
        sweaterMaxTemp   =      22;
        winterPantsMaxTemp =      12;
        pantsMaxTemp =      25;

    }

    /**
     * With a delta of 5, winterJacketMaxTemp goes from 0 to 5, while pantsMaxTemp stays 25 because
     * 30 is not below 25.
     */
    public void initStanding(Context context) {
        weatherActivity = context.getString(R.string.standing);
        addTemperature(5);
        umbrellaRainMinIntensity = 0.05f;
    }

    /**
     * The wind thresholds are set to 0 after the shift. The shift does not touch them, so their
     * order has no effect.
     */
    public void initChildrenSchool(Context context) {
        weatherActivity = context.getString(R.string.children_to_school);
        addTemperature(3);
        umbrellaRainMinIntensity = 0.5f;
        raincoatWindMinSpeed = 0;
        raincoatWindMinGust = 0;
    }

    /**
     * This clamps from below only. For example, (3, -3, 1) gives 1, and (8, -3, 3) gives 5. There
     * is no upper bound.
     */
    int addClipMin(int pI, int deltaI, int minI) {
        return Math.max(pI+deltaI, minI);
    }

    /**
     * Each threshold has its own floor. A delta of -3 on the defaults gives low 1 (clamped from
     * 0), medium 3, high 5 and sunglasses 3.
     */
    void addUVIndex(int pUVIndexI) {
        sunCreamLowMinUVIndex = addClipMin(sunCreamLowMinUVIndex, pUVIndexI, 1);
        sunCreamMediumMinUVIndex = addClipMin(sunCreamMediumMinUVIndex, pUVIndexI, 2);
        sunCreamHighMinUVIndex = addClipMin(sunCreamHighMinUVIndex,pUVIndexI, 3);
        sunglassesMinUVIndex = addClipMin( sunglassesMinUVIndex, pUVIndexI, 1);
    }

    public void initBeachLightSkin(Context context) {
        weatherActivity =  "& " + context.getString(R.string.light_skin);
        addUVIndex(-3) ;
    }
    public void initBeachMediumSkin(Context context) {
        // Unlike the light-skin and dark-skin variants, this label has no "& " prefix.
        weatherActivity = context.getString(R.string.beach_mountains);
        addUVIndex(-2);
    }
    public void initBeachDarkSkin(Context context) {
        weatherActivity =  "& " + context.getString(R.string.dark_skin);
        addUVIndex(-1);
    }

    // Applies the shift only while the result stays below 25; otherwise keeps the old value
    public float addIfBelow25(float pTemperatureF, int delta) {
        // The test is on the shifted value, so a negative delta always applies: 25 + -5 = 20 is
        // returned. A delta of 5 on 22 gives 27, which is rejected, and 22 is returned.
        float temp = pTemperatureF + delta;
        if (temp < 25)
            return temp;
        return pTemperatureF;
    }
}
