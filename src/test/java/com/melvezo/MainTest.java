/*
 * Checks that Main with no arguments prints the usage lines for both tools; the trailing space in
 * each expected string requires text after the class name.
 */
package com.melvezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void printsBothUsageLines() throws Exception {
        String output = TestSupport.captureOutput(() -> Main.main(new String[0]));

        assertTrue(output.contains("TestFile: java -cp e2e-mockdata-generator.jar com.melvezo.FileChunkGenerator "), output);
        assertTrue(output.contains("TestLog: java -cp e2e-mockdata-generator.jar com.melvezo.LogGenerator "), output);
    }
}
