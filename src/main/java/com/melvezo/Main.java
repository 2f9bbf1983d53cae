/*
 * Prints example command lines for two generator classes packed in the same jar, so a user can see
 * how to launch each one.
 */
package com.melvezo;

public class Main {
    public static void main(String[] args) {
        // Bracketed items are placeholders to replace, and a comma list inside brackets shows the
        // accepted choices for that option.
        String fileChunk = "java -cp e2e-mockdata-generator.jar com.melvezo.FileChunkGenerator " +
                "--bootstrap_server [kafka server] " +
                "--topic [TRAFFIC-FILE-STREAM-RECORD, DATAPATH-TELEMETRY-RECORD] " +
                "-n [uuid] " +
                "--file_type [html, eml, txt, traffic_pcapng, datapath_telemetry_pcapng]";
        String testLog = "java -cp e2e-mockdata-generator.jar com.melvezo.LogGenerator " +
                "--bootstrap_server [kafka server] " +
                "--topic [topic name] " +
                "-f [file_path]";
        System.out.println("TestFile: " + fileChunk);
        System.out.println("TestLog: " + testLog);
    }
}
