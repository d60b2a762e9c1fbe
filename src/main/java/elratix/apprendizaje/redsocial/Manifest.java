/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package elratix.apprendizaje.redsocial;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="elratix.apprendizaje.redsocial.permission.C2D_MESSAGE";
  }
}
