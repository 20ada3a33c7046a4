package com.calvatia.vidmate.data;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;

/**
 * The Downloader that NewPipe sends every extractor request through, done with OkHttp.
 */
public final class NewPipeHttpDownloader extends Downloader {

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0";
    private static NewPipeHttpDownloader instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private NewPipeHttpDownloader() {
    }

    public static synchronized NewPipeHttpDownloader getInstance() {
        if (instance == null) instance = new NewPipeHttpDownloader();
        return instance;
    }

    @Override
    public org.schabi.newpipe.extractor.downloader.Response execute(Request request) throws IOException {
        byte[] data = request.dataToSend();
        RequestBody body = data == null ? null : RequestBody.create(data);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.url())
                .method(request.httpMethod(), body)
                .header("User-Agent", USER_AGENT);
        for (Map.Entry<String, List<String>> header : request.headers().entrySet()) {
            builder.removeHeader(header.getKey());
            for (String value : header.getValue()) builder.addHeader(header.getKey(), value);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            return new org.schabi.newpipe.extractor.downloader.Response(
                    response.code(),
                    response.message(),
                    response.headers().toMultimap(),
                    responseBody == null ? "" : responseBody.string(),
                    response.request().url().toString());
        }
    }
}
