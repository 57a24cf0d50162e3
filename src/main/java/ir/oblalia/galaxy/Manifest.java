/*
 * Exposes the app-specific C2D_MESSAGE permission name as a string constant.
 */
package ir.oblalia.galaxy;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ir.oblalia.galaxy.permission.C2D_MESSAGE";
    public permission() { }
  }
}
