/*
 * Shows four pairs of dice and rolls them after a short delay, with an optional sound; pairs 1 and
 * 3 are drawn black and pairs 2 and 4 red. A tap goes to handleClick, which blanks the showing
 * pairs, plays the sound and schedules a Roll on the Timer. The Roll posts to the Handler, whose
 * callback draws eight new faces on the main thread and clears rolling. A long click switches a
 * pair between a covered image and its stored faces. Faces and flags are static fields, so
 * onCreate redraws the last faces of uncovered pairs when the activity is created again in the
 * same process, and the ad banner follows the activity's resume, pause and destroy calls.
 */
package com.melbefen.dice;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	static AdView adView;
	private	ImageButton	die_1L, die_1R, die_2L, die_2R, die_3L, die_3R, die_4L, die_4R;
	private Random rng = new Random();
  /**
   * At most one stream, on the music stream; onCreate loads the roll sound into it and keeps its
   * id in diceSound.
   */
  private SoundPool soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
  /**
   * Runs each Roll on its own background thread, which is why Roll must pass its work to handler.
   */
  private Timer timer = new Timer();
  private Handler handler;
  /**
   * Last rolled value of each die, 1 to 6, or 0 before the first roll; updateFace draws nothing
   * for 0.
   */
  static int	face_1L, face_1R, face_2L, face_2R;
  static int	face_3L, face_3R, face_4L, face_4R;
  static int	diceSound;
  /**
   * True means the pair is covered; all start true, so nothing is drawn until the first tap
   * uncovers every pair.
   */
  static boolean	hidden_1 = true;
  static boolean	hidden_2 = true;
  static boolean	hidden_3 = true;
  static boolean	hidden_4 = true;
  /**
   * soundOn is toggled by taps while every pair is covered, started marks that the first tap has
   * happened, and rolling stays true from a tap until the new faces are drawn.
   */
  static boolean	soundOn = false;
  static boolean	started = false;
  static boolean rolling = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// True builds a request that also registers this device's hashed id as a test device and
		// logs whether it was recognised.
		boolean testAdMob = false;				// change to true just for testing AdMob

    adView = findViewById(R.id.adMob);
    AdRequest adRequest = null;
    if (testAdMob)
    {
			String deviceID = getdeviceID();
			Log.d("debug deviceID", deviceID);
      adRequest = new AdRequest.Builder()
      		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
          .addTestDevice(deviceID)
          .build();
			checkTestID(adRequest);
    }
    else
    {
      // With the switch off, only the emulator counts as a test device.
      adRequest = new AdRequest.Builder()
    								.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
								    .build();
    }
    adView.loadAd(adRequest);
    diceSound = soundpool.load(this, R.raw.dice_roll, 1);
		die_1L = findViewById(R.id.dice_1L);
		die_1R = findViewById(R.id.dice_1R);
		die_2L = findViewById(R.id.dice_2L);
		die_2R = findViewById(R.id.dice_2R);
		die_3L = findViewById(R.id.dice_3L);
		die_3R = findViewById(R.id.dice_3R);
		die_4L = findViewById(R.id.dice_4L);
		die_4R = findViewById(R.id.dice_4R);
		// A covered pair or a face of 0 falls through updateFace without a change, so on a first
		// start the buttons keep the image they already have.
		updateFace(die_1L,face_1L,0,hidden_1);
		updateFace(die_1R,face_1R,0,hidden_1);
		updateFace(die_2L,face_2L,6,hidden_2);
		updateFace(die_2R,face_2R,6,hidden_2);
		updateFace(die_3L,face_3L,0,hidden_3);
		updateFace(die_3R,face_3R,0,hidden_3);
		updateFace(die_4L,face_4L,6,hidden_4);
		updateFace(die_4R,face_4R,6,hidden_4);
		// Both dice of a pair share one toggle, so a long press on either covers or uncovers the
		// whole pair; returning true consumes the press so it is not also handled as a tap.
		die_1L.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick1();
        return true;
      }
    });
		die_1R.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick1();
        return true;
      }
    });
		die_2L.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick2();
        return true;
      }
    });
		die_2R.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick2();
        return true;
      }
    });
		die_3L.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick3();
        return true;
      }
    });
		die_3R.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick3();
        return true;
      }
    });
		die_4L.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick4();
        return true;
      }
    });
		die_4R.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        handleLongClick4();
        return true;
      }
    });
    // Built here on the main thread, so callback runs where views may be changed.
    handler = new Handler(callback);
	}
	
  /**
   * The stored faces stay unchanged, so uncovering shows the last faces rolled, including ones
   * rolled while the pair was covered.
   */
  public void handleLongClick1()
  {
  	hidden_1 = !hidden_1;
  	if (hidden_1)
  	{
			die_1L.setImageResource(R.drawable.dice_roll);
			die_1R.setImageResource(R.drawable.dice_roll);
  	}
  	else
  	{
			updateFace(die_1L,face_1L,0,false);
			updateFace(die_1R,face_1R,0,false);
  	}
  }

  /**
   * Same as pair 1 but with offset 6, so the faces come out red.
   */
  public void handleLongClick2()
  {
  	hidden_2 = !hidden_2;
  	if (hidden_2)
  	{
			die_2L.setImageResource(R.drawable.dice_roll);
			die_2R.setImageResource(R.drawable.dice_roll);
  	}
  	else
  	{
			updateFace(die_2L,face_2L,6,false);
			updateFace(die_2R,face_2R,6,false);
  	}
  }

  public void handleLongClick3()
  {
  	hidden_3 = !hidden_3;
  	if (hidden_3)
  	{
			die_3L.setImageResource(R.drawable.dice_roll);
			die_3R.setImageResource(R.drawable.dice_roll);
  	}
  	else
  	{
			updateFace(die_3L,face_3L,0,false);
			updateFace(die_3R,face_3R,0,false);
  	}
  }

  /**
   * Same as pair 2, red faces with offset 6.
   */
  public void handleLongClick4()
  {
  	hidden_4 = !hidden_4;
  	if (hidden_4)
  	{
			die_4L.setImageResource(R.drawable.dice_roll);
			die_4R.setImageResource(R.drawable.dice_roll);
  	}
  	else
  	{
			updateFace(die_4L,face_4L,6,false);
			updateFace(die_4R,face_4R,6,false);
  	}
  }

  /**
   * The first tap (started still false) reveals all four pairs and rolls. After that, a tap with
   * every pair hidden only toggles sound, and any other tap rolls the pairs that are showing.
   */
  public void handleClick(View view)
  {
  	// Requiring started lets the very first tap, when every pair is still covered from launch,
  	// roll instead of toggling sound.
  	if (started && hidden_1 && hidden_2 && hidden_3 && hidden_4)
  	{
  			soundOn = !soundOn;
  			if (soundOn)
					Toast.makeText(getApplicationContext(),"Sound is ON\n",
							     Toast.LENGTH_SHORT).show();
  			else
					Toast.makeText(getApplicationContext(),"Sound is OFF\n",
							     Toast.LENGTH_SHORT).show();
  	}
  	else
  	{
			if (!started)
			{
				started = true;
	  		hidden_1 = false;
	  		hidden_2 = false;
	  		hidden_3 = false;
	  		hidden_4 = false;
			}
			// A tap while a roll is pending does nothing, so at most one Roll waits at a time.
			if (!rolling)
			{
				rolling = true;
	  		// Only showing pairs switch to the blank dice_hidden image; covered pairs keep their
	  		// dice_roll image.
	  		if (!hidden_1)
	  		{
					die_1L.setImageResource(R.drawable.dice_hidden);
					die_1R.setImageResource(R.drawable.dice_hidden);
	  		}
	  		if (!hidden_2)
	  		{
					die_2L.setImageResource(R.drawable.dice_hidden);
					die_2R.setImageResource(R.drawable.dice_hidden);
	  		}
	  		if (!hidden_3)
	  		{
					die_3L.setImageResource(R.drawable.dice_hidden);
					die_3R.setImageResource(R.drawable.dice_hidden);
	  		}
	  		if (!hidden_4)
	  		{
					die_4L.setImageResource(R.drawable.dice_hidden);
					die_4R.setImageResource(R.drawable.dice_hidden);
	  		}
	  		if (soundOn)
	  			soundpool.play(diceSound,1,1,0,0,1);
        timer.schedule(new Roll(),400);		// roll dice after delay
			}
  	}
  }

  /**
   * Runs on the Timer's thread, which may not touch views, so it only posts message 0 to handler.
   */
  class	Roll extends TimerTask
  {
		@Override
		public void run() 
		{
			handler.sendEmptyMessage(0);
		}
		
	};

  public String getdeviceID()
  {
    String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
    // Upper-casing with a fixed locale keeps the hex id the same whatever the device language.
    return md5(android_id).toUpperCase(Locale.ENGLISH);
  }

  public void checkTestID(AdRequest adRequest)
  {
		if (adRequest.isTestDevice(this))
		{
			Log.d("debug adMob","Test device confirmed!!  :)");
		}
		else
		{
			Log.d("debug adMob","Test device not confirmed!!");
		}
  }  

  /**
   * Gives new faces to all eight dice, covered pairs included, but updateFace draws only the pairs
   * that are showing.
   */
  Handler.Callback callback = new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg) 
    {
      // nextInt(6) gives 0 to 5, so adding 1 yields 1 to 6.
      face_1L = rng.nextInt(6)+1;
    	face_1R = rng.nextInt(6)+1;
    	face_2L = rng.nextInt(6)+1;
    	face_2R = rng.nextInt(6)+1;
    	face_3L = rng.nextInt(6)+1;
    	face_3R = rng.nextInt(6)+1;
    	face_4L = rng.nextInt(6)+1;
    	face_4R = rng.nextInt(6)+1;
		  updateFace(die_1L,face_1L,0,hidden_1);
		  updateFace(die_1R,face_1R,0,hidden_1);
		  updateFace(die_2L,face_2L,6,hidden_2);
		  updateFace(die_2R,face_2R,6,hidden_2);
		  updateFace(die_3L,face_3L,0,hidden_3);
		  updateFace(die_3R,face_3R,0,hidden_3);
		  updateFace(die_4L,face_4L,6,hidden_4);
		  updateFace(die_4R,face_4R,6,hidden_4);
		  // Cleared only after the faces are drawn, so the next tap can start another roll.
		  rolling = false;
      return true;
    }
  };

  /**
   * Returns the MD5 digest of s as 32 lowercase hex digits, or an empty string if the algorithm is
   * unavailable; getBytes uses the platform default charset.
   */
  public	static	final	String md5(final String s)
  {
    try
    {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();
       
      // Create Hex String
      StringBuffer hexString = new StringBuffer();
      for (int i=0; i<messageDigest.length; i++)
      {
        // Masking with 0xFF maps a negative byte to 0 to 255; a byte of 0x0A gives "a", which the
        // loop pads to "0a".
        String	h = Integer.toHexString(0xFF & messageDigest[i]);
        while (h.length() < 2)
            h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.d("debug stacktrace","No Such Algorithm");
    }
    return "";
  }
    
  /**
   * Draws face plus the colour offset on ref unless hidden; a covered die or an offset face
   * outside 1 to 12 keeps its current image.
   */
  public void	updateFace(ImageButton ref, int face, int color, boolean hidden)
  {
  	// The offset selects the colour set: 0 keeps faces 1 to 6 on the black images, and 6 maps them
  	// onto the red ones, so a rolled 4 with offset 6 becomes 10 and shows red_dice_4. A face of 0,
  	// none rolled yet, takes no offset, so it hits the default case on red pairs as on black ones.
  	if (face > 0)
  		face += color;				// add offset for face for red or black dice
		if (!hidden)
		{
			switch (face)
			{
				case	1:
					ref.setImageResource(R.drawable.black_dice_1);
		  		break;
		  		
				case	2:
					ref.setImageResource(R.drawable.black_dice_2);
		  		break;
		  		
				case	3:
					ref.setImageResource(R.drawable.black_dice_3);
		  		break;
		  		
				case	4:
					ref.setImageResource(R.drawable.black_dice_4);
		  		break;
		  		
				case	5:
					ref.setImageResource(R.drawable.black_dice_5);
		  		break;
		  		
				case	6:
					ref.setImageResource(R.drawable.black_dice_6);
		  		break;
		  		
				case	7:
					ref.setImageResource(R.drawable.red_dice_1);
		  		break;
		  		
				case	8:
					ref.setImageResource(R.drawable.red_dice_2);
		  		break;
		  		
				case	9:
					ref.setImageResource(R.drawable.red_dice_3);
		  		break;
		  		
				case	10:
					ref.setImageResource(R.drawable.red_dice_4);
		  		break;
		  		
				case	11:
					ref.setImageResource(R.drawable.red_dice_5);
		  		break;
		  		
				case	12:
					ref.setImageResource(R.drawable.red_dice_6);
		  		break;
		  		
				default:
		  		break;
			}
		}
  }

  @Override
  public void onResume() 
  {
  	super.onResume();
  	// Restarts the banner and any sound that onPause paused.
  	adView.resume();
  	soundpool.autoResume();
  }
  
  @Override
  protected void onPause()
  {
  	super.onPause();
  	adView.pause();
    // Pausing the roll sound keeps it from playing on while the activity is in the background;
    // onResume lets it play on.
    soundpool.autoPause();
  }
  
  @Override
  protected void onDestroy()
  {
  	super.onDestroy();
  	// Frees the banner and the sound pool before the timer is stopped.
  	adView.destroy();
  	soundpool.release();
   	// Cancelling the timer drops any roll still pending, so it cannot post to this activity after
   	// it is destroyed; clearing rolling lets the next activity roll again.
   	timer.cancel();
   	rolling = false;
  }
 
}
