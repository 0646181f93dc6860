// Stand-in for the Google Mobile Ads SDK: no ad is ever served here.
package com.google.android.gms.ads;

/** An ad request; it carries nothing, since no ad is ever fetched. */
public final class AdRequest {

    /** Error code handed to listeners when a load fails: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
