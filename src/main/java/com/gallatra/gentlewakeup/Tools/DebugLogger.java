/*
 * Keeps a bounded in-memory list of timestamped log lines, each also sent to Logcat; adding and
 * reading lock the same list, and getAllLogs returns entries newest first, one per line.
 */
package com.gallatra.gentlewakeup.Tools;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DebugLogger
{
	int  mMaxEntries;
	
	ArrayList<String> 	log;
	
	public DebugLogger(int max)
	{
		mMaxEntries 		= max;
		
		log = new ArrayList<String>();
	}
	
	// Log stuff
	public void addLog(String tag, String str)
	{
		synchronized (log)
		{
			// Make Time String
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String timeStamp = dateFormat.format(System.currentTimeMillis());
			
			Log.d(tag, str);
			String logg = timeStamp + " "+tag+" " + str;
			log.add(logg);
			// Only the oldest entry is dropped, so the list holds at most max lines.
			if(log.size() > mMaxEntries)
				log.remove(0);
		}
	}
	
	public String getAllLogs()
	{
		synchronized (log)
		{ 
			String ret = "";
			for(int i=log.size()-1; i>=0; i--)
			{
				ret = ret + log.get(i) + "\n";
			}
			return ret;
		}
	}

	
}
