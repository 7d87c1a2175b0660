/*
 * Declares the two custom permission names of this package, each the package name followed by a
 * permission suffix.
 */
package com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.permission.MAPS_RECEIVE";
  }
}
