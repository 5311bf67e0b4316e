/*
 * Holds the package's custom permission name as a string constant for code references.
 */
package com.velnerel;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.velnerel.permission.JPUSH_MESSAGE";
  }
}
