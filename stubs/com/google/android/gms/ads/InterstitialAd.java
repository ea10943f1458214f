// Stand-in for the ad service's full-screen ad, which is not served here: it keeps only the
// members NoteEdit calls and never has an ad loaded, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, unlike the real class after loading.
        return false;
    }

    public void show() {
    }
}
