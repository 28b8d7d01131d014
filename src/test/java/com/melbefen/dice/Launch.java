package com.melbefen.dice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: Robolectric, the app's host here, starts the real MainActivity as a phone
 * would and plays the gestures of -Dgestures, such as "tap 1L, long 2R, tap 3L, turn", printing
 * after each what the eight dice show and the toast, if any. mvn -q test runs it only when named
 * with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  /**
   * Order matches the face_ fields from 1L to 4R; MainActivityTest takes index i / 2 as the pair,
   * so 2L and 2R (index 2 and 3) are pair 2.
   */
  static final String[] DICE = {"1L", "1R", "2L", "2R", "3L", "3R", "4L", "4R"};

  @Test
  public void start() throws InterruptedException {
    ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
    show("start", phone.get());
    for (String gesture : System.getProperty("gestures", "").split(",")) {
      String[] words = gesture.trim().split(" +");
      // An empty -Dgestures splits to a single empty word, so the run prints only the start line.
      if (words[0].isEmpty()) {
        continue;
      }
      // Cleared so the toast printed after a gesture is only one that this gesture raised.
      ShadowToast.reset();
      if (words[0].equals("turn")) {
        phone.recreate();
      } else if (words[0].equals("tap")) {
        die(phone.get(), words[1]).performClick();
      } else if (words[0].equals("long")) {
        die(phone.get(), words[1]).performLongClick();
      } else {
        throw new IllegalArgumentException("not a gesture: " + gesture + " (tap DIE, long DIE, turn)");
      }
      waitForRoll();
      show(gesture.trim(), phone.get());
    }
  }

  /** Waits past the 400 ms delay and lets a pending roll draw its faces. */
  static void waitForRoll() throws InterruptedException {
    // The 300 ms beyond the delay is a margin; idle() then runs whatever is due on the main
    // looper, such as the roll that draws the faces.
    Thread.sleep(700);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static View die(MainActivity activity, String name) {
    int id = activity.getResources().getIdentifier("dice_" + name, "id", activity.getPackageName());
    // getIdentifier gives 0 for a name with no such id, such as "5L".
    if (id == 0) {
      throw new IllegalArgumentException("no die " + name + ": 1L to 4R");
    }
    return activity.findViewById(id);
  }

  static String shows(MainActivity activity, String name) {
    ImageButton die = (ImageButton) die(activity, name);
    // The drawable's resource name, such as dice_roll or red_dice_4, is what show prints.
    return activity.getResources().getResourceEntryName(
        shadowOf(die.getDrawable()).getCreatedFromResId());
  }

  static void show(String gesture, MainActivity activity) {
    StringBuilder line = new StringBuilder(gesture + ":");
    for (String name : DICE) {
      line.append(' ').append(name).append('=').append(shows(activity, name));
    }
    if (ShadowToast.getTextOfLatestToast() != null) {
      // The app's toasts end in a newline, as "Sound is ON\n"; trimmed, each gesture stays on one
      // output line.
      line.append(" toast \"").append(ShadowToast.getTextOfLatestToast().trim()).append('"');
    }
    System.out.println(line);
  }
}
