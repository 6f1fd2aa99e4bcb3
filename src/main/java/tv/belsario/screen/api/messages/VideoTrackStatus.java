/*
 * Holds one current track and the list of tracks on offer, each replaced whole through its setter,
 * and toString sums both up in one line.
 */
package tv.belsario.screen.api.messages;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoTrackStatus {

    private VideoTrackInfo currentTrack;

    /**
     * Starts as an empty list, but the setter can store null, which toString allows for.
     */
    private List<VideoTrackInfo> availableTracks = new ArrayList<VideoTrackInfo>();

    public VideoTrackStatus() {
    }

    public void setCurrentTrack(VideoTrackInfo currentTrack) {
        this.currentTrack = currentTrack;
    }


    @Nullable
    public VideoTrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public void setAvailableTracks(List<VideoTrackInfo> availableTracks) {
        this.availableTracks = availableTracks;
    }

    public List<VideoTrackInfo> getAvailableTracks() {
        return availableTracks;
    }

    @Override
    public String toString() {
        // Three available tracks and no current one give "Available=3 Id=-1 Lang=none"; Locale.US
        // keeps the digits in ASCII form.
        return String.format(
                Locale.US,
                "Available=%d Id=%d Lang=%s",
                availableTracks != null ? availableTracks.size() : 0,
                currentTrack != null ? currentTrack.getId() : -1L,
                currentTrack != null ? currentTrack.getLanguage() : "none"
        );
    }

}
