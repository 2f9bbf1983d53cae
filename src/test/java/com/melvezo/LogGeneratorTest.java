/*
 * Runs LogGenerator and checks three things: a file is sent line by line to a fresh topic; a wrong
 * option prints its message and sends nothing; and a start without a config file reports the read
 * error from a separate JVM.
 */
package com.melvezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogGeneratorTest {

    @TempDir
    Path dir;

    @Test
    void sendsEachLineAsOneUnkeyedRecordInOrder() throws Exception {
        // The empty middle line checks that blank lines are still sent, and the non-ASCII text
        // checks UTF-8 bytes. The trailing newline must not add a fourth record.
        Path file = Files.writeString(dir.resolve("app.log"), "first line\n\nthird: ünïcode\n", StandardCharsets.UTF_8);
        String topic = TestSupport.newTopic("log");

        LogGenerator.main(new String[]{"--topic", topic, "-f", file.toString()});

        List<ConsumerRecord<byte[], byte[]>> records = TestSupport.readAll(topic);
        assertEquals(3, records.size());
        String[] expected = {"first line", "", "third: ünïcode"};
        for (int i = 0; i < expected.length; i++) {
            assertNull(records.get(i).key());
            assertEquals(expected[i], new String(records.get(i).value(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void wrongFileOptionPrintsMessageAndSendsNothing() throws Exception {
        String topic = TestSupport.newTopic("log-wrong-option");

        // The long form --file is rejected; the first test shows that -f is the accepted form.
        String output = TestSupport.captureOutput(() -> LogGenerator.main(new String[]{"--topic", topic, "--file", "app.log"}));

        assertTrue(output.contains("Invalid file_path option"), output);
        assertTrue(output.contains("Usage: java -cp e2e-mockdata-generator.jar com.melvezo.LogGenerator"), output);
        assertTrue(TestSupport.readAll(topic).isEmpty());
    }

    @Test
    void withoutConfigFilePrintsReadConfigError() throws Exception {
        Path file = Files.writeString(dir.resolve("app.log"), "line\n");
        // The child JVM starts in the temporary folder, which holds only app.log, so no config
        // file is there. Merging stderr into stdout lets the check find the message on either
        // stream.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "com.melvezo.LogGenerator",
                "--topic", TestSupport.newTopic("log-no-config"), "-f", file.toString())
                .directory(dir.toFile()).redirectErrorStream(true).start();

        // readAllBytes blocks until the child closes its output, so the check runs only after the
        // child has finished writing.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(output.contains("e2e-mockdata-generator start error, read config error."), output);
    }
}
