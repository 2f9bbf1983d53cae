/*
 * Publishes generated MessagePack data to a Kafka topic: main checks six fixed-position arguments,
 * picks a bundled classpath resource by file type and builds a list of encoded messages that
 * sendMessagePacks then sends. The html, eml, txt and traffic_pcapng types go through
 * createFileChunks, which splits the bytes into fixed-size chunk maps followed by an end marker.
 * The datapath_telemetry_pcapng type goes through createDataPathTelemetryRecords, which rewrites
 * prebuilt telemetry records with the given uuid as their job id. Each message list is built fully
 * in memory before any send starts.
 */
package com.melvezo;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvezo.Utils.KafkaProducerPropertiesUtil;
import com.melvezo.pojo.DataPathTelemetryRecord;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.jackson.dataformat.MessagePackFactory;

public class FileChunkGenerator {

    /**
     * Jackson mapper backed by the MessagePack format, so readValue and writeValueAsBytes decode
     * and encode MessagePack bytes rather than JSON.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper(new MessagePackFactory());

    public static void main(String[] args) throws Exception {
        String usage = "Usage: java -cp e2e-mockdata-generator.jar com.melvezo.FileChunkGenerator --topic [TRAFFIC-FILE-STREAM-RECORD, DATAPATH-TELEMETRY-RECORD] -n [uuid] --file_type [html, eml, txt, traffic_pcapng, datapath_telemetry_pcapng]";

        // Positions 0 to 5 are read below, so fewer than six arguments would otherwise throw
        // ArrayIndexOutOfBoundsException; extra arguments are ignored.
        if (args.length < 6) {
            System.out.println("Missing parameters.");
            System.out.println(usage);
            return;
        }

        // Options must come in this exact order, --topic, -n, --file_type, each followed by its
        // value; the topic value itself is not checked against the names in the usage text.
        String topicOption = args[0];
        if (!"--topic".equals(topicOption)) {
            System.out.println("Invalid topic option");
            System.out.println(usage);
            return;
        }
        String topic = args[1];

        String uuidOption = args[2];
        if (!"-n".equals(uuidOption)) {
            System.out.println("Invalid uuid option");
            System.out.println(usage);
            return;
        }
        String uuid = args[3];

        String fileTypeOption = args[4];
        if (!"--file_type".equals(fileTypeOption)) {
            System.out.println("Invalid file type option");
            System.out.println(usage);
            return;
        }
        String fileType = args[5];

        // Rejecting unknown types here means the switch below always matches one case.
        if (!StrUtil.equalsAny(fileType, "html", "eml", "txt", "traffic_pcapng", "datapath_telemetry_pcapng")) {
            System.out.println("Invalid file type. Only support html, eml, txt, traffic_pcapng, datapath_telemetry_pcapng");
            return;
        }

        switch (fileType) {
            case "eml":
                InputStream eml_inputStream = FileChunkGenerator.class.getClassLoader().getResourceAsStream("test.eml");
                byte[] eml_fileBytes = IoUtil.readBytes(eml_inputStream);
                // Chunk sizes differ per type: 200 bytes for eml, 5000 for html, 10000 for
                // traffic_pcapng and 1000 for txt; a 450-byte test.eml would give chunks of 200,
                // 200 and 50 bytes plus the end marker.
                List<byte[]> fileChunks = createFileChunks(eml_fileBytes, uuid, "seek", fileType, 200);
                sendMessagePacks(topic, fileChunks, uuid);
                eml_inputStream.close();
                break;
            case "html":
                InputStream html_inputStream = FileChunkGenerator.class.getClassLoader().getResourceAsStream("test.html");
                byte[] html_fileBytes = IoUtil.readBytes(html_inputStream);
                sendMessagePacks(topic, createFileChunks(html_fileBytes, uuid, "seek", fileType, 5000), uuid);
                html_inputStream.close();
                break;
            case "traffic_pcapng": // the first 48 bytes of the file are skipped
                InputStream pcapng_inputStream = FileChunkGenerator.class.getClassLoader().getResourceAsStream("test.pcapng");
                byte[] pcapng_fileBytes = IoUtil.readBytes(pcapng_inputStream);
                // The chunks are labelled with file type pcapng, not traffic_pcapng, and their
                // offsets count from the first byte kept, so offset 0 is byte 48 of test.pcapng.
                sendMessagePacks(topic, createFileChunks(ArrayUtil.sub(pcapng_fileBytes, 48, pcapng_fileBytes.length), uuid, "seek", "pcapng", 10000), uuid);
                pcapng_inputStream.close();
                break;
            case "txt":
                InputStream txt_inputStream = FileChunkGenerator.class.getClassLoader().getResourceAsStream("test.txt");
                byte[] txt_fileBytes = IoUtil.readBytes(txt_inputStream);
                sendMessagePacks(topic, createFileChunks(txt_fileBytes, uuid, "seek", fileType, 1000), uuid);
                txt_inputStream.close();
                break;
            case "datapath_telemetry_pcapng":
                // The empty key makes sendMessagePacks send these records without a key; the uuid
                // still reaches each record as its job id.
                sendMessagePacks(topic, createDataPathTelemetryRecords(uuid), "");
                break;
        }
    }

    /**
     * Uses one producer per call, and every record carries the same key when uuid is non-empty.
     * Sends are asynchronous, so the futures are collected and checked only after flush and close,
     * where get rethrows a failed send as an ExecutionException.
     */
    private static void sendMessagePacks(String topic, List<byte[]> messagePacks, String uuid) throws Exception {
        Properties properties = KafkaProducerPropertiesUtil.getKafkaByteArrayProducerProperties();
        Producer<byte[], byte[]> kafkaProducer = new KafkaProducer<>(properties);
        List<Future<RecordMetadata>> sendResults = new ArrayList<>();
        for (byte[] messagePack : messagePacks) {
            ProducerRecord<byte[], byte[]> record;
            if(StrUtil.isNotEmpty(uuid)) {
                // getBytes uses the platform default charset for the key bytes.
                record = new ProducerRecord<>(topic, uuid.getBytes(), messagePack);
            } else {
                record = new ProducerRecord<>(topic, messagePack);
            }
            sendResults.add(kafkaProducer.send(record));
        }
        // flush blocks until every queued record has completed, so the futures checked below are
        // already done when get is called.
        kafkaProducer.flush();
        kafkaProducer.close();
        for (Future<RecordMetadata> sendResult : sendResults) {
            sendResult.get();
        }
    }

    /**
     * Reads a Java-serialized list of byte arrays from the dataPathTelemetryRecords resource, each
     * holding one MessagePack record. Every record is decoded, has its job id replaced by uuid and
     * is re-encoded, keeping the list order.
     */
    private static List<byte[]> createDataPathTelemetryRecords(String uuid) throws Exception {
        List<byte[]> dataPathTelemetryRecordsList = new ArrayList<>();

        ObjectInputStream packetsInputStream = new ObjectInputStream(FileChunkGenerator.class.getClassLoader().getResourceAsStream("dataPathTelemetryRecords"));

        List<byte[]> blockDataList = (List<byte[]>)packetsInputStream.readObject();

        for(byte[] blockData : blockDataList) {
            DataPathTelemetryRecord dataPathTelemetryRecord = objectMapper.readValue(blockData, DataPathTelemetryRecord.class);
            dataPathTelemetryRecord.setJob_id(uuid);
            byte[] bytes = objectMapper.writeValueAsBytes(dataPathTelemetryRecord);
            dataPathTelemetryRecordsList.add(bytes);
        }

        packetsInputStream.close();
        return dataPathTelemetryRecordsList;
    }

    /**
     * Splits fileBytes into consecutive slices of partLength bytes, with the last one possibly
     * shorter, and encodes each slice as a MessagePack map. i and offset advance in step because
     * every slice except the last is exactly partLength long, and ArrayUtil.sub clamps the end to
     * the array length. partLength must be positive, or the loop never ends.
     */
    private static List<byte[]> createFileChunks(byte[] fileBytes, String uuid, String appendMode, String fileType, int partLength) throws Exception {
        List<byte[]> fileChunks = new ArrayList<>();
        if ("seek".equals(appendMode)) {
            int offset = 0;
            for (int i = 0; i < fileBytes.length; i += partLength) {
                byte[] data = ArrayUtil.sub(fileBytes, offset, offset + partLength);
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                // The header count must equal the pairs written: eight here, namely uuid,
                // fileType, combineMode, offset, length, chunk, lastChunkFlag and timestamp.
                packer.packMapHeader(8);
                packer.packString("uuid").packString(uuid);
                packer.packString("fileType").packString(fileType);
                packer.packString("combineMode").packString(appendMode);
                packer.packString("offset").packLong(offset);
                packer.packString("length").packLong(data.length);
                // The chunk is written as a str header followed by the raw bytes, with no text
                // encoding applied.
                packer.packString("chunk").packRawStringHeader(data.length).addPayload(data);
                packer.packString("lastChunkFlag").packInt(0);
                // Milliseconds times 1000 gives a microsecond timestamp; each chunk reads the
                // clock again.
                packer.packString("timestamp").packLong(System.currentTimeMillis() * 1000);
                offset += data.length;
                byte[] serializeData = packer.toByteArray();
                packer.close();
                fileChunks.add(serializeData);
            }
            // Seek mode ends with a seven-pair marker that has no chunk, length 0 and
            // lastChunkFlag 1, and whose offset is the total byte count; for 450 bytes at 200 per
            // chunk it carries offset 450. An empty file yields only this marker, at offset 0.
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packMapHeader(7);
            packer.packString("uuid").packString(uuid);
            packer.packString("fileType").packString(fileType);
            packer.packString("combineMode").packString(appendMode);
            packer.packString("offset").packLong(offset);
            packer.packString("length").packLong(0);
            packer.packString("lastChunkFlag").packInt(1);
            packer.packString("timestamp").packLong(System.currentTimeMillis() * 1000);
            byte[] serializeData = packer.toByteArray();
            packer.close();
            fileChunks.add(serializeData);
        } else {
            int offset = 0;
            for (int i = 0; i < fileBytes.length; i += partLength) {
                byte[] data = ArrayUtil.sub(fileBytes, offset, offset + partLength);
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packMapHeader(9);
                packer.packString("uuid").packString(uuid);
                packer.packString("fileType").packString(fileType);
                packer.packString("combineMode").packString(appendMode);
                packer.packString("offset").packLong(offset);
                packer.packString("length").packLong(data.length);
                packer.packString("chunk").packRawStringHeader(data.length).addPayload(data);
                packer.packString("lastChunkFlag").packInt(0);
                packer.packString("timestamp").packLong(System.currentTimeMillis() * 1000);
                packer.packString("meta").packString("{\"ruleId\":111,\"taskId\":222,\"sledIP\":\"127.0.0.1\"}");
                offset += data.length;
                byte[] serializeData = packer.toByteArray();
                packer.close();
                fileChunks.add(serializeData);
                Thread.sleep(2);
            }
        }
        return fileChunks;
    }
}
