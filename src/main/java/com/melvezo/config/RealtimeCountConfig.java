/*
 * Holds the Kafka server, user and pin, each read once from config.properties through
 * RealtimeCountConfigurations with type 0 when the class is first initialized.
 */
package com.melvezo.config;

import java.io.Serializable;

/**
 * @Title: RealtimeCountConfig
 * @Description: 常用的配置
 */
public class RealtimeCountConfig implements Serializable {

    private static final long serialVersionUID = 1641809911536544588L;

    public static final String KAFKA_SERVER = RealtimeCountConfigurations.getStringProperty(0, "kafka.server");
    public static final String KAFKA_USER = RealtimeCountConfigurations.getStringProperty(0, "kafka.user");
    public static final String KAFKA_PIN = RealtimeCountConfigurations.getStringProperty(0, "kafka.pin");
}
