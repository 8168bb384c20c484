/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.fenrivan.movies32.v1;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.fenrivan.movies32.v1.permission.C2D_MESSAGE";
  }
}
