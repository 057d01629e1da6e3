package com.dalmerex;

/**
 * Name follows the "<package>.permission.C2D_MESSAGE" form for com.dalmerex.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalmerex.permission.C2D_MESSAGE";
  }
}
