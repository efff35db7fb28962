/*
 * Plays one sound at a time from the app's soundboard assets, and copies a sound out to storage
 * either to install it as the default ringtone or notification or to share it. playSound calls
 * stop before creating a new MediaPlayer, so a new sound cuts off the previous one. setRingtone
 * and setNotification both go through setDefaultSound, which, like sendToFriend, relies on
 * copySound to write the asset to a real file first. Errors are printed and swallowed: playing and
 * sending return nothing, and the save methods return false.
 */
package edu.mitevel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays the sounds in assets/soundboard and saves them as ringtone or notification sound, or sends
 * them on. Sounds are named by their file name there, e.g. "cat.mp3".
 */
public class SoundPlayer
{
	/**
	 * Path prefix for the assets; the trailing slash lets a bare file name be appended, e.g.
	 * "soundboard/cat.mp3".
	 */
	private static final String SOUND_FOLDER = "soundboard/";
	private final Context mContext;
	/**
	 * The current player, or null before the first play and after stop; only stop releases it.
	 */
	private MediaPlayer mMediaPlayer;

	public SoundPlayer(Context context)
	{
		mContext = context;
	}

	public void playSound(String soundName)
	{
		stop();
		try
		{
			mMediaPlayer = new MediaPlayer();
			// The asset is addressed as an offset and length inside the apk, so the descriptor can
			// be closed once setDataSource has taken it.
			try(AssetFileDescriptor afd = mContext.getAssets().openFd(SOUND_FOLDER + soundName))
			{
				mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mediaPlayer)
				{
					Soundboard.soundComplete();
				}
			});
			// prepare blocks until the data is ready, and start is only valid after it.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops and releases the sound that is playing, if any.
	 */
	public void stop()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
			// Nulling makes a second stop do nothing instead of releasing twice.
			mMediaPlayer = null;
		}
	}

	public boolean setRingtone(String soundName)
	{
		return setDefaultSound(soundName, Environment.DIRECTORY_RINGTONES, RingtoneManager.TYPE_RINGTONE);
	}

	public boolean setNotification(String soundName)
	{
		return setDefaultSound(soundName, Environment.DIRECTORY_NOTIFICATIONS, RingtoneManager.TYPE_NOTIFICATION);
	}

	public void sendToFriend(String soundName, String tempDir)
	{
		try
		{
			// A file Uri needs a real file, so the asset is first copied into tempDir and that
			// copy is shared.
			File file = copySound(soundName, new File(tempDir));
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("audio/mpeg");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			mContext.startActivity(Intent.createChooser(sendIntent, null));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the sound into the public folder of external storage, registers it in MediaStore and
	 * makes it the default sound of the RingtoneManager type.
	 */
	private boolean setDefaultSound(String soundName, String folder, int type)
	{
		try
		{
			// The copy goes to the public folder so that MediaStore can be given a real path.
			File file = copySound(soundName, Environment.getExternalStoragePublicDirectory(folder));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			// Title drops the suffix, e.g. "cat.mp3" becomes "cat".
			values.put(MediaStore.MediaColumns.TITLE, soundName.replace(".mp3", ""));
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			// For the two types the public methods pass, exactly one of these two flags is true.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			Uri uri = mContext.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// A null Uri means the row was not inserted, and the default sound is then left
			// unchanged.
			if(uri == null)
				return false;

			RingtoneManager.setActualDefaultRingtoneUri(mContext, type, uri);
			return true;
		}
		catch(Exception e)
		{
			// Any failure, whether in copying, inserting or setting the default, gives false.
			e.printStackTrace();
			return false;
		}
	}

	private File copySound(String soundName, File folder) throws IOException
	{
		// The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
		// below throws.
		folder.mkdirs();
		File file = new File(folder, soundName);
		try(InputStream in = mContext.getAssets().open(SOUND_FOLDER + soundName);
			OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			while((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		}
		return file;
	}
}
