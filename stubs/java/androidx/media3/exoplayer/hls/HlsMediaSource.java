// Stand-in for Media3's HLS module (androidx.media3:media3-exoplayer-hls), which the registry here
// does not serve. An HLS player would outgrow its one caller, so this plain stand-in only refuses:
// PlayerActivity reports the stream as not available. The stand-in site offers no HLS streams.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.MediaSource;

public final class HlsMediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            throw new UnsupportedOperationException("HLS playback is not available in this build");
        }
    }
}
