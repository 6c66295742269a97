package com.peldelix;

/**
 * Holds the custom permission name as a constant for code that checks or requests it.
 */
public final class Manifest {
  public static final class permission {
    /**
     * JPush 权限  <b>Value: </b><i>com.telrario.browser.permission.JPUSH_MESSAGE</i>
     */
    public static final String JPUSH_MESSAGE="com.telrario.browser.permission.JPUSH_MESSAGE";
  }
}
