/*
 * Runs FileChunkGenerator.main against a live broker, each time on a fresh topic, and reads the
 * topic back through TestSupport. For chunked file types, each MessagePack record is unpacked and
 * its chunk bytes are rejoined in order. The result is compared with the bundled resource. For
 * telemetry, each record is matched to the bundled list after the job id is replaced. The argument
 * test checks the printed messages and that the topic stays empty.
 */
package com.melvezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvezo.pojo.DataPathTelemetryRecord;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;
import org.msgpack.core.MessagePack;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.msgpack.value.Value;

class FileChunkGeneratorTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own id: a
     * random UUID with its dashes removed.
     */
    private final String uuid = UUID.randomUUID().toString().replace("-", "");

    @Test
    void emlIsSentAs200BytePartsThenAClosingMarker() throws Exception {
        String topic = TestSupport.newTopic("chunk-eml");

        FileChunkGenerator.main(new String[]{"--topic", topic, "-n", uuid, "--file_type", "eml"});

        // An eml file is expected in 200 byte parts, under the type name "eml".
        assertChunks(topic, "eml", resource("test.eml"), 200);
    }

    @Test
    void trafficPcapngIsSentWithoutItsFirst48BytesAsPcapng() throws Exception {
        String topic = TestSupport.newTopic("chunk-pcapng");

        FileChunkGenerator.main(new String[]{"--topic", topic, "-n", uuid, "--file_type", "traffic_pcapng"});

        byte[] pcapng = resource("test.pcapng");
        // For traffic_pcapng, the expected content is the resource without its first 48 bytes,
        // labelled "pcapng" and sent in 10000 byte parts.
        assertChunks(topic, "pcapng", Arrays.copyOfRange(pcapng, 48, pcapng.length), 10000);
    }

    @Test
    void telemetryRecordsAreSentUnkeyedWithTheUuidAsJobId() throws Exception {
        String topic = TestSupport.newTopic("telemetry");
        ObjectMapper objectMapper = new ObjectMapper(new MessagePackFactory());

        FileChunkGenerator.main(new String[]{"--topic", topic, "-n", uuid, "--file_type", "datapath_telemetry_pcapng"});

        List<byte[]> bundled = TestSupport.readRecordList("dataPathTelemetryRecords");
        List<ConsumerRecord<byte[], byte[]>> records = TestSupport.readAll(topic);
        // Records are compared by index, so the topic must hold exactly the bundled records in the
        // same order.
        assertEquals(bundled.size(), records.size());
        for (int i = 0; i < bundled.size(); i++) {
            DataPathTelemetryRecord expected = objectMapper.readValue(bundled.get(i), DataPathTelemetryRecord.class);
            // The generator stamps the -n value as job_id, so the expected record is changed the
            // same way before equals is checked.
            expected.setJob_id(uuid);
            assertNull(records.get(i).key());
            assertEquals(expected, objectMapper.readValue(records.get(i).value(), DataPathTelemetryRecord.class));
        }
    }

    @Test
    void argumentChecksPrintTheirMessageAndSendNothing() throws Exception {
        String topic = TestSupport.newTopic("chunk-args");
        // Each case is run on its own, so the unspecified order of Map.of does not matter. The
        // cases are: no --file_type, -t in place of --topic, and the unsupported type pdf. Each is
        // checked by a substring of its message.
        Map<String, String[]> cases = Map.of(
                "Missing parameters.", new String[]{"--topic", topic, "-n", uuid},
                "Invalid topic option", new String[]{"-t", topic, "-n", uuid, "--file_type", "eml"},
                "Invalid file type. Only support", new String[]{"--topic", topic, "-n", uuid, "--file_type", "pdf"});

        for (Map.Entry<String, String[]> testCase : cases.entrySet()) {
            String output = TestSupport.captureOutput(() -> FileChunkGenerator.main(testCase.getValue()));
            assertTrue(output.contains(testCase.getKey()), output);
        }
        // All three cases share one topic, so a single read proves that none of them sent
        // anything.
        assertTrue(TestSupport.readAll(topic).isEmpty());
    }

    private void assertChunks(String topic, String fileType, byte[] expected, int partLength) throws Exception {
        List<ConsumerRecord<byte[], byte[]>> records = TestSupport.readAll(topic);
        // Ceiling division gives the number of data records, plus one closing marker. For example,
        // 450 bytes in 200 byte parts gives (450+199)/200 = 3 data records and 4 records in all.
        assertEquals((expected.length + partLength - 1) / partLength + 1, records.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < records.size(); i++) {
            Map<String, Value> chunk = unpack(records.get(i).value());
            // Only the last record may be the marker, with lastChunkFlag 1.
            boolean marker = i == records.size() - 1;
            assertArrayEquals(uuid.getBytes(), records.get(i).key());
            assertEquals(uuid, chunk.get("uuid").asStringValue().asString());
            assertEquals(fileType, chunk.get("fileType").asStringValue().asString());
            // Each offset must equal the bytes joined so far, so eml offsets run 0, 200, 400 and
            // so on.
            assertEquals(joined.size(), chunk.get("offset").asIntegerValue().toLong());
            assertEquals(marker ? 1 : 0, chunk.get("lastChunkFlag").asIntegerValue().toInt());
            if (marker) {
                assertEquals(0, chunk.get("length").asIntegerValue().toLong());
                assertFalse(chunk.containsKey("chunk"));
            } else {
                // The chunk is packed as a raw string: its bytes are taken as they are.
                byte[] part = chunk.get("chunk").asRawValue().asByteArray();
                assertEquals(part.length, chunk.get("length").asIntegerValue().toLong());
                // Every data part must be full length, except the last data part (the
                // second-to-last record), which may be shorter.
                assertTrue(i == records.size() - 2 || part.length == partLength);
                joined.write(part);
            }
        }
        assertArrayEquals(expected, joined.toByteArray());
    }

    private static Map<String, Value> unpack(byte[] messagePack) throws Exception {
        Map<String, Value> fields = new HashMap<>();
        // Keys are turned into Java strings so that fields can be looked up by name. Only the
        // first MessagePack value in the buffer is read.
        MessagePack.newDefaultUnpacker(messagePack).unpackValue().asMapValue().map()
                .forEach((key, value) -> fields.put(key.asStringValue().asString(), value));
        return fields;
    }

    private static byte[] resource(String name) throws Exception {
        // Reads the whole resource through the generator's class loader, so the test sees the same
        // bundled file the generator reads.
        return FileChunkGenerator.class.getClassLoader().getResourceAsStream(name).readAllBytes();
    }
}
