/*
 * Checks what two inspection programs print. Test prints the size of the bundled telemetry record
 * list. TestDataPath writes one record file at a fixed path and prints the file's byte length,
 * then three lines for each measurement.
 */
package com.melvezo.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvezo.TestSupport;
import com.melvezo.pojo.DataPathTelemetryRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.msgpack.jackson.dataformat.MessagePackFactory;

class TelemetryInspectionTest {

    @Test
    void testPrintsTheBundledRecordCount() throws Exception {
        // The fully qualified name avoids a clash between the class Test and JUnit's @Test
        // annotation.
        String output = TestSupport.captureOutput(() -> com.melvezo.test.Test.main(new String[0]));

        // trim removes the line break after the printed count.
        assertEquals(String.valueOf(TestSupport.readRecordList("dataPathTelemetryRecords").size()), output.trim());
    }

    @Test
    void testDataPathPrintsTheLengthsOfItsRecordAndWritesIt() throws Exception {
        // The file TestDataPath writes; the finally block deletes it even when an assertion fails.
        Path written = Path.of("C:\\Users\\root\\Documents\\e2e-mockdata-generator\\src\\main\\resources\\errorDataPathTelemetryRecord1");
        try {
            String[] lines = TestSupport.captureOutput(() -> TestDataPath.main(new String[0])).split("\\R");

            byte[] recordBytes = Files.readAllBytes(written);
            DataPathTelemetryRecord record = new ObjectMapper(new MessagePackFactory()).readValue(recordBytes, DataPathTelemetryRecord.class);
            assertEquals(1715223664151164L, record.getTimestamp_us());
            assertEquals(1 + 3 * record.getMeasurements().length, lines.length);
            assertEquals(String.valueOf(recordBytes.length), lines[0]);
            for (int i = 0; i < record.getMeasurements().length; i++) {
                // After MessagePack decoding, each measurement is a map, so comments is read by
                // key.
                String comments = (String) ((Map<?, ?>) record.getMeasurements()[i]).get("comments");
                assertEquals(String.valueOf(comments.length()), lines[2 + 3 * i]);
            }
        } finally {
            Files.deleteIfExists(written);
        }
    }
}
