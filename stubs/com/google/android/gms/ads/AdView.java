// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves: a plain view that
// the layout inflates where the banner stands. It shows no ad and calls no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * This stub ignores the request and only logs, unlike the SDK's loadAd, which fetches and shows
   * an ad.
   */
  public void loadAd(AdRequest adRequest) {
    Log.i("AdView", "loadAd: no ad is shown by this stand-in");
  }

  public void resume() {
  }

  public void pause() {
  }

  public void destroy() {
  }
}
