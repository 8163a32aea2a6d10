package com.veltenia.edsa.dtg;

import com.veltenia.edsa.dtg.model.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Runs stubs/ListingsServer.java on a free loopback port, once for the test run, and points the app
 * at it through the app's own base-URL setting.
 */
public final class ListingsStub {

    private static String baseUrl;

    private ListingsStub() {
    }

    public static synchronized String use() throws IOException {
        if (baseUrl == null) {
            baseUrl = start("stubs/listings.tsv");
        }
        Configuration.getSharedConfiguration().setBaseURL(baseUrl);
        return baseUrl;
    }

    /** Starts another stand-in that serves the given data file and points the app at it. */
    public static String start(String dataFile) throws IOException {
        int port = freePort();
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ListingsServer.java", String.valueOf(port), dataFile)
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // It prints its address once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String url = "http://127.0.0.1:" + port + "/";
        Configuration.getSharedConfiguration().setBaseURL(url);
        return url;
    }

    /** Points the app at a loopback port where nothing listens. */
    public static String useDown() throws IOException {
        String down = "http://127.0.0.1:" + freePort() + "/";
        Configuration.getSharedConfiguration().setBaseURL(down);
        return down;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
