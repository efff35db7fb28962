/*
 * Builds a grid of picture buttons, one for each file in the "soundboard" asset folder. Tapping a
 * button plays its sound in a dialog that shows its picture, and a long press offers ringtone,
 * notification or send options. Holding the on-screen volume buttons changes the music stream
 * volume from background threads, which post to a handler so that the meter redraws on the UI
 * thread. The lifecycle callbacks stop playback, pause, resume and destroy the banner ad, and
 * start and end the analytics session. Each button's index into mSoundList is stored as its view
 * tag and read back on click, and the playing dialog and its buttons are static so the static
 * soundComplete can reach them.
 */
package edu.mitevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class Soundboard extends Activity
{
	/**
	 * Menu item ids, matched in onOptionsItemSelected; their values only need to differ.
	 */
	private static final int ACTION_EXIT = 1;
	private static final int ACTION_MORE_APPS = 7;
	/**
	 * Static so that soundComplete, which has no instance, can reach them; each onCreate
	 * overwrites them with the newest activity's views.
	 */
	private static ImageView mCloseButton;
	private static Dialog mPlayingDialog;
	private static ImageView mRepeatButton;
	AdRequest adRequest;
	AdView admobView;
	private ImageView birdSongsButton;
	LinearLayout mAdSpace;
	private String[] mAnimalNames;
	private AudioManager mAudioManager;
	private LinearLayout mDialogButtonRow;
	private Typeface mDigitalFont;
	private ImageView mPlayingDialogImage;
	/**
	 * Asset file names such as "x.mp3". A button's tag i is its index into this array, so the
	 * order of the array fixes both the grid order and the tags.
	 */
	private String[] mSoundList;
	private SoundPlayer mSoundPlayer;
	private String mTempDir;
	private ImageButton mVolumeDownButton;
	private TextView mVolumeLabel;
	/**
	 * Cached music stream volume. The volume threads change it step by step, and updateVolumeMeter
	 * and onResume reload it from the AudioManager.
	 */
	private int mVolumeLevel;
	private int mVolumeMax;
	private ImageView mVolumeMeter;
	/**
	 * Created in onCreate on the main thread, so its messages run updateVolumeMeter there even
	 * when the background volume loops send them.
	 */
	private Handler mVolumeMeterHandler;
	private TextView mVolumeMeterLevel;
	private ImageButton mVolumeUpButton;
	private int mSoundCount = 0;
	private HashMap<String, String> mFlurryEventParameters = new HashMap<String, String>();
	/**
	 * Replaced in onCreate by the real display width, which sizes the grid cells and the dialog
	 * picture.
	 */
	private int mScreenWidth = 320;
	/**
	 * Shared by both volume buttons; each background loop runs only while it is true.
	 */
	private boolean mVolumePressed = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundboard);

        // Scratch folder on external storage that sendToFriend hands to SoundPlayer; it is emptied
        // on every launch.
        mTempDir = Environment.getExternalStorageDirectory() + "/example.publisher/animalvoice/temp/";
        mAudioManager = (AudioManager)getSystemService(Activity.AUDIO_SERVICE);

        mDigitalFont = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
        mVolumeLabel = (TextView)findViewById(R.id.volumeLabel);
        mVolumeMeter = (ImageView)findViewById(R.id.volumeMeter);
        mVolumeUpButton = (ImageButton)findViewById(R.id.volumeUpButton);
        mVolumeDownButton = (ImageButton)findViewById(R.id.volumeDownButton);
        mVolumeMeterLevel = (TextView)findViewById(R.id.volumeMeterLevel);

        mVolumeLabel.setTypeface(mDigitalFont);
        mVolumeMeterLevel.setTypeface(mDigitalFont);

        // A Handler built with no Looper binds to the current thread's looper, here the main one,
        // because views may only be touched from that thread.
        mVolumeMeterHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                updateVolumeMeter();
            }
        };

        mVolumeUpButton.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    mVolumePressed = false;
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    mVolumePressed = true;
                    // Keep raising the volume while the button is held down
                    Thread thread = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            // The flag is re-read after every 300 ms sleep, so releasing the
                            // button ends this thread within one step. Both buttons share
                            // mVolumePressed, so any ACTION_UP or ACTION_CANCEL stops whichever
                            // loop is running.
                            while(mVolumePressed)
                            {
                                volumeUp();

                                try
                                {
                                    Thread.sleep(300);
                                }
                                catch(InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    thread.start();
                }

                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // such as its pressed look, still runs.
                return false;
            }
        });

        mVolumeDownButton.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    mVolumePressed = false;
                }
                else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    mVolumePressed = true;
                    // Keep lowering the volume while the button is held down
                    Thread thread = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            while(mVolumePressed)
                            {
                                volumeDown();

                                try
                                {
                                    Thread.sleep(300);
                                }
                                catch(InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    thread.start();
                }

                return false;
            }
        });

        // Built once and reused by every playSound call: the picture sits on top, and below it a
        // row holds repeat, a spacer and close.
        mPlayingDialog = new Dialog(this);
        mPlayingDialog.setContentView(R.layout.playing_dialog);
        mPlayingDialogImage = new ImageView(this);
        mPlayingDialogImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mPlayingDialogImage.setAdjustViewBounds(true);
        mPlayingDialog.addContentView(mPlayingDialogImage, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        mDialogButtonRow = new LinearLayout(this);
        mDialogButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        mRepeatButton = new ImageView(this);
        mRepeatButton.setImageResource(R.drawable.repeat);

        mDialogButtonRow.addView(mRepeatButton);
        View buttonSpacer = new TextView(this);
        // Weight 1 lets the spacer take the row's spare width, which pushes the close icon to the
        // far right.
        buttonSpacer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
        mDialogButtonRow.addView(buttonSpacer);
        mCloseButton = new ImageView(this);
        mCloseButton.setImageResource(R.drawable.notification_error);
        mDialogButtonRow.addView(mCloseButton);
        mDialogButtonRow.setGravity(Gravity.BOTTOM);
        mPlayingDialog.addContentView(mDialogButtonRow, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
        mAnimalNames = getResources().getStringArray(R.array.animalNames);
        // The music stream is set to its maximum at launch. onResume then reads the level back to
        // seed mVolumeLevel and the meter.
        mVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeMax, AudioManager.FLAG_PLAY_SOUND);
        // The directory must exist before it is listed. Leftover files from earlier sends are then
        // deleted one by one, and a failed delete is ignored, as is a directory that can't be made.
        if(!new File(mTempDir).exists())
            new File(mTempDir).mkdirs();

        // Clear out files left in the temp directory
        String[] tempFiles = new File(mTempDir).list();
        for(int i = 0; tempFiles != null && i < tempFiles.length; i++)
        {
            try
            {
                new File(mTempDir + tempFiles[i]).delete();
            }
            catch(Exception e) { }
        }

        AssetManager assets = getResources().getAssets();
        // If assets.list throws, mSoundList keeps this one-element array, and a long toast reports
        // the error.
        mSoundList = new String[1];

        try
        {
            mSoundList = assets.list("soundboard");
        }
        catch(IOException e)
        {
            Toast msg = Toast.makeText(this, R.string.asset_list_error, Toast.LENGTH_LONG);
            msg.setDuration(Toast.LENGTH_LONG);
            msg.setText(R.string.asset_list_error);
            msg.show();
            e.printStackTrace();
        }

        TableLayout soundTable = (TableLayout)findViewById(R.id.soundTable);
        TableRow tableRow = new TableRow(this);
		// Example: a 720 px wide screen gives imageWidth = 720 / 2 - 30 = 330, and each cell is
		// then 330 by (int)(330 / 1.6) = 206 px.
		int columnCount = 2;
        mSoundCount = mSoundList.length;
        int currentColumn = 1;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        int imageWidth = mScreenWidth / columnCount - 30;

        for(int i = 0; i < mSoundCount; i++)
        {
            // currentColumn runs from 1 to columnCount. A new row starts at column 1, and a full
            // row, or the last one however full, is padded, added to the table, and reset to 0
            // before the increment brings it back to 1.
            if(currentColumn == 1)
            {
                tableRow = new TableRow(this);
                tableRow.setTag(i);
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            }

            ImageView soundButton = new ImageView(this);
            soundButton.setLayoutParams(new TableRow.LayoutParams(imageWidth, (int)(imageWidth / 1.6f)));
            soundButton.setScaleType(ImageView.ScaleType.FIT_XY);
            try
            {
                // The picture is looked up by the file name without ".mp3". If the lookup throws,
                // the button stays blank but keeps its tag and listeners.
                soundButton.setImageBitmap(BitmapUtil.getBitmap(this, mSoundList[i].replace(".mp3", ""), imageWidth, true));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // playSound and chooser read this tag back through toString and parseInt.
            soundButton.setTag(i);
            soundButton.setLongClickable(true);
            soundButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    playSound(v);
                }
            });
            soundButton.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    chooser(v);
                    return true;
                }
            });
            tableRow.setGravity(Gravity.CENTER);
            tableRow.addView(soundButton);
            // Example with five sounds: i=0 and i=1 fill row one, which is added at i=1; i=2 and
            // i=3 form row two; i=4 starts row three, and as the last item it is added at once
            // holding a single button.
            if(currentColumn == columnCount || i == mSoundCount - 1)
            {
                tableRow.setPadding(0, 7, 0, 7);
                soundTable.addView(tableRow);
                currentColumn = 0;
            }
            else
            {
                // A 15 px gap goes only after a cell that does not end its row, so rows never end
                // with a spacer.
                TextView cellSpacer = new TextView(this);
                cellSpacer.setLayoutParams(new TableRow.LayoutParams(15, 15));
                tableRow.addView(cellSpacer);
            }

            currentColumn++;
        }

        mSoundPlayer = new SoundPlayer(this);
        mAdSpace = (LinearLayout)findViewById(R.id.adSpace);
        adRequest = new AdRequest.Builder().build();
        admobView = new AdView(this);
        admobView.setAdSize(AdSize.SMART_BANNER);
        admobView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        mAdSpace.addView(admobView);
        // A successful check loads the ad. A user-recoverable error shows the Play services dialog
        // instead, and cancelling that dialog closes the activity. Any other result neither loads
        // an ad nor shows a dialog.
        int playServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(playServices == ConnectionResult.SUCCESS)
        {
            admobView.loadAd(adRequest);
        }
        else if(GooglePlayServicesUtil.isUserRecoverableError(playServices))
        {
            // The value 1 is the request code that comes back with the dialog's result.
            Dialog playDialog = GooglePlayServicesUtil.getErrorDialog(playServices, this, 1);
            playDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialogInterface)
                {
                    finish();
                }
            });
            playDialog.show();
        }

        birdSongsButton = (ImageView)findViewById(R.id.birdSongs);
        // About half a grid cell: with imageWidth 330 this is (int)(330 / 2.1F) = 157 px.
        birdSongsButton.setMaxWidth((int)(imageWidth / 2.1F));
        try
        {
            birdSongsButton.setImageBitmap(BitmapUtil.getBitmap(this, "bird_songs_feature", (int)(imageWidth / 2.1F), true));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        birdSongsButton.setOnClickListener(new BirdSongsClickListener());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops playback when the activity leaves the foreground, so a sound doesn't keep playing
		// behind another screen.
		mSoundPlayer.stop();
		admobView.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads the stream volume, because hardware keys or other apps may have changed it while
		// the activity was paused.
		mVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		updateVolumeMeter();
		admobView.resume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The dialog is held in a static field, so it is dismissed here or its window leaks.
		mPlayingDialog.dismiss();
		admobView.destroy();
	}

	/**
	 * Play sound for selected button
	 * @param v the sound button, tagged with its index in the sound list
	 */
	public void playSound(View v)
	{
		// The tag is the index set in onCreate.
		int soundId = Integer.parseInt(v.getTag().toString());
		String selectedSound = mSoundList[soundId];
        try
        {
			// Here the picture is loaded at full screen width with a false flag, where the grid
			// uses imageWidth and true.
			mPlayingDialogImage.setImageBitmap(BitmapUtil.getBitmap(this, selectedSound.replace(".mp3", ""), mScreenWidth, false));
			String name = selectedSound.replace(".mp3", "");
			mPlayingDialog.setTitle(name);
			mRepeatButton.setVisibility(View.VISIBLE);
            // A new listener bound to this sound replaces any earlier one, so repeat always
            // replays the sound last chosen.
            mRepeatButton.setOnClickListener(new PlaySoundClickListener(selectedSound));
            mCloseButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    mPlayingDialog.dismiss();
                    mSoundPlayer.stop();
                }
            });
            // If anything above throws, the dialog is not shown, but the sound still plays because
            // playSound below sits outside the try.
            mPlayingDialog.show();
        }
		catch(Exception e)
        {
			e.printStackTrace();
        }
        mSoundPlayer.playSound(selectedSound);
	}

    public void saveRingtone(String soundName)
    {
        // The toast's first text is always replaced by the success or failure string before it is
        // shown.
        boolean success = mSoundPlayer.setRingtone(soundName);
        Toast msg = Toast.makeText(this, "ACTION_EXIT", Toast.LENGTH_LONG);
        if(success)
        {
            msg.setText(R.string.ringtone_success);
        }
        else
        {
            msg.setText(R.string.ringtone_fail);
        }
        msg.show();
    }

    public void saveNotification(String soundName)
    {
        // Same pattern as saveRingtone, with the notification strings.
        boolean success = mSoundPlayer.setNotification(soundName);
        Toast msg = Toast.makeText(this, "Exit", Toast.LENGTH_LONG);
        if(success)
        {
            msg.setText(R.string.notification_success);
        }
        else
        {
            msg.setText(R.string.notification_fail);
        }
        msg.show();
    }

    private void sendToFriend(String soundName)
    {
        mSoundPlayer.sendToFriend(soundName, mTempDir);
    }

    private void chooser(View v)
    {
        // Resolves the long-pressed button's tag to its file name. The name is final so that the
        // dialog callback can use it later.
        final String selectedSound = mSoundList[Integer.parseInt(v.getTag().toString())];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_options);
        builder.setItems(R.array.saveOptions, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the position in R.array.saveOptions: 0 sets a ringtone, 1 a
                // notification and 2 sends the file. Any other position does nothing.
                switch(which)
                {
                case 0:
                    saveRingtone(selectedSound);
                    break;

                case 1:
                    saveNotification(selectedSound);
                    break;

                case 2:
                    sendToFriend(selectedSound);
                    break;

                default:
                    break;
                }

            }
        });
        builder.show();
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The menu is rebuilt each time it is prepared, and clearing it first stops the items from
		// piling up. Order 0 puts More apps above Exit, which has order 10.
		menu.clear();
		menu.add(0, ACTION_EXIT, 10, getString(R.string.exit_soundboard));
		menu.add(0, ACTION_MORE_APPS, 0, getString(R.string.more_apps));
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both handled cases break out to super, whose return value becomes this method's result.
		switch(item.getItemId())
		{
		case (ACTION_EXIT):
        {
            finish();
            break;
        }
		
		case (ACTION_MORE_APPS):
        {
            // Opens a store search with the VIEW intent, then logs the visit to Flurry with the
            // shared, empty parameter map.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""));
            startActivity(appIntent);
            FlurryAgent.onEvent("Viewed More Apps", mFlurryEventParameters);
            break;
        }

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows repeat and close again, but only while the shared dialog is still showing; a dismissed
	 * dialog is left alone.
	 */
	public static void soundComplete()
	{
    	if(mPlayingDialog.isShowing())
        {
			mRepeatButton.setVisibility(View.VISIBLE);
        	mCloseButton.setVisibility(View.VISIBLE);
        }
	}

    private void updateVolumeMeter()
    {
        mVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Percentage of the maximum, truncated. Example: level 7 of 15 gives (int)(0.4667 * 100) =
        // 46, which selects volume_meter_4.
        int meterLevel = (int)((float)mVolumeLevel / mVolumeMax * 100f);
        mVolumeMeterLevel.setText(Integer.toString(meterLevel));
        // Each band of ten points picks one meter image. Any value outside 0 to 99, which for a
        // full stream means 100, falls through to volume_meter_10.
        if(meterLevel >= 0 && meterLevel <= 9)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_0);
        }
        else if(meterLevel >= 10 && meterLevel <= 19)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_1);
        }
        else if(meterLevel >= 20 && meterLevel <= 29)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_2);
        }
        else if(meterLevel >= 30 && meterLevel <= 39)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_3);
        }
        else if(meterLevel >= 40 && meterLevel <= 49)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_4);
        }
        else if(meterLevel >= 50 && meterLevel <= 59)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_5);
        }
        else if(meterLevel >= 60 && meterLevel <= 69)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_6);
        }
        else if(meterLevel >= 70 && meterLevel <= 79)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_7);
        }
        else if(meterLevel >= 80 && meterLevel <= 89)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_8);
        }
        else if(meterLevel >= 90 && meterLevel <= 99)
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_9);
        }
        else
        {
            mVolumeMeter.setImageResource(R.drawable.volume_meter_10);
        }
    }

    private void volumeUp()
    {
        // Runs on a background thread and works from the cached level rather than the stream.
        // Example: max 15 and level 14 give 93, so the stream is set to 15; at level 15 the result
        // is 100, so nothing changes.
        int meterLevel = (int)((float)mVolumeLevel / mVolumeMax * 100f);
        if(meterLevel < 100)
        {
            // The cached level is raised only after the stream is set, and the meter message then
            // redraws from the stream's real value.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel + 1, AudioManager.FLAG_PLAY_SOUND);
            mVolumeLevel++;
            mVolumeMeterHandler.sendMessage(Message.obtain(mVolumeMeterHandler));
        }
    }

    private void volumeDown()
    {
        int meterLevel = (int)((float)mVolumeLevel / mVolumeMax * 100f);
        // The lower bound: at level 0 the result is 0, so the volume never goes below zero.
        if(meterLevel > 0)
        {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeLevel - 1, AudioManager.FLAG_PLAY_SOUND);
            mVolumeLevel--;
            mVolumeMeterHandler.sendMessage(Message.obtain(mVolumeMeterHandler));
        }
    }

	/**
	 * Holds one sound name so that the dialog's repeat button can replay it without a view tag.
	 */
	class PlaySoundClickListener implements View.OnClickListener
	{
		private final String selectedSound;
		
		PlaySoundClickListener(String selectedSound)
		{
			this.selectedSound = selectedSound;
		}
		
		public void onClick(View v)
		{
			mRepeatButton.setVisibility(View.VISIBLE);
			mSoundPlayer.playSound(selectedSound);
		}
	}

    @Override
    public void onStart()
    {
    	super.onStart();
        // With a continue window of 60000 ms, returning to the app within a minute of onStop
        // resumes the same Flurry session rather than starting a new one.
        FlurryAgent.setContinueSessionMillis(60000L);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
    	super.onStop();
        // Paired with onStartSession in onStart, so each start is matched by an end.
        FlurryAgent.onEndSession(this);
    }
	
	class BirdSongsClickListener implements View.OnClickListener
	{
        public void onClick(View v)
        {
           FlurryAgent.onEvent("Click Bird Songs Button");
           // The catch keeps a missing store app or an unresolved intent from crashing the click;
           // the analytics event is logged before the launch.
           try
           {
        	   Intent birdSongsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.birdsongs"));
               startActivity(birdSongsIntent);
           }
           catch(Exception e)
           {
        	   e.printStackTrace();
           }
        }
	}
}
