/*
 * Builds Kafka client settings for the generators. A private base holds the broker address and a
 * SASL/PLAIN login sent over an unencrypted connection. The two public methods each start from a
 * fresh base and add a matching key and value serializer pair. Every call returns a new Properties
 * object, so a caller can change it without touching anyone else's.
 */
package com.melvezo.Utils;

import com.melvezo.config.RealtimeCountConfig;

import java.util.Properties;

import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Producer settings for the generators: the broker address and the SASL/PLAIN account come from
 * config.properties.
 */
public class KafkaProducerPropertiesUtil {

    /**
     * TestSupport.readAll also starts from this byte array set, then swaps the serializers for
     * deserializers.
     */
    public static Properties getKafkaByteArrayProducerProperties() {
        Properties properties = getKafkaProducerProperties();
        properties.put("key.serializer", ByteArraySerializer.class.getName());
        properties.put("value.serializer", ByteArraySerializer.class.getName());
        return properties;
    }

    public static Properties getKafkaStringProducerProperties() {
        Properties properties = getKafkaProducerProperties();
        properties.put("key.serializer", StringSerializer.class.getName());
        properties.put("value.serializer", StringSerializer.class.getName());
        return properties;
    }

    /**
     * Holds only connection and login settings, with no serializers, so each public method must
     * add its own pair before a producer can use it.
     */
    private static Properties getKafkaProducerProperties() {
        Properties properties = new Properties();
        properties.put("bootstrap.servers", RealtimeCountConfig.KAFKA_SERVER);
        properties.put("security.protocol", "SASL_PLAINTEXT");
        properties.put("sasl.mechanism", "PLAIN");
        // The PLAIN login module reads the username and password from this JAAS line, quoted,
        // taken from RealtimeCountConfig.
        properties.put("sasl.jaas.config", "org.apache.kafka.common.security.plain.PlainLoginModule required username=\""
                + RealtimeCountConfig.KAFKA_USER + "\" password=\"" + RealtimeCountConfig.KAFKA_PIN + "\";");
        return properties;
    }
}
