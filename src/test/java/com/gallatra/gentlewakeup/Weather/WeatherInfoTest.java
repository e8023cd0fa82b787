package com.gallatra.gentlewakeup.Weather;

import android.content.Context;

import com.gallatra.gentlewakeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Names that begin with the whole word come first, then names that hold it as a whole word,
     * then names that begin with it, then the rest; the end of the bundled list ends the search.
     */
    @Test
    public void searchRanksWholeWordMatchesFirst() {
        List<String> names = new ArrayList<>();
        for (City city : WeatherInfo.searchCity("york", context.getResources().openRawResource(R.raw.city), 300))
            names.add(city.toString());
        assertEquals(Arrays.asList("York, GB", "York, US", "York Beach, US", "East York, CA", "New York City, US",
                "New York Mills, US", "North York, CA", "West New York, US", "Yorkshire, US", "Yorkton, CA",
                "Yorkville, US", "Jefferson Valley-Yorktown, US"), names);
    }
}
