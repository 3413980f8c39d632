package com.drataza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
