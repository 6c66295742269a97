package com.telrario.browser;

/** aapt-generated permission constants declared in the app manifest. */
public final class Manifest {
  public static final class permission {
    /**
     * The value must equal the permission name declared in the app manifest.
     */
    public static final java.lang.String JPUSH_MESSAGE="com.telrario.browser.permission.JPUSH_MESSAGE";
  }
}
