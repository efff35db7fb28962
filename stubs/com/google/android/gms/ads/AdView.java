// Stand-in for the Google Mobile Ads SDK's banner view: a plain empty View. loadAd writes a log line
// under the tag "AdView" and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private String mAdUnitId;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest)
	{
		Log.i("AdView", "ad requested for " + mAdUnitId);
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}
}
