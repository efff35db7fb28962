/*
 * Robolectric tests drive the Soundboard activity through its lifecycle and check its sound grid,
 * volume buttons and meter, menu, sound dialog, save options and startup check. setUp hooks the
 * shadow MediaPlayer so that every player created is recorded in players, every source lasts 500
 * ms, and an asset descriptor becomes a data source named by its offset; lastPlayer relies on that
 * naming to tell which sound a player holds. Each test calls start first, optionally installing
 * the com.google.android.gms package, and then finds picture buttons by grid index through
 * soundButton. Analytics and ad calls are checked by counting log lines with logCount.
 */
package edu.mitevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundboardTest
{
	/**
	 * Relative to external storage; start is expected to empty this folder, and sending copies
	 * sounds into it.
	 */
	private static final String TEMP_DIR = "example.publisher/animalvoice/temp/";
	/**
	 * The colour of pixel (2, 2) in each sound's picture, in grid order: cat, cow, dog, owl.
	 */
	private static final int[] PICTURE_COLOURS = {0xFFE07B22, 0xFF6B4226, 0xFF2F6FD0, 0xFF7B3FA0};
	/**
	 * Every player the shadow creates, in order, so the last entry is the current one and earlier
	 * ones can be checked for release.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<Soundboard> controller;
	private Soundboard activity;
	private AudioManager audio;

	@Before
	public void setUp()
	{
		audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// The host's part: the shadow player is told each sound lasts 500 ms, and names an asset
		// by its offset in the apk.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Assets in one apk differ by offset, so this gives each sound its own data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
	}

	private void start(boolean playServices)
	{
		// The availability check asks the PackageManager for this package, so installing it makes
		// the check succeed; without it, the error dialog path is taken.
		if(playServices)
		{
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		// setup runs create, start, postCreate, resume and visible, so the activity is fully shown
		// before any assertion.
		controller = Robolectric.buildActivity(Soundboard.class).setup();
		activity = controller.get();
	}

	private ImageView soundButton(int index)
	{
		ViewGroup row = (ViewGroup)((TableLayout)activity.findViewById(R.id.soundTable)).getChildAt(index / 2);
		// Two sounds per row, with pictures at children 0 and 2 of a row: index 3 gives row 3 / 2
		// = 1 and child 3 % 2 * 2 = 2.
		return (ImageView)row.getChildAt(index % 2 * 2);
	}

	private static Bitmap picture(ImageView view)
	{
		return ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	private void assertMeter(String level, int meterImage)
	{
		// Idling the main looper first lets posted meter updates land before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(level, ((TextView)activity.findViewById(R.id.volumeMeterLevel)).getText().toString());
		ImageView meter = activity.findViewById(R.id.volumeMeter);
		assertEquals(meterImage, shadowOf(meter.getDrawable()).getCreatedFromResId());
	}

	private static long logCount(String tag, String start)
	{
		// Counts messages under tag that begin with start, e.g. "ad requested" matches "ad
		// requested for ...".
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(start)).count();
	}

	@Test
	public void startShowsTheGridAtFullVolumeClearsTempAndRequestsTheBanner() throws Exception
	{
		File leftOver = new File(Environment.getExternalStorageDirectory(), TEMP_DIR + "old.mp3");
		leftOver.getParentFile().mkdirs();
		leftOver.createNewFile();
		start(true);

		// Four sounds at two per row make two rows.
		assertEquals(2, ((TableLayout)activity.findViewById(R.id.soundTable)).getChildCount());
		for(int i = 0; i < PICTURE_COLOURS.length; i++)
			assertEquals(PICTURE_COLOURS[i], picture(soundButton(i)).getPixel(2, 2));
		// Scaled to half the screen less 30 px, keeping the 320 x 200 pictures' aspect ratio.
		Bitmap cat = picture(soundButton(0));
		// E.g. a 480 px wide display gives 210 px, and the height is round(210 * 200 / 320) =
		// round(131.25) = 131.
		int width = activity.getResources().getDisplayMetrics().widthPixels / 2 - 30;
		assertEquals(width, cat.getWidth());
		assertEquals(Math.round(width * 200f / 320), cat.getHeight());
		TextView label = activity.findViewById(R.id.volumeLabel);
		assertEquals("fonts/digital.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(label.getTypeface(), ((TextView)activity.findViewById(R.id.volumeMeterLevel)).getTypeface());
		// Start is expected to raise music to its maximum, which the meter shows as "100" with
		// image 10.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertMeter("100", R.drawable.volume_meter_10);
		assertFalse(leftOver.exists());
		// Exactly one request shows the banner was loaded once.
		assertEquals(1, logCount("AdView", "ad requested"));
	}

	/** The apk's assets, with the sound folder listed one sound short, as if it held three. */
	@Implements(AssetManager.class)
	public static class ThreeSoundAssets extends ShadowArscAssetManager14
	{
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException
		{
			String[] list = ShadowArscAssetManager10.nativeList(ptr, path);
			// Only the soundboard folder is trimmed to its first three entries; every other path
			// is listed unchanged.
			return path.equals("soundboard") ? Arrays.copyOf(list, 3) : list;
		}
	}

	@Test
	@Config(shadows = ThreeSoundAssets.class)
	public void startShowsAnOddLastSoundWithoutATempFolder() throws Exception
	{
		// A file where the temp folder should be, so it can be neither made nor listed.
		File temp = new File(Environment.getExternalStorageDirectory(), TEMP_DIR);
		temp.getParentFile().mkdirs();
		temp.createNewFile();
		start(true);

		// Three sounds still need two rows, and the third sits alone in row 1 with its own
		// picture.
		assertEquals(2, ((TableLayout)activity.findViewById(R.id.soundTable)).getChildCount());
		assertEquals(PICTURE_COLOURS[2], picture(soundButton(2)).getPixel(2, 2));
	}

	private void touch(int button, int action)
	{
		// One pointer at (0, 0); the volume buttons are driven by separate down and up events, not
		// by clicks.
		activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	/** Holds the button until the music volume reaches target and holdMillis more, then releases it. */
	private void press(int button, int target, long holdMillis) throws InterruptedException
	{
		touch(button, MotionEvent.ACTION_DOWN);
		// Polls every 10 ms for about 3 s at most, using real sleeps, so the volume must change
		// without the test idling the main looper.
		for(int waited = 0; audio.getStreamVolume(AudioManager.STREAM_MUSIC) != target && waited < 3000; waited += 10)
			Thread.sleep(10);
		Thread.sleep(holdMillis);
		touch(button, MotionEvent.ACTION_UP);
		// Waiting 700 ms after release, then checking target again, shows that stepping stopped on
		// ACTION_UP and did not overshoot.
		Thread.sleep(700);
		assertEquals(target, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void holdingAVolumeButtonStepsUntilReleasedOrAtItsLimit() throws Exception
	{
		start(true);
		// Going down from 15 to 13 shows "86" and image 8: 13 of 15 is 86.7 percent and 8.67
		// tenths, both cut down.
		press(R.id.volumeDownButton, 13, 0);
		assertMeter("86", R.drawable.volume_meter_8);
		// Holding 700 ms past 15 checks that stepping stops at the maximum.
		press(R.id.volumeUpButton, 15, 700);

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// The volume changed behind the activity's back, so pausing and resuming makes it read the
		// value again before the button is pressed.
		controller.pause().resume();
		press(R.id.volumeDownButton, 0, 700);
		// Held 700 ms at 0, the volume stays at 0 and the meter shows its empty image.
		assertMeter("0", R.drawable.volume_meter_0);
	}

	@Test
	public void menuOpensMoreAppsAndExits()
	{
		start(true);
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		activity.onOptionsItemSelected(menuItem(menu, R.string.more_apps));
		Intent moreApps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
		assertEquals("market://search?q=pub:\"Example Publisher\"", moreApps.getDataString());
		assertEquals(1, logCount("FlurryAgent", "event Viewed More Apps"));
		// Opening the store must not finish the activity; only the exit item does.
		assertFalse(activity.isFinishing());

		activity.onOptionsItemSelected(menuItem(menu, R.string.exit_soundboard));
		assertTrue(activity.isFinishing());
	}

	private android.view.MenuItem menuItem(Menu menu, int title)
	{
		for(int i = 0; i < menu.size(); i++)
			if(menu.getItem(i).getTitle().equals(activity.getString(title)))
				return menu.getItem(i);
		// Items are matched by their title text, so a renamed string fails here.
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	@Test
	public void birdSongsButtonOpensItsStorePage()
	{
		start(true);
		activity.findViewById(R.id.birdSongs).performClick();
		assertEquals("market://details?id=com.birdsongs", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, logCount("FlurryAgent", "event Click Bird Songs Button"));
	}

	@Test
	public void resumeRereadsTheVolumeAndAnalyticsSessionsPair()
	{
		start(true);
		controller.pause().stop();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// Volume 7 of 15, set while stopped, must show after restart as "46" and image 4 (46.7
		// percent and 4.67 tenths, both cut down).
		controller.restart().resume();
		assertMeter("46", R.drawable.volume_meter_4);
		controller.pause().stop();
		// Two start and stop cycles must give two start and two end session lines, one pair each.
		assertEquals(2, logCount("FlurryAgent", "start session"));
		assertEquals(2, logCount("FlurryAgent", "end session"));
	}

	@Test
	public void missingPlayServicesShowTheErrorAndCancellingCloses()
	{
		start(false);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		// No banner is requested when the check fails.
		assertEquals(0, logCount("AdView", "ad requested"));
		error.cancel();
		// The cancel is handled through the main looper, so it is idled before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private MediaPlayer lastPlayer(State state, String sound) throws Exception
	{
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(state, shadowOf(player).getState());
		try(AssetFileDescriptor asset = activity.getAssets().openFd("soundboard/" + sound))
		{
			// Compares against the offset name that setUp gives each descriptor, which proves the
			// player was given this sound's asset.
			assertEquals(DataSource.toDataSource("asset at " + asset.getStartOffset()), shadowOf(player).getDataSource());
		}
		return player;
	}

	@Test
	public void tappingASoundPlaysItInTheDialogUntilClosedOrPaused() throws Exception
	{
		start(true);
		soundButton(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("cat", shadowOf(dialog).getTitle());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		assertEquals(PICTURE_COLOURS[0], picture((ImageView)content.getChildAt(1)).getPixel(2, 2));
		MediaPlayer first = lastPlayer(State.STARTED, "cat.mp3");

		// 501 ms is past the 500 ms length set in setUp, so the shadow completes playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501));
		lastPlayer(State.PLAYBACK_COMPLETED, "cat.mp3");
		ViewGroup buttons = (ViewGroup)content.getChildAt(2);
		View repeat = buttons.getChildAt(0);
		// Repeat and close are children 0 and 2 of the dialog's button row.
		View close = buttons.getChildAt(2);
		assertEquals(View.VISIBLE, repeat.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		// A positive width shows the repeat button was laid out, not just made visible.
		assertTrue(repeat.getWidth() > 0);

		repeat.performClick();
		MediaPlayer again = lastPlayer(State.STARTED, "cat.mp3");
		assertNotSame(first, again);
		// Repeat must make a new player and release the old one to END.
		assertEquals(State.END, shadowOf(first).getState());
		close.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(State.END, shadowOf(again).getState());

		soundButton(3).performClick();
		MediaPlayer owl = lastPlayer(State.STARTED, "owl.mp3");
		controller.pause();
		// Pausing the activity must release the sound that is playing.
		assertEquals(State.END, shadowOf(owl).getState());
	}

	private void chooseSaveOption(int sound, int option)
	{
		// performLongClick returns true only if a long-click listener handled the press.
		assertTrue(soundButton(sound).performLongClick());
		// Option 0 saves as ringtone, 1 as notification and 2 sends the sound, as the tests below
		// use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] asset(String sound) throws Exception
	{
		try(InputStream in = activity.getAssets().open("soundboard/" + sound))
		{
			return in.readAllBytes();
		}
	}

	/** The host's media provider, which Robolectric lacks: it keeps the rows inserted. */
	public static class MediaProvider extends ContentProvider
	{
		/**
		 * Rows in insert order, where a row's id is its 1-based position.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		public boolean onCreate() { return true; }

		public Uri insert(Uri uri, ContentValues values)
		{
			rows.add(values);
			// E.g. the second insert returns uri/2, and row(uri/2) reads rows.get(1).
			return ContentUris.withAppendedId(uri, rows.size());
		}

		ContentValues row(Uri uri) { return rows.get((int)ContentUris.parseId(uri) - 1); }

		public String getType(Uri uri) { return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }

		/**
		 * query, update and delete do nothing and report no rows.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }
	}

	private void assertDefaultSound(MediaProvider media, int type, String folder, String sound, String flag) throws Exception
	{
		File copy = new File(Environment.getExternalStoragePublicDirectory(folder), sound);
		assertArrayEquals(asset(sound), Files.readAllBytes(copy.toPath()));
		// Reads the current default of type back and looks up the provider row it points to.
		ContentValues row = media.row(RingtoneManager.getActualDefaultRingtoneUri(activity, type));
		assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(row.getAsBoolean(flag));
	}

	@Test
	public void savingASoundMakesItTheDefaultRingtoneOrNotification() throws Exception
	{
		// Registered under the "media" authority, which MediaStore audio URIs use, so the
		// activity's inserts land in this provider.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		start(true);
		chooseSaveOption(0, 0);
		assertEquals(activity.getString(R.string.ringtone_success), ShadowToast.getTextOfLatestToast());
		assertDefaultSound(media, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, "cat.mp3", MediaStore.Audio.AudioColumns.IS_RINGTONE);

		chooseSaveOption(1, 1);
		assertEquals(activity.getString(R.string.notification_success), ShadowToast.getTextOfLatestToast());
		assertDefaultSound(media, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, "cow.mp3", MediaStore.Audio.AudioColumns.IS_NOTIFICATION);

		// A folder where the copy should go: it cannot be written, and the old ringtone stays.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "dog.mp3").mkdirs();
		// Copying onto a directory fails, so no row is added and the default ringtone still points
		// to the cat row.
		chooseSaveOption(2, 0);
		assertEquals(activity.getString(R.string.ringtone_fail), ShadowToast.getTextOfLatestToast());
		assertDefaultSound(media, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, "cat.mp3", MediaStore.Audio.AudioColumns.IS_RINGTONE);
	}

	@Test
	public void sendingASoundSharesACopyFromTheTempFolder() throws Exception
	{
		start(true);
		chooseSaveOption(3, 2);
		File copy = new File(Environment.getExternalStorageDirectory(), TEMP_DIR + "owl.mp3");
		assertArrayEquals(asset("owl.mp3"), Files.readAllBytes(copy.toPath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mpeg", send.getType());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
