package blood.donor.util;

/**
 * Place look-up task; the registration screens only keep a field of this type.
 */
public class PlacesTask {
}
