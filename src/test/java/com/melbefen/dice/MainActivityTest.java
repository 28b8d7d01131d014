/*
 * Drives the real MainActivity under Robolectric with taps, long presses, recreation and
 * destruction, then checks what each die shows, using the helpers from Launch. MainActivity keeps
 * faces, hidden pairs and flags in static fields, so open() resets them before each activity is
 * built. Assertions compare the static faces with the drawable resource each button was created
 * from.
 */
package com.melbefen.dice;

import static com.melbefen.dice.Launch.DICE;
import static com.melbefen.dice.Launch.die;
import static com.melbefen.dice.Launch.shows;
import static com.melbefen.dice.Launch.waitForRoll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  ActivityController<MainActivity> phone;
  MainActivity activity;

  @Before
  public void open() {
    // These resets must come before setup() builds the activity, so every test starts with all
    // faces at zero and all four pairs hidden.
    MainActivity.face_1L = MainActivity.face_1R = MainActivity.face_2L = MainActivity.face_2R = 0;
    MainActivity.face_3L = MainActivity.face_3R = MainActivity.face_4L = MainActivity.face_4R = 0;
    MainActivity.hidden_1 = MainActivity.hidden_2 = true;
    MainActivity.hidden_3 = MainActivity.hidden_4 = true;
    MainActivity.soundOn = MainActivity.started = MainActivity.rolling = false;
    phone = Robolectric.buildActivity(MainActivity.class).setup();
    activity = phone.get();
  }

  void tap(String name) {
    die(activity, name).performClick();
  }

  void longPress(String name) {
    die(activity, name).performLongClick();
  }

  /**
   * Same order as DICE, so index i names the same die in both arrays.
   */
  int[] faces() {
    return new int[] {MainActivity.face_1L, MainActivity.face_1R, MainActivity.face_2L,
        MainActivity.face_2R, MainActivity.face_3L, MainActivity.face_3R, MainActivity.face_4L,
        MainActivity.face_4R};
  }

  /** Pairs 1 and 3 show black faces, 2 and 4 red ones; the pairs not named show dice_roll. */
  void assertFaces(String pairsShown) {
    // Example: i=3 is 2R, and 3/2=1 is odd, so it expects "red_dice_"+face_2R. Its pair digit is
    // '1'+1='2', so with "134" it must show dice_roll instead.
    for (int i = 0; i < 8; i++) {
      String face = (i / 2 % 2 == 0 ? "black_dice_" : "red_dice_") + faces()[i];
      assertEquals(DICE[i], pairsShown.indexOf('1' + i / 2) >= 0 ? face : "dice_roll",
          shows(activity, DICE[i]));
    }
  }

  @Test
  public void opensWithEveryPairHiddenAndLoadsTheBanner() {
    assertFaces("");
    // The banner's loadAd writes one log line under "AdView", so exactly one entry means it was
    // called once.
    assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
  }

  @Test
  public void firstTapRevealsAndRollsEveryPairAndIgnoresTapsUntilDrawn() throws Exception {
    // The first tap shows dice_hidden on every die at once; faces are drawn only after the delay.
    tap("3R");
    for (String name : DICE) {
      assertEquals("dice_hidden", shows(activity, name));
    }
    // This tap lands while the roll is still pending. It must queue nothing, so after one task
    // runs the main looper has to be idle.
    tap("1L");
    Thread.sleep(700);
    shadowOf(Looper.getMainLooper()).runOneTask();
    assertTrue("a second roll was scheduled", shadowOf(Looper.getMainLooper()).isIdle());
    for (int face : faces()) {
      assertTrue(face >= 1 && face <= 6);
    }
    assertFaces("1234");
  }

  @Test
  public void longPressHidesAPairFromRollsAndShowsItAgainUnrolled() throws Exception {
    tap("1L");
    waitForRoll();
    // A long press on either die toggles its whole pair. The hidden pair shows dice_roll through
    // the next roll, then shows its stored face again once revealed.
    longPress("2R");
    assertFaces("134");
    tap("1L");
    waitForRoll();
    assertFaces("134");
    longPress("2L");
    assertFaces("1234");
  }

  @Test
  public void redPairShownBeforeAnyRollKeepsItsImage() {
    longPress("2L");
    assertEquals("dice_roll", shows(activity, "2L"));
    assertEquals("dice_roll", shows(activity, "2R"));
  }

  @Test
  public void tapWithEveryPairHiddenTogglesSoundAndRollsPlayIt() throws Exception {
    tap("1L");
    waitForRoll();
    // With all four pairs hidden, taps toggle sound instead of rolling.
    for (String pair : new String[] {"1L", "2L", "3R", "4R"}) {
      longPress(pair);
    }
    tap("4L");
    assertEquals("Sound is ON\n", ShadowToast.getTextOfLatestToast());
    tap("4L");
    assertEquals("Sound is OFF\n", ShadowToast.getTextOfLatestToast());
    // The third tap turns sound back on, so the roll after 1R is revealed plays dice_roll exactly
    // once.
    tap("4L");
    longPress("1R");
    tap("1R");
    SoundPool soundpool = ReflectionHelpers.getField(activity, "soundpool");
    assertEquals(1, shadowOf(soundpool).getResourcePlaybacks(R.raw.dice_roll).size());
  }

  @Test
  public void turningThePhoneKeepsFacesAndHiddenPairs() throws Exception {
    tap("1L");
    waitForRoll();
    longPress("3L");
    // recreate() imitates turning the phone; faces and hidden pairs must survive it.
    activity = phone.recreate().get();
    assertFaces("124");
  }

  @Test
  public void turningThePhoneDuringARollLetsTheNextTapRoll() throws Exception {
    tap("1L");
    // Recreating while a roll is pending must not leave the activity stuck: the next tap still
    // hides the dice and starts a roll.
    activity = phone.recreate().get();
    waitForRoll();
    tap("1L");
    assertEquals("dice_hidden", shows(activity, "1L"));
    waitForRoll();
    assertFaces("1234");
  }

  @Test
  public void destroyingTheActivityDropsAPendingRoll() throws Exception {
    tap("1L");
    // Destroying the activity before the delay ends means the roll never draws, so face_1L stays
    // zero.
    phone.pause().stop().destroy();
    waitForRoll();
    assertEquals(0, MainActivity.face_1L);
    assertEquals("dice_hidden", shows(activity, "1L"));
  }

  @Test
  public void testDeviceIsTheUpperCaseMd5OfAndroidId() {
    // A fixed ANDROID_ID makes getdeviceID predictable.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
    // MD5("abc") holds the byte 0x01, which md5 must pad to "01".
    assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5("abc"));
    assertEquals("900150983CD24FB0D6963F7D28E17F72", activity.getdeviceID());
    // The first request lists this device's ID and the second only the emulator, so the two log
    // lines come in that order.
    activity.checkTestID(new AdRequest.Builder().addTestDevice(activity.getdeviceID()).build());
    activity.checkTestID(new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
    assertEquals("Test device confirmed!!  :)", ShadowLog.getLogsForTag("debug adMob").get(0).msg);
    assertEquals("Test device not confirmed!!", ShadowLog.getLogsForTag("debug adMob").get(1).msg);
  }
}
