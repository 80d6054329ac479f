/*
 * Holds a place as plain values so it can be stored in SQLite, restored, and passed between
 * trip-planner screens. It is built from a Places result through the first constructor or from a
 * database row through the second. Its fields have no setters, so they stay as constructed.
 */
package android.dixonmobility.com.tripplanner.models;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * A place the trip planner knows, such as a picked place or the saved "Home" and "Work". id is its
 * row in the database, null until it is stored.
 */
public class CustomPlace {
    private Long id;
    private String placeId;
    private String address;
    private String name;
    private LatLng latLng;
    private String customName;

    public CustomPlace(Place place, String customName) {
        // id is null because the place is not stored yet; address and name are CharSequence on
        // Place and become String, with null kept as null.
        this(null, place.getId(), place.getAddress() == null ? null : place.getAddress().toString(),
                place.getName() == null ? null : place.getName().toString(), place.getLatLng(), customName);
    }

    public CustomPlace(Long id, String placeId, String address, String name, LatLng latLng, String customName) {
        this.id = id;
        this.placeId = placeId;
        this.address = address;
        this.name = name;
        this.latLng = latLng;
        this.customName = customName;
    }

    public Long getId() {
        return id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getCustomName() {
        return customName;
    }

    @Override
    public String toString() {
        return "CustomPlace [id=" + id + ", placeId=" + placeId + ", address=" + address + ", name=" + name
                + ", latLng=" + latLng + ", customName=" + customName + "]";
    }
}
