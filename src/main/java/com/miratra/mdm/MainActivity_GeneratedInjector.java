/*
 * Lets a Hilt activity component inject fields into MainActivity.
 */
package com.miratra.mdm;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
