/*
 * A serializable, mutable bean that holds one telemetry record: identifiers, a source and a
 * destination address with their ports, the raw packet bytes with a separately stored length, and
 * an untyped array of measurements. TestDataPath fills instances by binding MessagePack data with
 * Jackson, and Test reads whole lists of them through Java object streams. Its equals and hashCode
 * compare both arrays by content, so two records built from equal bytes match even when they hold
 * different array objects.
 */
package com.melvezo.pojo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Implementing Serializable lets a List of these records be read back with ObjectInputStream, as
 * Test does with a classpath resource.
 */
public class DataPathTelemetryRecord implements Serializable {
    private long timestamp_us;

    private String job_id;
    private String sled_ip;
    private String device_group;
    private String source_ip;
    private int source_port;
    private String destination_ip;
    private int destination_port;
    private byte[] packet;
    /**
     * Kept apart from packet and never derived from packet.length, so the two values agree only if
     * the caller sets both consistently.
     */
    private int packet_length;
    /**
     * When Jackson binds MessagePack data, each element arrives as a map, which is why
     * TestDataPath casts every element to LinkedHashMap.
     */
    private Object[] measurements;

    public Object[] getMeasurements() {
        // Returns the stored array itself, so changing an element through it also changes this
        // record's equals and hashCode results.
        return measurements;
    }

    public void setMeasurements(Object[] measurements) {
        this.measurements = measurements;
    }

    public long getTimestamp_us() {
        return timestamp_us;
    }

    public void setTimestamp_us(long timestamp_us) {
        this.timestamp_us = timestamp_us;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public String getSled_ip() {
        return sled_ip;
    }

    public void setSled_ip(String sled_ip) {
        this.sled_ip = sled_ip;
    }

    public String getDevice_group() {
        return device_group;
    }

    public void setDevice_group(String device_group) {
        this.device_group = device_group;
    }

    public String getSource_ip() {
        return source_ip;
    }

    public void setSource_ip(String source_ip) {
        this.source_ip = source_ip;
    }

    public int getSource_port() {
        return source_port;
    }

    public void setSource_port(int source_port) {
        this.source_port = source_port;
    }

    public String getDestination_ip() {
        return destination_ip;
    }

    public void setDestination_ip(String destination_ip) {
        this.destination_ip = destination_ip;
    }

    public int getDestination_port() {
        return destination_port;
    }

    public void setDestination_port(int destination_port) {
        this.destination_port = destination_port;
    }

    public byte[] getPacket() {
        return packet;
    }

    public void setPacket(byte[] packet) {
        // Stores the caller's array reference as given, so later writes to that array show through
        // getPacket.
        this.packet = packet;
    }

    public int getPacket_length() {
        return packet_length;
    }

    public void setPacket_length(int packet_length) {
        this.packet_length = packet_length;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every packet byte, so the output grows with the packet; a
        // 1500-byte packet adds 1500 numbers.
        return "DataPathTelemetryRecord{" +
                "timestamp_us=" + timestamp_us +
                ", job_id='" + job_id + '\'' +
                ", sled_ip='" + sled_ip + '\'' +
                ", device_group='" + device_group + '\'' +
                ", source_ip='" + source_ip + '\'' +
                ", source_port=" + source_port +
                ", destination_ip='" + destination_ip + '\'' +
                ", destination_port=" + destination_port +
                ", packet=" + Arrays.toString(packet) +
                ", packet_length=" + packet_length +
                ", measurements=" + Arrays.toString(measurements) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataPathTelemetryRecord that = (DataPathTelemetryRecord) o;

        // Both arrays are compared element by element; measurements uses each element's own
        // equals, so map elements match when their entries match.
        return timestamp_us == that.timestamp_us &&
                source_port == that.source_port &&
                destination_port == that.destination_port &&
                packet_length == that.packet_length &&
                Objects.equals(job_id, that.job_id) &&
                Objects.equals(sled_ip, that.sled_ip) &&
                Objects.equals(device_group, that.device_group) &&
                Objects.equals(source_ip, that.source_ip) &&
                Objects.equals(destination_ip, that.destination_ip) &&
                Arrays.equals(packet, that.packet) &&
                Arrays.equals(measurements, that.measurements);
    }

    @Override
    public int hashCode() {
        // Every non-array field goes through Objects.hash, then each array's content hash is
        // folded in with the usual 31 multiplier, which keeps hashCode consistent with the
        // content-based equals.
        int result = Objects.hash(timestamp_us, job_id, sled_ip, device_group, source_ip, source_port, destination_ip, destination_port, packet_length);
        result = 31 * result + Arrays.hashCode(packet);
        result = 31 * result + Arrays.hashCode(measurements);
        return result;
    }
}
