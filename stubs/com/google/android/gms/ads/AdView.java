/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves. It fetches and
 * shows no ads: it is a plain grey slot that keeps what it is given and the last of load, pause,
 * resume and destroy that it got.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View
{
	public String adUnitId;
	public AdSize adSize;
	public AdRequest request;
	public String state = "new";

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request)
	{
		this.request = request;
		state = "loaded";
	}

	public void resume()
	{
		state = "resumed";
	}

	public void pause()
	{
		state = "paused";
	}

	public void destroy()
	{
		state = "destroyed";
	}
}
