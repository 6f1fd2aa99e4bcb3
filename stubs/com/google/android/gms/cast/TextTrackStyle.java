// Stand-in for the Cast SDK class TextTrackStyle, written for this project's build and tests.
package com.google.android.gms.cast;

/**
 * The style a sender asks text tracks to be shown with.
 */
public class TextTrackStyle {
}
