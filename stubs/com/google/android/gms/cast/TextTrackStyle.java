// Stand-in for the Cast SDK class TextTrackStyle, written for this project's build and tests.
package com.google.android.gms.cast;

/**
 * The style a sender asks text tracks to be shown with.
 */
public class TextTrackStyle {

    private float fontScale = 1.0f;
    private int foregroundColor;
    private int backgroundColor;

    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String toString() {
        return "TextTrackStyle{fontScale=" + fontScale
                + ", foregroundColor=#" + Integer.toHexString(foregroundColor)
                + ", backgroundColor=#" + Integer.toHexString(backgroundColor) + "}";
    }
}
