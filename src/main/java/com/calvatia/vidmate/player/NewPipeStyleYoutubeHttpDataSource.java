/*
 * Streams HTTP bytes for a media3 player through HttpURLConnection and rewrites YouTube
 * /videoplayback requests before sending them. open builds the URL (an rn counter and, when
 * enabled, a range query parameter), merges headers, sends a fixed two-byte POST for playback URLs
 * or a GET otherwise, then checks the status, works out how many bytes to expose and discards
 * leading bytes a 200 response did not skip. read serves bytes from the stored stream up to that
 * count, and close releases stream and connection and ends the transfer. Calls run open, read,
 * close; connection, stream, counters and response code are per-instance, while the rn counter is
 * shared by all instances.
 */
package com.calvatia.vidmate.player;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper;

/**
 * HTTP datasource for YouTube playback:
 *
 * 1) Uses HttpURLConnection.
 * 2) For YouTube videoplayback URLs, performs POST (not browser GET).
 * 3) Adds query parameters: &rn=N and optional &range=start-end.
 * 4) Builds web/android/ios playback headers from NewPipeExtractor helpers.
 * 5) Does not mix raw ExoPlayer Range headers with explicit YouTube &range=... by default.
 */
public final class NewPipeStyleYoutubeHttpDataSource extends BaseDataSource implements HttpDataSource {

    private static final String RN_PARAMETER = "rn=";
    private static final String YOUTUBE_BASE_URL = "https://www.youtube.com";
    /**
     * Fixed body sent with each playback POST; its length is also the fixed streaming length set
     * on the connection.
     */
    private static final byte[] POST_BODY = new byte[] { 0x78, 0 };
    /**
     * Process-wide counter behind the rn parameter: getAndIncrement gives each rewritten URL a
     * distinct number, starting at 0, across all instances.
     */
    private static final AtomicLong REQUEST_COUNTER = new AtomicLong(0);

    /** Factory for {@link NewPipeStyleYoutubeHttpDataSource}. */
    public static final class Factory implements HttpDataSource.Factory {

        /**
         * This one RequestProperties object is handed to every source the factory creates, so a
         * later setDefaultRequestProperties call also changes the headers of sources already
         * created.
         */
        private final RequestProperties defaultRequestProperties = new RequestProperties();

        private TransferListener transferListener;
        /**
         * Both timeouts are in milliseconds and are applied to each connection a created source
         * opens.
         */
        private int connectTimeoutMs = 20_000;
        private int readTimeoutMs = 30_000;
        /**
         * By default a YouTube byte range goes in the Range header rather than the URL, and rn
         * numbering is on.
         */
        private boolean rangeParameterEnabled = false;
        private boolean rnParameterEnabled = true;
        private boolean allowCrossProtocolRedirects = true;

        /**
         * Replaces all default properties rather than merging with the current ones.
         */
        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clearAndSet(defaultRequestProperties);
            return this;
        }

        public Factory setConnectTimeoutMs(int connectTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Factory setReadTimeoutMs(int readTimeoutMs) {
            this.readTimeoutMs = readTimeoutMs;
            return this;
        }

        /** If true, add &range=start-end to YouTube playback URLs. */
        public Factory setRangeParameterEnabled(boolean rangeParameterEnabled) {
            this.rangeParameterEnabled = rangeParameterEnabled;
            return this;
        }

        /** If true, add &rn=number to YouTube playback URLs. */
        public Factory setRnParameterEnabled(boolean rnParameterEnabled) {
            this.rnParameterEnabled = rnParameterEnabled;
            return this;
        }

        public Factory setAllowCrossProtocolRedirects(boolean allowCrossProtocolRedirects) {
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
            return this;
        }

        @Override
        public NewPipeStyleYoutubeHttpDataSource createDataSource() {
            NewPipeStyleYoutubeHttpDataSource ds = new NewPipeStyleYoutubeHttpDataSource(
                    connectTimeoutMs,
                    readTimeoutMs,
                    rangeParameterEnabled,
                    rnParameterEnabled,
                    allowCrossProtocolRedirects,
                    defaultRequestProperties
            );
            // Attached before the source is returned, so the listener sees transfers from its
            // first open.
            if (transferListener != null) ds.addTransferListener(transferListener);
            return ds;
        }

        /**
         * Affects only sources created after this call.
         */
        public Factory setTransferListener(TransferListener transferListener) {
            this.transferListener = transferListener;
            return this;
        }
    }

    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final boolean rangeParameterEnabled;
    private final boolean rnParameterEnabled;
    private final boolean allowCrossProtocolRedirects;
    private final RequestProperties defaultRequestProperties;
    /**
     * Per-source headers: they override the factory defaults and are overridden by a DataSpec's
     * own headers in makeConnection.
     */
    private final RequestProperties requestProperties = new RequestProperties();

    /**
     * Set by open and cleared by closeConnectionQuietly; getResponseHeaders reads it while a
     * request is open.
     */
    private HttpURLConnection connection;
    private InputStream inputStream;

    private Uri openedUri;
    /**
     * LENGTH_UNSET means read until the stream ends; otherwise read stops once bytesRead reaches
     * bytesToRead.
     */
    private long bytesToRead = C.LENGTH_UNSET;
    private long bytesRead = 0;

    /**
     * Back to -1 whenever closeConnectionQuietly runs.
     */
    private int responseCode = -1;
    /**
     * True only between a successful open and close, so transferEnded is called once for each
     * transferStarted.
     */
    private boolean opened = false;

    private NewPipeStyleYoutubeHttpDataSource(
            int connectTimeoutMs,
            int readTimeoutMs,
            boolean rangeParameterEnabled,
            boolean rnParameterEnabled,
            boolean allowCrossProtocolRedirects,
            RequestProperties defaultRequestProperties
    ) {
        super(/* isNetwork= */ true);
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.rangeParameterEnabled = rangeParameterEnabled;
        this.rnParameterEnabled = rnParameterEnabled;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        transferInitializing(dataSpec);
        bytesRead = 0;
        bytesToRead = C.LENGTH_UNSET;

        try {
            final String originalUrl = dataSpec.uri.toString();
            connection = makeConnection(new URL(originalUrl), dataSpec);
            // The connection was opened on the rewritten URL, so getUri shows any added rn or
            // range parameters.
            openedUri = Uri.parse(connection.getURL().toString());
            responseCode = connection.getResponseCode();

            // Code, headers and error body are captured first because closeConnectionQuietly
            // disconnects and resets responseCode to -1.
            if (responseCode < 200 || responseCode > 299) {
                final int failedResponseCode = responseCode;
                final Map<String, List<String>> headers = cleanHeaders(connection.getHeaderFields());
                final byte[] body = readErrorBody(connection);
                final String message = connection.getResponseMessage();
                closeConnectionQuietly();
                throw new InvalidResponseCodeException(failedResponseCode, message, null, headers, dataSpec, body);
            }

            final long skip;
            // A 200 rather than 206 means the Range header was ignored or not sent and the body
            // starts at byte 0. With the range parameter on a YouTube playback URL, the URL itself
            // selects the bytes, so nothing is skipped.
            if ((!rangeParameterEnabled || !isYoutubeVideoPlaybackUrl(originalUrl)) && responseCode == 200 && dataSpec.position > 0) {
                // If server ignored Range, skip manually.
                skip = dataSpec.position;
            } else {
                skip = 0;
            }

            final String contentEncoding = connection.getHeaderField("Content-Encoding");
            final boolean gzip = "gzip".equalsIgnoreCase(contentEncoding);

            // With gzip, Content-Length counts compressed bytes, so it is not used; only a
            // DataSpec length bounds the decoded stream.
            if (!gzip) {
                if (dataSpec.length != C.LENGTH_UNSET) {
                    bytesToRead = dataSpec.length;
                } else {
                    final long contentLength = parseContentLength(connection.getHeaderField("Content-Length"));
                    // Example: Content-Length 5000 after a 200 to a request at position 1200
                    // leaves 5000 - 1200 = 3800 bytes to read.
                    bytesToRead = contentLength != C.LENGTH_UNSET ? Math.max(0, contentLength - skip) : C.LENGTH_UNSET;
                }
            } else {
                bytesToRead = dataSpec.length;
            }

            inputStream = connection.getInputStream();
            // Wrapping before the skip means the position is counted in decoded bytes.
            if (gzip) inputStream = new GZIPInputStream(inputStream);

            if (skip > 0) skipFully(inputStream, skip, dataSpec);
            opened = true;
            transferStarted(dataSpec);
            return bytesToRead;
        } catch (InvalidResponseCodeException e) {
            throw e;
        } catch (IOException e) {
            closeConnectionQuietly();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        // A zero-length request returns 0 at once without touching the stream or the byte count.
        if (readLength == 0) return 0;

        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining <= 0) return C.RESULT_END_OF_INPUT;
            // The cast cannot overflow: the result is at most readLength, which is an int.
            readLength = (int) Math.min(readLength, remaining);
        }

        try {
            // A null stream, as after close, reads as end of input.
            final int read = inputStream == null ? C.RESULT_END_OF_INPUT : inputStream.read(buffer, offset, readLength);
            if (read == -1) return C.RESULT_END_OF_INPUT;
            bytesRead += read;
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, currentDataSpecOrEmpty(), HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, currentDataSpecOrEmpty(), HttpDataSourceException.TYPE_CLOSE);
        } finally {
            // Runs even when closing the stream throws, so the connection is released and state
            // reset whichever way close ends.
            inputStream = null;
            closeConnectionQuietly();
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }

    @Override
    @Nullable
    public Uri getUri() {
        return openedUri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // An empty map is returned after close or a failed open, when no connection is held.
        return connection == null ? new HashMap<>() : cleanHeaders(connection.getHeaderFields());
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    private HttpURLConnection makeConnection(URL url, DataSpec dataSpec) throws IOException {
        final URL finalUrl = buildYoutubeAwareUrl(url, dataSpec);
        final HttpURLConnection conn = (HttpURLConnection) finalUrl.openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        conn.setInstanceFollowRedirects(allowCrossProtocolRedirects);

        // Later maps win: factory defaults, then this source's properties, then the DataSpec's
        // headers; the YouTube or generic headers below then overwrite some of these.
        final Map<String, String> headers = new LinkedHashMap<>();
        headers.putAll(defaultRequestProperties.getSnapshot());
        headers.putAll(requestProperties.getSnapshot());
        headers.putAll(dataSpec.httpRequestHeaders);

        final String finalUrlString = finalUrl.toString();
        final boolean ytPlayback = isYoutubeVideoPlaybackUrl(finalUrlString);

        if (ytPlayback) {
            // Accept, Accept-Encoding and User-Agent from callers are replaced here for playback
            // URLs.
            applyYoutubeStreamingHeaders(headers, finalUrlString);
            // Only send Range when YouTube range parameter is not being used. This avoids range-header conflicts.
            if (!rangeParameterEnabled) {
                final String range = buildRangeHeader(dataSpec.position, dataSpec.length);
                if (range != null) headers.put("Range", range);
            }
        } else {
            // Non-playback requests always get this desktop browser User-Agent and Accept,
            // replacing any caller value.
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36");
            headers.put("Accept", "*/*");
            if (!headers.containsKey("Accept-Encoding")) {
                headers.put("Accept-Encoding", "identity");
            }
        }

        // Null keys or values are skipped; setRequestProperty throws on a null key.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        // Output mode and fixed length must be set before connect; the body is written after, and
        // the response is read later in open via getResponseCode.
        try {
            if (ytPlayback) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Fixed-length mode sends a Content-Length and streams the body instead of
                // buffering it.
                conn.setFixedLengthStreamingMode(POST_BODY.length);
                conn.connect();
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(POST_BODY);
                }
            } else {
                conn.setRequestMethod("GET");
                conn.connect();
            }
        } catch (IOException e) {
            // The field is not yet assigned, so close() would not reach this connection.
            conn.disconnect();
            throw e;
        }
        return conn;
    }

    private URL buildYoutubeAwareUrl(URL original, DataSpec dataSpec) throws IOException {
        String url = original.toString();
        // Non-playback URLs are returned unchanged, with neither rn nor range added.
        if (!isYoutubeVideoPlaybackUrl(url)) return original;

        // Example: .../videoplayback?id=x becomes .../videoplayback?id=x&rn=0 on the first
        // rewrite; a URL already containing rn= keeps its own value.
        if (rnParameterEnabled && !url.contains(RN_PARAMETER)) {
            url = url + appendSeparator(url) + RN_PARAMETER + REQUEST_COUNTER.getAndIncrement();
        }

        // Example: position 1000 and length 500 append range=1000-1499; position 1000 with unset
        // length appends range=1000-.
        if (rangeParameterEnabled) {
            final String r = buildRangeParameter(dataSpec.position, dataSpec.length);
            if (r != null) {
                url = url + appendSeparator(url) + r;
            }
        }
        return new URL(url);
    }

    private static void applyYoutubeStreamingHeaders(Map<String, String> headers, String url) {
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "identity");
        headers.put("TE", "trailers");

        // Web and embedded-player URLs both get the browser Origin, Referer and Sec-Fetch headers.
        final boolean web = safeYoutubePredicate("isWebStreamingUrl", url)
                || safeYoutubePredicate("isWebEmbeddedPlayerStreamingUrl", url);
        if (web) {
            headers.put("Origin", YOUTUBE_BASE_URL);
            headers.put("Referer", YOUTUBE_BASE_URL + "/");
            headers.put("Sec-Fetch-Dest", "empty");
            headers.put("Sec-Fetch-Mode", "cors");
            headers.put("Sec-Fetch-Site", "cross-site");
        }

        // The client kind picks the User-Agent: Android first, then iOS, else a desktop browser
        // string.
        if (safeYoutubePredicate("isAndroidStreamingUrl", url)) {
            headers.put("User-Agent", safeAndroidUserAgent());
        } else if (safeYoutubePredicate("isIosStreamingUrl", url)) {
            headers.put("User-Agent", safeIosUserAgent());
        } else {
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36");
        }
    }

    private static boolean safeYoutubePredicate(String methodName, String url) {
        try {
            // Looked up by name at runtime, so a missing method or any exception from the call
            // falls through to the substring checks below.
            final java.lang.reflect.Method method = YoutubeParsingHelper.class.getMethod(methodName, String.class);
            return (Boolean) method.invoke(null, url);
        } catch (Throwable ignored) {
            // Lower-casing makes the match case-insensitive, and the %3d forms catch an encoded
            // '='; any other method name, such as the embedded-player check, falls back to false.
            final String lower = url.toLowerCase(Locale.US);
            if ("isWebStreamingUrl".equals(methodName)) {
                return lower.contains("c=web") || lower.contains("c%3dweb");
            }
            if ("isAndroidStreamingUrl".equals(methodName)) {
                return lower.contains("c=android") || lower.contains("c%3dandroid");
            }
            if ("isIosStreamingUrl".equals(methodName)) {
                return lower.contains("c=ios") || lower.contains("c%3dios");
            }
            return false;
        }
    }

    /**
     * Any failure of the library call falls back to the fixed Android client string below.
     */
    private static String safeAndroidUserAgent() {
        try {
            return YoutubeParsingHelper.getAndroidUserAgent(null);
        } catch (Throwable ignored) {
            return "com.google.android.youtube/19.09.37 (Linux; U; Android 10) gzip";
        }
    }

    private static String safeIosUserAgent() {
        try {
            return YoutubeParsingHelper.getIosUserAgent(null);
        } catch (Throwable ignored) {
            return "com.google.ios.youtube/19.09.3 (iPhone16,2; U; CPU iOS 17_2 like Mac OS X;)";
        }
    }

    /**
     * Matches by URL path prefix; when the string cannot be parsed as a URL, a plain substring
     * check is used.
     */
    private static boolean isYoutubeVideoPlaybackUrl(String url) {
        try {
            final URL parsed = new URL(url);
            return parsed.getPath() != null && parsed.getPath().startsWith("/videoplayback");
        } catch (Throwable ignored) {
            return url != null && url.contains("/videoplayback");
        }
    }

    private static String appendSeparator(String url) {
        // Chooses ? only when the URL has no query yet, so parameters chain with &.
        return url.contains("?") ? "&" : "?";
    }

    /**
     * Returns null for a whole-resource request. Example: position 0, length 100 gives bytes=0-99;
     * position 500, length unset gives bytes=500-.
     */
    @Nullable
    private static String buildRangeHeader(long position, long length) {
        if (position == 0 && length == C.LENGTH_UNSET) return null;
        final StringBuilder sb = new StringBuilder("bytes=").append(position).append('-');
        if (length != C.LENGTH_UNSET) sb.append(position + length - 1);
        return sb.toString();
    }

    /**
     * Same arithmetic as the Range header, written as a query parameter instead.
     */
    @Nullable
    private static String buildRangeParameter(long position, long length) {
        if (position == 0 && length == C.LENGTH_UNSET) return null;
        final StringBuilder sb = new StringBuilder("range=").append(position).append('-');
        if (length != C.LENGTH_UNSET) sb.append(position + length - 1);
        return sb.toString();
    }

    /**
     * A missing, blank or non-numeric header gives LENGTH_UNSET, which leaves the read length
     * open.
     */
    private static long parseContentLength(@Nullable String value) {
        if (value != null) {
            String trimmed = value.trim();
            if (!trimmed.isEmpty()) {
                try {
                    return Long.parseLong(trimmed);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return C.LENGTH_UNSET;
    }

    /**
     * Reads and discards rather than calling InputStream.skip, with chunks of at most 4096 bytes;
     * the final chunk is capped at the bytes left.
     */
    private static void skipFully(InputStream inputStream, long bytesToSkip, DataSpec dataSpec) throws IOException {
        byte[] scratch = new byte[4096];
        while (bytesToSkip > 0) {
            int read = inputStream.read(scratch, 0, (int) Math.min(scratch.length, bytesToSkip));
            // A stream that ends before the position is reached, say position 10000 on a 5000-byte
            // body, is reported as a position out of range.
            if (read == -1) throw new DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
            bytesToSkip -= read;
        }
    }

    /**
     * Returns an empty array when there is no error stream or reading it fails in any way, so
     * building the exception never throws here.
     */
    private static byte[] readErrorBody(HttpURLConnection conn) {
        InputStream errorStream = null;
        try {
            errorStream = conn.getErrorStream();
            if (errorStream == null) return new byte[0];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read;
            while ((read = errorStream.read(buf)) != -1) bos.write(buf, 0, read);
            return bos.toByteArray();
        } catch (Throwable ignored) {
            return new byte[0];
        } finally {
            if (errorStream != null) {
                try { errorStream.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * HttpURLConnection reports the status line under a null key, which is dropped here; null
     * value lists become empty lists.
     */
    private static Map<String, List<String>> cleanHeaders(Map<String, List<String>> headers) {
        Map<String, List<String>> clean = new HashMap<>();
        if (headers == null) return clean;
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null) clean.put(e.getKey(), e.getValue() == null ? new ArrayList<>() : e.getValue());
        }
        return clean;
    }

    /**
     * Also resets the URI and response code, so getUri returns null and getResponseCode -1 after
     * close or a failed open.
     */
    private void closeConnectionQuietly() {
        if (connection != null) {
            try { connection.disconnect(); } catch (Throwable ignored) {}
            connection = null;
        }
        openedUri = null;
        responseCode = -1;
    }

    /**
     * Read and close errors carry a DataSpec over Uri.EMPTY, as this class stores no DataSpec from
     * open.
     */
    private DataSpec currentDataSpecOrEmpty() {
        return new DataSpec(Uri.EMPTY);
    }
}
