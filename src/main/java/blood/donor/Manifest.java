/*
 * Holds the two custom permission names as string constants for use in code.
 */
package blood.donor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="blood.donor.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="blood.donor.activities.permission.MAPS_RECEIVE";
    }
}
