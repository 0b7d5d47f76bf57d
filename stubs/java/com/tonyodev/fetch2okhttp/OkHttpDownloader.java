/*
 * Stand-in for Fetch's OkHttp downloader (not served by the package registry): it keeps the client
 * the app configures.
 */
package com.tonyodev.fetch2okhttp;

import okhttp3.OkHttpClient;

/**
 * Unlike the library's OkHttpDownloader, this implements no Downloader and sends no requests
 * through the client.
 */
public class OkHttpDownloader {
    public final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }
}
