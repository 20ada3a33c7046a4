// Stand-in for the NewPipe extractor's AudioStream (the extractor is not served).
package org.schabi.newpipe.extractor.stream;

/**
 * Holds an audio URL, format and bitrate, but the format is a plain string here, unlike the
 * extractor, which gives a MediaFormat.
 */
public class AudioStream {
    private final String content;
    private final String format;
    private final int averageBitrate;

    public AudioStream(String content, String format, int averageBitrate) {
        this.content = content;
        this.format = format;
        this.averageBitrate = averageBitrate;
    }

    public String getContent() {
        return content;
    }

    public String getFormat() {
        return format;
    }

    public int getAverageBitrate() {
        return averageBitrate;
    }
}
