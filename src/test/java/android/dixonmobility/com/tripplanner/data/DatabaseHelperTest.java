/*
 * Checks the custom place store in one pass on a fresh database. The store starts empty, each id
 * from createCustomPlace reads its row back, the list keeps insertion order, and a delete removes
 * only its own row.
 */
package android.dixonmobility.com.tripplanner.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.dixonmobility.com.tripplanner.models.CustomPlace;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void customPlacesAreStoredListedAndDeleted() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // An unknown id gives null rather than an exception.
        assertNull(db.getCustomPlaceById(1));
        assertEquals(0, db.getAllCustomPlaces().size());

        // A null id lets the store assign one, and the returned id is what later lookups use.
        long homeId = db.createCustomPlace(new CustomPlace(null, "p1", "100 Queen St W", "City Hall",
                new LatLng(43.6535, -79.3841), "Home"));
        long workId = db.createCustomPlace(new CustomPlace(null, "p2", "1 Front St", "Union",
                new LatLng(43.6453, -79.3806), "Work"));

        CustomPlace home = db.getCustomPlaceById(homeId);
        // Compared through toString, so every field, including the assigned id, must match.
        assertEquals(new CustomPlace(homeId, "p1", "100 Queen St W", "City Hall",
                new LatLng(43.6535, -79.3841), "Home").toString(), home.toString());
        // The list is expected in insertion order, with work second.
        assertEquals("Work", db.getAllCustomPlaces().get(1).getCustomName());

        db.deleteCustomPlace(homeId);
        assertNull(db.getCustomPlaceById(homeId));
        // After home is deleted, work moves to index 0 and keeps its id.
        assertEquals(workId, (long) db.getAllCustomPlaces().get(0).getId());
        assertEquals(1, db.getAllCustomPlaces().size());
    }
}
