/*
 * Reads a Java-serialized list of byte arrays from a classpath resource and decodes each array as
 * MessagePack into a DataPathTelemetryRecord through Jackson. For records whose timestamp equals
 * one fixed value, it prints size figures for the raw bytes and for each measurement, then writes
 * those raw bytes to a file.
 */
package com.melvezo.test;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvezo.pojo.DataPathTelemetryRecord;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public class TestDataPath {
    /**
     * Built on MessagePackFactory, so readValue parses MessagePack rather than JSON; one shared
     * instance serves every element.
     */
    private static ObjectMapper objectMapper = new ObjectMapper(new MessagePackFactory());

    public static void main(String[] args) throws Exception {
        InputStream packets = TestDataPath.class.getClassLoader().getResourceAsStream("testDataPathTelemetryRecords");
        ObjectInputStream packetsInputStream = new ObjectInputStream(packets);
        List<byte[]> blockDataList = (List<byte[]>) packetsInputStream.readObject();

        for (byte[] blockData : blockDataList) {
            DataPathTelemetryRecord testDataPathTelemetryRecord = objectMapper.readValue(blockData, DataPathTelemetryRecord.class);
            // Every element is decoded, but only records with exactly this timestamp are examined
            // further; the rest are dropped.
            if (1715223664151164L == testDataPathTelemetryRecord.getTimestamp_us()) {

                Object[] measurements = testDataPathTelemetryRecord.getMeasurements();
                System.out.println(blockData.length);
                for (Object measurement : measurements) {
                    LinkedHashMap<String, String> measurementMap = (LinkedHashMap<String, String>) measurement;
                    System.out.println(measurementMap.toString().length());
                    // Throws NullPointerException if a measurement has no "comments" entry.
                    System.out.println(measurementMap.get("comments").length());
                    JSONObject jsonObject = JSONUtil.parseObj(measurement);
                    // Prints the length of the two-space indented JSON, the same form Test writes
                    // as each comment option payload before padding.
                    System.out.println(jsonObject.toJSONString(2).length());
                }

                // Each matching record opens the same path without appending, so only the last
                // match's bytes remain in the file.
                try (FileOutputStream fileOutputStream = new FileOutputStream("C:\\Users\\root\\Documents\\e2e-mockdata-generator\\src\\main\\resources\\errorDataPathTelemetryRecord1")) {
                    fileOutputStream.write(blockData);
                }
            }

        }

    }
}
