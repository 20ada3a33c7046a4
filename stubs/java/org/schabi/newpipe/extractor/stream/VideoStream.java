// Stand-in for the NewPipe extractor's VideoStream (the extractor is not served): a progressive
// (video with audio) or video-only stream on the stand-in site.
package org.schabi.newpipe.extractor.stream;

public class VideoStream {
    private final String content;
    private final String resolution;
    private final String format;
    private final String codec;

    public VideoStream(String content, String resolution, String format, String codec) {
        this.content = content;
        this.resolution = resolution;
        this.format = format;
        this.codec = codec;
    }

    public String getContent() {
        return content;
    }

    public String getResolution() {
        return resolution;
    }

    public String getFormat() {
        return format;
    }

    public String getCodec() {
        return codec;
    }
}
