package edu.mitevel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil
{
	/**
	 * Decodes the drawable called name and scales it to width, keeping its aspect ratio.
	 * @param filter passed on to the scaling
	 * @throws Resources.NotFoundException when there is no drawable of that name
	 */
	public static Bitmap getBitmap(Context context, String name, int width, boolean filter) throws IOException
	{
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "drawable", context.getPackageName());
		Bitmap bitmap;
		try(InputStream in = resources.openRawResource(id))
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		int height = Math.round((float)bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
