// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: it keeps the
// test device IDs it is built with and tells whether this device is one of them. It calls no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AdRequest {

  /**
   * In the SDK this constant is a 32-digit hex device ID; here it is a plain word that no hashed
   * ANDROID_ID can equal.
   */
  public static final String DEVICE_ID_EMULATOR = "emulator";
  private final List<String> testDevices;

  private AdRequest(List<String> testDevices) {
    this.testDevices = testDevices;
  }

  /** True when this device's ID, the upper-case hex MD5 of its ANDROID_ID, is a test device. */
  public boolean isTestDevice(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
      return testDevices.contains(String.format("%032X", new BigInteger(1, digest)));
    } catch (NoSuchAlgorithmException e) {
      return false;
    }
  }

  public static class Builder {
    private final List<String> testDevices = new ArrayList<>();

    public Builder addTestDevice(String deviceId) {
      testDevices.add(deviceId);
      return this;
    }

    public AdRequest build() {
      return new AdRequest(testDevices);
    }
  }
}
