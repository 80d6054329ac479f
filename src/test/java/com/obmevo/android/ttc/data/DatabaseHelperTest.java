/*
 * One Robolectric test takes a favorite through the helper's whole lifecycle on the application
 * context. The stop id is absent, then created, read back by stop id, updated, deleted and absent
 * again.
 */
package com.obmevo.android.ttc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmevo.android.ttc.model.Favorite;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void favoriteIsStoredReadBackUpdatedAndDeleted() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The lookup must give null before the insert, or the later read-back could match an older
        // row instead of the new one.
        assertNull(db.getFavoriteByStopId("14260"));

        Favorite favorite = new Favorite();
        favorite.setProviderId("14260");
        favorite.setProviderName("Union Station");
        favorite.setCustomName("Work");
        favorite.setLatitude(43.645);
        favorite.setLongitude(-79.38);
        favorite.setTaps(3);
        favorite.setCreatedOn(new DateTime(1700000000000L));
        favorite.setType("RAIL");
        favorite.setSortOrder(2);
        favorite.setRouteList("801,802");
        long id = db.createFavorite(favorite);

        Favorite read = db.getFavoriteByStopId("14260");
        assertEquals(id, read.getId());
        // Comparing toString output checks that every field toString prints comes back unchanged,
        // including the date and the coordinates.
        assertEquals(favorite.toString(), read.toString());

        read.setRouteList("801,802,804");
        // updateFavorite returns the number of rows changed, and only the row with the read-back
        // favorite's id should match.
        assertEquals(1, db.updateFavorite(read));
        assertEquals("801,802,804", db.getFavoriteByStopId("14260").getRouteList());

        db.deleteFavorite(id);
        assertNull(db.getFavoriteByStopId("14260"));
    }
}
