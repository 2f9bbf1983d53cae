/*
 * Reads a text file line by line as UTF-8 and publishes each line as one keyless string record to
 * the given topic, after checking the four fixed-position arguments --topic name -f path. All
 * lines are held in memory before sending starts. sendLogs returns only once every record has
 * completed, and it rethrows the first failure it meets.
 */
package com.melvezo;

import cn.hutool.core.io.IoUtil;

import com.melvezo.Utils.KafkaProducerPropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

public class LogGenerator {
    public static void main(String[] args) throws Exception {
        String usage = "Usage: java -cp e2e-mockdata-generator.jar com.melvezo.LogGenerator --topic [topic name] -f [file_path]";

        if (args.length < 4) {
            System.out.println(usage);
            return;
        }

        String topicOption = args[0];
        if (!"--topic".equals(topicOption)) {
            System.out.println("Invalid topic option");
            System.out.println(usage);
            return;
        }
        String topic = args[1];

        String filePathOption = args[2];
        if (!"-f".equals(filePathOption)) {
            System.out.println("Invalid file_path option");
            System.out.println(usage);
            return;
        }
        String filePath = args[3];

        List<String> logs = new ArrayList<>();
        InputStream inputStream = new FileInputStream(new File(filePath));
        // readLines appends one entry per line, without the line terminator; an empty file gives
        // an empty list, and then nothing is sent.
        IoUtil.readLines(inputStream, StandardCharsets.UTF_8, logs);

        sendLogs(topic, logs);

        inputStream.close();
    }

    private static void sendLogs(String topic, List<String> logs) throws Exception {
        Properties properties = KafkaProducerPropertiesUtil.getKafkaStringProducerProperties();
        Producer<String, String> kafkaProducer = new KafkaProducer<>(properties);
        List<Future<RecordMetadata>> sendResults = new ArrayList<>();
        for (String log : logs) {
            // Only the value is set, so the record has no key.
            ProducerRecord<String, String> record = new ProducerRecord<>(topic, log);
            sendResults.add(kafkaProducer.send(record));
        }
        // Failed sends surface only in the get calls after close, as an ExecutionException.
        kafkaProducer.flush();
        kafkaProducer.close();
        for (Future<RecordMetadata> sendResult : sendResults) {
            sendResult.get();
        }
    }
}
