/*
 * Before each job test, Offline.clear() empties the recorded outside searches, so lookups by index
 * see only this test's; after the test, every screen it opened is destroyed.
 */
package com.hotel.moudle.map;

import com.hotel.ddms.host.Offline;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the favourites, travel-guide, card and map job tests: Robolectric with the outside
 * services kept off the network (Offline), and the screens a test opened closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    @Before
    public void forgetEarlierSearches() {
        Offline.clear();
    }

    @After
    public void closeScreens() {
        JobScreens.close();
    }
}
