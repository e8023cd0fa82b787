package com.gallatra.gentlewakeup.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

//BroadCast receiver for Refferal parameters
//used for statistic
//for a better analysis storing the refferal in settings

//forwards the intent to the CampaignTrackingReceiver from Google Analytics afterwards
public class ReferrerReceiver extends BroadcastReceiver
{
	//get all theese keywords
	public final static String 	UTM_CAMPAIGN			= "utm_campaign";
	public final static String 	UTM_SOURCE				= "utm_source";
	public final static String 	UTM_MEDIUM				= "utm_medium";
	public final static String 	UTM_TERM				= "utm_term";
	public final static String 	UTM_CONTENT				= "utm_content";
	public final static String		REFERRER 				= "REF";
	
	public final static String[]	sources					= {UTM_CAMPAIGN, UTM_SOURCE , UTM_MEDIUM, UTM_TERM, UTM_CONTENT};

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// pull out the referrer details
		Bundle extras = intent.getExtras();

		try {
			// A missing extras bundle, a missing referrer or a pair without "=" throws. The
			// exception is caught below, so nothing is stored or logged.
			Map<String,String> params = getHashMapFromQuery( extras.getString( "referrer" ) );
			SharedPreferences.Editor editor = Tools.getSettings(context).edit();
            Bundle bundle = new Bundle();
			// Only the five utm keys are kept; any other referrer parameters are ignored.
			for(String s : sources)
			{
				String val = params.get(s);
                if(val!=null) {
				    editor.putString(s,val);
                    bundle.putString(s,val);
                }
			}
			editor.apply();
            //send to Facebook
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("my_utm", bundle);
		} catch (Exception e) {
			//missing or malformed referrer, it is still forwarded below
		}
		finally {
			//send referal to google Analytics
			new CampaignTrackingReceiver().onReceive(context, intent);
		}
	}

	//gives a String with Refferal parameters generated out of the stored settings values
	//ex. &referrer=utm_campaign%3Dchat%26utm_source%3Dtoday%26utm_medium%3Dlink
	public static String generateUTM_ParamsFromStoredValues(Context context)
	{
		final String 	AND 	= "&";
		// "=" and "&" are encoded here because the whole list is the value of the single referrer
		// parameter.
		final String 	EQUAL	= "%3D";
		final String 	AND_ 	= "%26";		//& in between param, not before first one
		
		
		SharedPreferences settings = Tools.getSettings(context);
		String ret = "";
		for(String s : sources)
		{
            // utm_source is always written, even when not stored. The string therefore always
            // starts with "&referrer=" and is never empty.
            if(!settings.contains(s)&&!s.equals(UTM_SOURCE)) continue; //only if available //except source if link is out

			if(ret.isEmpty())
                ret = ret + AND + "referrer=";
			else
                ret = ret + AND_;
			String val = settings.getString(s,"");
            // A stored "today" becomes "today_quic"; a missing source becomes "_quic".
            if(s.equals(UTM_SOURCE)) val = val + "_"+ "quickSleepFree".substring(0,4);
			ret = ret + s + EQUAL + val; 
		}
		return ret;
	}
	
	
	/**
     * convenience method
     * @param url
     * @return a map containing the url key/value pairs
     * @throws UnsupportedEncodingException 
     */
    public static Map<String, String> getHashMapFromQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> resMap = new LinkedHashMap<String, String>();
        //make sure we decode twice
        String res = URLDecoder.decode(url, "UTF-8");
        res = URLDecoder.decode(res, "UTF-8");
        String param[] = res.split("&");
        for (String p : param) {
            // With no "=", eq is -1 and substring throws. A repeated key keeps the last value.
            final int eq = p.indexOf("=");
            resMap.put(p.substring(0, eq), p.substring(eq + 1));
        }
        return resMap;
    }
}
