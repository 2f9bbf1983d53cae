/*
 * A serializable holder for one piece of a file: its content bytes, offset and length, a combine
 * mode, a last-chunk flag, a chunk count, a timestamp, a metadata map and a chunkNumbers string.
 * Test.parseMessagePack builds one with the no-argument constructor and then fills fields from a
 * MessagePack map through the setters. When the combine mode is "append", it afterwards forces the
 * last-chunk flag back to 0. Fields that no constructor or setter call touches keep their Java
 * defaults, null or 0. Equality and hashing cover every field and compare the content bytes by
 * value.
 */
package com.melvezo.test;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * FileChunk 类表示一个文件块的结构。
 * 包含文件块内容、偏移量、长度、合并模式等相关信息。
 */
public class FileChunk implements Serializable {
    @Override
    public String toString() {
        // Only the length of the content is printed, never the bytes, so the output stays short; a
        // 1024-byte chunk shows as chunk=1024, and a missing chunk shows as chunk=null.
        String chunkData = this.chunk == null ? "null" : this.chunk.length + "";
        return "FileChunk{" +
                "uuid='" + uuid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", offset=" + offset +
                ", length=" + length +
                ", chunk=" + chunkData +
                ", combineMode='" + combineMode + '\'' +
                ", lastChunkFlag=" + lastChunkFlag +
                ", chunkCount=" + chunkCount +
                ", timestamp=" + timestamp +
                ", meta=" + meta +
                ", chunkNumbers='" + chunkNumbers + '\'' +
                '}';
    }

    private String uuid;
    private String fileName;
    private String fileType;
    /**
     * Read as a long by parseMessagePack and never checked against the content, so offset plus
     * length is not limited to the size of any file.
     */
    private long offset;
    private long length;
    /**
     * parseMessagePack fills this from a raw string header followed by that many payload bytes, so
     * the bytes are kept exactly as they were sent.
     */
    private byte[] chunk;
    /**
     * The value "append" makes parseMessagePack reset lastChunkFlag to 0 after all fields are
     * read, whatever value the message carried.
     */
    private String combineMode;
    /**
     * A plain int that this class never checks against any range; only parseMessagePack's append
     * rule changes it after it is set.
     */
    private int lastChunkFlag;
    private int chunkCount;

    private long timestamp;

    /**
     * parseMessagePack copies the top-level keys of a JSON string into a new HashMap, so nested
     * values stay as JSON objects rather than being converted.
     */
    private Map<String, Object> meta;

    private String chunkNumbers;

    /**
     * Used by parseMessagePack, which sets only the keys present in the message, so any field left
     * out stays null or 0.
     */
    public FileChunk() {
    }

    public FileChunk(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Leaves fileName null and offset and lastChunkFlag at 0, because this overload takes metadata
     * and chunkNumbers instead of those fields.
     */
    public FileChunk(String uuid, String fileType, long length, byte[] chunk, String combineMode, int chunkCount, long timestamp, Map<String, Object> meta, String chunkNumbers) {
        this.uuid = uuid;
        this.fileType = fileType;
        this.length = length;
        this.chunk = chunk;
        this.combineMode = combineMode;
        this.chunkCount = chunkCount;
        this.timestamp = timestamp;
        this.meta = meta;
        this.chunkNumbers = chunkNumbers;
    }

    /**
     * 构造函数，用于创建 FileChunk 对象。
     *
     * @param uuid          文件的唯一标识。
     * @param fileType      文件的类型。
     * @param offset        文件块的偏移量。
     * @param length        文件块的长度。
     * @param chunk         文件块的内容。
     * @param combineMode   文件块的合并模式。
     * @param lastChunkFlag 标识文件块是否为最后一块。
     */
    public FileChunk(String uuid, String fileType, long offset, long length, byte[] chunk, String combineMode, int lastChunkFlag, int chunkCount, long timestamp) {
        // This overload leaves fileName, meta and chunkNumbers null; the two nine-argument
        // constructors differ only in which fields they accept.
        this.uuid = uuid;
        this.fileType = fileType;
        this.offset = offset;
        this.length = length;
        this.chunk = chunk;
        this.combineMode = combineMode;
        this.lastChunkFlag = lastChunkFlag;
        this.chunkCount = chunkCount;
        this.timestamp = timestamp;
    }

    public String getChunkNumbers() {
        return chunkNumbers;
    }

    public void setChunkNumbers(String chunkNumbers) {
        this.chunkNumbers = chunkNumbers;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Object> getMeta() {
        // Returns the stored map itself, so changes through it change this chunk's equals and
        // hashCode results.
        return meta;
    }

    public void setMeta(Map<String, Object> meta) {
        this.meta = meta;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    /**
     * 获取 uuid 字段的值。
     *
     * @return 返回获取到的 uuid 字段的值。
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 设置uuid值。
     *
     * @param uuid 要设置的uuid值。
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 获取文件名。
     *
     * @return 返回文件的名称。
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件名。
     *
     * @param fileName 要设置的文件名。
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 获取文件的类型。
     *
     * @return 返回文件类型的字符串表示。
     */
    public String getFileType() {
        return fileType;
    }

    /**
     * 设置文件类型。
     *
     * @param fileType 要设置的文件类型。
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * 获取offset。
     *
     * @return 返回当前offset值。
     */
    public long getOffset() {
        return offset;
    }

    /**
     * 设置 offset。
     *
     * @param offset 要设置的 offset。
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * 获取长度。
     *
     * @return 返回长度。
     */
    public long getLength() {
        return length;
    }

    /**
     * 设置长度
     *
     * @param length 要设置的长度值。
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * 获取字节数组块。
     *
     * @return byte[] 类型的数组块，代表一段字节数据。
     */
    public byte[] getChunk() {
        // Returns the stored array without copying it, so writes through it change equality and
        // hashing.
        return chunk;
    }

    /**
     * 设置字节块。
     *
     * @param chunk 要设置的字节数组块，表示一段二进制数据。
     */
    public void setChunk(byte[] chunk) {
        this.chunk = chunk;
    }

    /**
     * 获取组合模式。
     *
     * @return 返回组合模式。
     */
    public String getCombineMode() {
        return combineMode;
    }

    /**
     * 设置组合模式。
     *
     * @param combineMode 要设置的组合模式。
     */
    public void setCombineMode(String combineMode) {
        this.combineMode = combineMode;
    }

    /**
     * 获取最后一个 chunk 的标志。
     *
     * @return 返回最后一个 chunk 的标志。
     */
    public int getLastChunkFlag() {
        return lastChunkFlag;
    }

    /**
     * 设置最后一个区块的标志。
     *
     * @param lastChunkFlag 最后一个区块的标志。
     */
    public void setLastChunkFlag(int lastChunkFlag) {
        this.lastChunkFlag = lastChunkFlag;
    }

    /**
     * 比较当前的FileChunk对象与另一个对象是否相等。
     *
     * @param o 待比较的另一个对象。
     * @return 如果相等，则返回true；否则返回false。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileChunk fileChunk = (FileChunk) o;
        // The content is compared with Arrays.equals and meta with Map.equals, so two chunks built
        // separately from the same data are equal.
        return offset == fileChunk.offset && length == fileChunk.length && lastChunkFlag == fileChunk.lastChunkFlag && chunkCount == fileChunk.chunkCount && timestamp == fileChunk.timestamp && Objects.equals(uuid, fileChunk.uuid) && Objects.equals(fileName, fileChunk.fileName) && Objects.equals(fileType, fileChunk.fileType) && Arrays.equals(chunk, fileChunk.chunk) && Objects.equals(combineMode, fileChunk.combineMode) && Objects.equals(meta, fileChunk.meta) && Objects.equals(chunkNumbers, fileChunk.chunkNumbers);
    }

    /**
     * 计算哈希码。
     *
     * @return 哈希码。
     */
    @Override
    public int hashCode() {

        // Every non-array field feeds Objects.hash, then the content hash is folded in with 31,
        // which matches the content-based equals; changing meta after a chunk is placed in a hash
        // set changes its hash.
        int result = Objects.hash(uuid, fileName, fileType, offset, length, combineMode, lastChunkFlag, chunkCount, timestamp, meta, chunkNumbers);
        result = 31 * result + Arrays.hashCode(chunk);
        return result;
    }


}
