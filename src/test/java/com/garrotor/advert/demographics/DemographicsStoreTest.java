/*
 * Checks that DemographicsStore saves a Demographics through the application context and loads
 * back an equal one. It also checks that a negative age or income is dropped, so each loads as -1
 * with an UNKNOWN range. A load with nothing saved must still give an extras list that takes
 * entries. The last test checks where the adult flag and an income range begin.
 */
package com.garrotor.advert.demographics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The ad SDK's demographics part, which no screen of the app calls, so it runs on a plain
// Application.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemographicsStoreTest {
    /**
     * Each test uses its own Robolectric application, so one test's save is not seen by the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedDemographicsLoadBackEqual() {
        Demographics demographics = new Demographics();
        demographics.setAge(30);
        demographics.setGender(VWGender.FEMALE);
        demographics.setIncome(55000);
        demographics.addExtra("visits", "3");
        DemographicsStore.save(context, demographics);

        Demographics loaded = DemographicsStore.load(context);
        assertEquals(30, loaded.getAge());
        // The range is not saved; it is derived from the loaded age, so 30 must land in
        // FROM_25_TO_34.
        assertEquals(VWAgeRange.FROM_25_TO_34, loaded.getAgeRange());
        assertEquals(VWGender.FEMALE, loaded.getGender());
        assertEquals(55000, loaded.getIncome());
        // In the same way, 55000 must land in FROM_50K_TO_75K.
        assertEquals(VWIncomeRange.FROM_50K_TO_75K, loaded.getIncomeRange());
        assertEquals(1, loaded.getExtras().size());
        assertEquals("visits", loaded.getExtras().get(0).first);
        assertEquals("3", loaded.getExtras().get(0).second);
    }

    @Test
    public void invalidInputIsNotStored() {
        Demographics demographics = new Demographics();
        demographics.setAge(-4);
        demographics.setIncome(-5);
        DemographicsStore.save(context, demographics);

        Demographics loaded = DemographicsStore.load(context);
        // -1 is the value that the loaded object reports when no valid age was stored.
        assertEquals(-1, loaded.getAge());
        assertEquals(VWAgeRange.UNKNOWN, loaded.getAgeRange());
        assertEquals(-1, loaded.getIncome());
        assertEquals(VWIncomeRange.UNKNOWN, loaded.getIncomeRange());
    }

    @Test
    public void extrasCanBeAddedWhenNothingWasStored() {
        Demographics loaded = DemographicsStore.load(context);
        loaded.addExtra("visits", "1");
        assertEquals(1, loaded.getExtras().size());
    }

    @Test
    public void rangesAtTheirBounds() {
        Demographics demographics = new Demographics();
        // 12 and 13 sit on either side of the adult bound, so 13 is the first adult age.
        demographics.setAge(12);
        assertFalse(demographics.isAdult());
        demographics.setAge(13);
        assertTrue(demographics.isAdult());
        // 25000 gives FROM_25K_TO_50K, so each income range includes its lower bound.
        demographics.setIncome(25000);
        assertEquals(VWIncomeRange.FROM_25K_TO_50K, demographics.getIncomeRange());
    }
}
