package com.allatro.api.v1;

/** Wrapper for access to R.string resources. */
public final class R {

  private R() {
  }

  public static final class string {

    /** Empty Constructor that should never be called. */
    private string() {
      // nothing to do.
    }

    public static final int api_error_connection = 2131820593;

    public static final int api_error_server_default = 2131820594;

  }
}
