package com.example.replace;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
