/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package els.ge.postalonapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "els.ge.postalonapp.permission.C2D_MESSAGE";
    }
}
