/*
 * Stand-in for the Fetch download library's configuration (not served by the package registry):
 * only the builder calls the app makes. It holds the values; nothing downloads through it.
 */
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    public final Context appContext;
    public final int downloadConcurrentLimit;
    public final int autoRetryMaxAttempts;
    public final boolean retryOnNetworkGain;
    public final Object httpDownloader;

    private FetchConfiguration(Builder builder) {
        appContext = builder.context.getApplicationContext();
        downloadConcurrentLimit = builder.downloadConcurrentLimit;
        autoRetryMaxAttempts = builder.autoRetryMaxAttempts;
        retryOnNetworkGain = builder.retryOnNetworkGain;
        httpDownloader = builder.httpDownloader;
    }

    public static class Builder {
        private final Context context;
        private int downloadConcurrentLimit = 1;
        private int autoRetryMaxAttempts;
        private boolean retryOnNetworkGain;
        private Object httpDownloader;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            downloadConcurrentLimit = limit;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            autoRetryMaxAttempts = attempts;
            return this;
        }

        public Builder enableRetryOnNetworkGain(boolean enabled) {
            retryOnNetworkGain = enabled;
            return this;
        }

        /**
         * Any object is kept here, while the library's builder takes a Downloader, which its Fetch
         * instances use for requests.
         */
        public Builder setHttpDownloader(Object downloader) {
            httpDownloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
