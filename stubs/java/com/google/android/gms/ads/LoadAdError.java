// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the error that every
// load reports, since no ad is served.
package com.google.android.gms.ads;

/**
 * Holds no error code or message, unlike the SDK's.
 */
public class LoadAdError {
}
