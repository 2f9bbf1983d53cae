/*
 * Test helpers shared by the generator tests. newTopic keeps runs apart with random topic names.
 * captureOutput swaps System.out around a single main call. readAll builds a consumer from the
 * producer settings and reads each partition from its start up to the end offset seen when reading
 * began.
 */
package com.melvezo;

import com.melvezo.Utils.KafkaProducerPropertiesUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

/**
 * Runs a tool's main with its output captured, reads a bundled record list, and reads back every
 * record of a topic from the broker that kafka/start runs.
 */
public class TestSupport {

    /**
     * Unlike Runnable, this lets a lambda call a main method that throws checked exceptions.
     */
    public interface MainCall {
        void run() throws Exception;
    }

    public static String newTopic(String name) {
        // A random UUID suffix makes each topic new, so records from earlier runs never reach a
        // test's counts.
        return name + "-" + UUID.randomUUID();
    }

    public static String captureOutput(MainCall call) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Autoflush is on, and the original stream is put back in finally. If the call throws, the
        // exception propagates and the captured text is discarded.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            call.run();
        } finally {
            System.setOut(original);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * A bundled resource holding a Java-serialized List of MessagePack records.
     */
    @SuppressWarnings("unchecked")
    public static List<byte[]> readRecordList(String resource) throws Exception {
        try (ObjectInputStream input = new ObjectInputStream(TestSupport.class.getClassLoader().getResourceAsStream(resource))) {
            return (List<byte[]>) input.readObject();
        }
    }

    /**
     * All records of the topic, in offset order; empty when the topic was never made.
     */
    public static List<ConsumerRecord<byte[], byte[]>> readAll(String topic) {
        // Reuses the broker and SASL settings, and swaps the serializers for deserializers. No
        // group id is set, so partitions are assigned by hand rather than subscribed. Turning off
        // auto-creation keeps partitionsFor from creating a topic that a test expects to be empty.
        Properties properties = KafkaProducerPropertiesUtil.getKafkaByteArrayProducerProperties();
        properties.remove("key.serializer");
        properties.remove("value.serializer");
        properties.put("key.deserializer", ByteArrayDeserializer.class.getName());
        properties.put("value.deserializer", ByteArrayDeserializer.class.getName());
        properties.put("allow.auto.create.topics", "false");
        List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>();
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(properties)) {
            List<TopicPartition> partitions = new ArrayList<>();
            for (PartitionInfo info : consumer.partitionsFor(topic)) {
                partitions.add(new TopicPartition(topic, info.partition()));
            }
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            // End offsets are taken once, before polling, so records written after this point are
            // not waited for.
            Map<TopicPartition, Long> endOffsets = consumer.endOffsets(partitions);
            // Polls in 500 ms rounds until each partition's position reaches its end offset.
            // Records keep offset order within a partition and are kept in the order poll returns
            // them.
            while (partitions.stream().anyMatch(partition -> consumer.position(partition) < endOffsets.get(partition))) {
                consumer.poll(Duration.ofMillis(500)).forEach(records::add);
            }
        }
        return records;
    }
}
