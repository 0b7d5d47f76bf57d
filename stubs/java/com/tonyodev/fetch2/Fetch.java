/*
 * Stand-in for the Fetch download library (not served by the package registry): the app only sets
 * the default configuration, which this keeps.
 */
package com.tonyodev.fetch2;

public interface Fetch {

    /**
     * Unlike the library's Fetch, this declares no download calls, and Impl makes no instance.
     */
    class Impl {
        private static FetchConfiguration defaultConfiguration;

        public static void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            defaultConfiguration = configuration;
        }

        public static FetchConfiguration getDefaultInstanceConfiguration() {
            return defaultConfiguration;
        }
    }
}
