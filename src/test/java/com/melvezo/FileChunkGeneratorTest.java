package com.melvezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FileChunkGeneratorTest {

    @Test
    void argumentChecksPrintTheirMessageAndSendNothing() throws Exception {
        String topic = KafkaTestSupport.newTopic("chunk-args");
        Map<String, String[]> cases = Map.of(
                "Missing parameters.", new String[]{"--topic", topic, "-n", "uuid"},
                "Invalid topic option", new String[]{"-t", topic, "-n", "uuid", "--file_type", "eml"},
                "Invalid file type. Only support", new String[]{"--topic", topic, "-n", "uuid", "--file_type", "pdf"});

        for (Map.Entry<String, String[]> testCase : cases.entrySet()) {
            String output = KafkaTestSupport.captureOutput(() -> FileChunkGenerator.main(testCase.getValue()));
            assertTrue(output.contains(testCase.getKey()), output);
        }
        assertTrue(KafkaTestSupport.readAll(topic).isEmpty());
    }
}
