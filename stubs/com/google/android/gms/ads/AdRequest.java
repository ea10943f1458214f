// Stand-in for the ad service's ad request, which is not served here: it only carries what
// NoteEdit builds and hands to the InterstitialAd stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            // Carries no targeting or extras.
            return new AdRequest();
        }
    }
}
