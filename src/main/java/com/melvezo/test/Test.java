package com.melvezo.test;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.melvezo.pojo.DataPathTelemetryRecord;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class Test {
    public static void main(String[] args) throws Exception {
        InputStream packets = Test.class.getClassLoader().getResourceAsStream("dataPathTelemetryRecords");
        ObjectInputStream packetsInputStream = new ObjectInputStream(packets);
        // Unchecked cast; the resource must hold a serialized List of DataPathTelemetryRecord, or
        // a ClassCastException appears later, when an element is used.
        List<DataPathTelemetryRecord> dataPathTelemetryRecords = (List<DataPathTelemetryRecord>) packetsInputStream.readObject();

        System.out.println(dataPathTelemetryRecords.size());


    }


    /**
     * Gives 32 lowercase hex characters, the random UUID without its four hyphens.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    /**
     * 合并PCAPNG文件头和数据包
     *
     * @param packetList 数据包
     * @return 由packetList字节数据生成的PCAPNG文件
     */
    private static byte[] mergeByte(List<byte[]> packetList) {
        List<byte[]> pcapFileDataList = new ArrayList<>();
        pcapFileDataList.add(makePCAPNGFileHeader());
        pcapFileDataList.addAll(packetList);
        byte[][] newBytes = new byte[pcapFileDataList.size()][];
        pcapFileDataList.toArray(newBytes);
        return ArrayUtil.addAll(newBytes);
    }

    /**
     * SimplePacketBlock结构
     * <p>
     * 0               1               2               3
     * 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 0 |                    Block Type = 0x00000003                    |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 4 |                      Block Total Length                       |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 8 |                  Original Packet Length                       |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * // /                                                               /
     * / /                      Packet Data                              /
     * <p>                                                               /
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * <p>
     * ---  customized for the option of comments ---
     * <p>
     * <p>
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * <p>
     * | ~~~~~~~~~~~~~~~~~~ suffix for other options ignored ~~~~~~~~~~~~~~|
     * <p>
     * <p>
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 0 | Option Code                   | Option Length                 |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 4 / Option Payload                                               /
     * / between 0 and 65535 Byte                                      /
     * <p>                                                               /
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * C | Option Code                   | Option Length                 |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 4 / Option Payload                                               /
     * / and up to 3 Byte of padding                                    /
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * Comment                        - opt_comment
     * ---  remaining section ---
     * <p>
     * <p>
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * | Block Total Length                                              |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     *
     * @param blockData    SimplePacketBlock 数据
     * @param measurements measurements 数据体
     * @return pcappng字节数组
     */
    private static List<byte[]> blockDataAddComments(byte[] blockData, String measurements) {
        // The result is meant to be concatenated in list order: type, new length, body, comment
        // options, new length.
        List<byte[]> blockInfoList = new ArrayList<>();
        // 1. SimplePacketBlock 数据
        byte[] blockType = ArrayUtil.sub(blockData, 0, 4);
        // Keeps everything from offset 8 up to the trailing 4-byte length, so the old length at
        // offset 4 and the old trailing length are both dropped and later replaced.
        byte[] packetData = ArrayUtil.sub(blockData, 8, blockData.length - 4);

        int commentsLength = 0;

        // 2. Comments 数据
        JSONObject allMeasurementsObject = JSONUtil.parseObj(measurements);

        JSONArray measurementsJsonArray = (JSONArray) allMeasurementsObject.get("measurements");
        ArrayList<byte[]> commentByteList = new ArrayList<>();
        for (Object measurement : measurementsJsonArray) {
            JSONObject jsonObject = ((JSONObject) measurement);
            String comment = jsonObject.toJSONString(2);
            byte[] commentPayload = comment.getBytes();
            // Pads to a multiple of 4. A payload that is already aligned gets no padding; for
            // example, a length of 10 becomes 12, and a length of 12 stays 12.
            int commentLength = commentPayload.length + (4 - commentPayload.length % 4) % 4;
            // The extra 4 bytes hold the option code and option length. The padding is the zero
            // fill that allocate leaves.
            ByteBuffer buffer = ByteBuffer.allocate(commentLength + 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN); // 设置字节序为小端
            buffer.putShort((short) 1); // Option Code
            // Records the unpadded length. A payload over 32767 bytes wraps when cast to short.
            buffer.putShort((short) commentPayload.length); // Option Length
            buffer.put(commentPayload); // Option Payload (Comment)
            byte[] commentBytes = buffer.array();
            commentsLength += commentBytes.length;
            commentByteList.add(commentBytes);
        }

        // 3. BlockLength 数据
        ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
        lengthBuffer.order(ByteOrder.LITTLE_ENDIAN); // 设置字节序为小端
        // The new total is the old block size plus every padded comment option. The header, body
        // and trailer sizes do not change, so only the options are added.
        lengthBuffer.putInt(blockData.length + commentsLength);
        byte[] newLength = lengthBuffer.array();

        blockInfoList.add(blockType);
        blockInfoList.add(newLength);
        blockInfoList.add(packetData);
        blockInfoList.addAll(commentByteList);
        // The same length array appears twice because the block format repeats the total length at
        // the end.
        blockInfoList.add(newLength);
        return blockInfoList;
    }

    // 整个 measurements 合并为一个 comment
    private static List<byte[]> blockDataAddCommentsByOne(byte[] blockData, String measurements) {
        List<byte[]> blockInfoList = new ArrayList<>();
        // 2. Comments 数据
        JSONObject measurementsJson = JSONUtil.parseObj(measurements);
        String comment = measurementsJson.toJSONString(2);
        byte[] commentPayload = comment.getBytes();
        // Same padding rule as above: a length of 7 becomes 8, and a length of 8 stays 8.
        int commentLength = commentPayload.length + (4 - commentPayload.length % 4) % 4;
        ByteBuffer buffer = ByteBuffer.allocate(commentLength + 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN); // 设置字节序为小端
        buffer.putShort((short) 1); // Option Code
        buffer.putShort((short) commentPayload.length); // Option Length
        buffer.put(commentPayload); // Option Payload (Comment)
        byte[] commentBytes = buffer.array();

        // 3. BlockLength 数据
        ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
        lengthBuffer.order(ByteOrder.LITTLE_ENDIAN); // 设置字节序为小端
        lengthBuffer.putInt(blockData.length + commentBytes.length);
        byte[] newLength = lengthBuffer.array();

        // 1. SimplePacketBlock 数据
        byte[] blockType = ArrayUtil.sub(blockData, 0, 4);
        byte[] packetData = ArrayUtil.sub(blockData, 8, blockData.length - 4);
        blockInfoList.add(blockType);
        blockInfoList.add(newLength);
        blockInfoList.add(packetData);
        blockInfoList.add(commentBytes);
        blockInfoList.add(newLength);
        return blockInfoList;
    }


    /**
     * 添加 PCAP 文件头
     *
     * <p>
     * <p>
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 0 |                    Block Type = 0x0A0D0D0A                    |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 4 |                      Block Total Length                       |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 8 |                      Byte-Order Magic                         |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * C |          Major Version        |         Minor Version         |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * 10 |                                                               |
     * +                           Section Length                      +
     * 18 |                                                               |
     * +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * / /                      Options (variable)                       /
     * / +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     * | Block Total Length                                            |
     *
     * <p>
     * <p>
     * 例子：
     * 0a 0d 0d 0a                                             头部标识
     * {1c 00 00 00}                                           本区块大小 0x001c=28
     * 4d 3c 2b 1a                                             Byte Order Magic
     * {01 00} {00 00}                                         Major / Minor Version
     * {ff ff ff ff ff ff ff ff}                               Section Length
     * {1c 00 00 00}                                           block结尾
     *
     * @return 最终生成的PCAPNG文件头（Section Header Block 与 Interface Description Block）
     */
    public static byte[] makePCAPNGFileHeader() {
        // 48 = 28 for the section header block + 20 for the interface description block.
        ByteBuffer buffer = ByteBuffer.allocate(48);

        // Assuming a byte order of little-endian (LSB)
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Block Type
        buffer.putInt(0x0A0D0D0A);

        // Block Total Length
        buffer.putInt(28);//28 byte

        // Byte-Order Magic
        buffer.putInt(0x1A2B3C4D);

        // Major Version
        buffer.putShort((short) 1);

        // Minor Version
        buffer.putShort((short) 0);

        // Section Length
        buffer.putLong(0xFFFFFFFFFFFFFFFFL);

        //序列结束，body结束
        buffer.putInt(28);//28 byte

        // Interface Description Block Type
        // Block Type
        buffer.putInt(1);

        // Block Total Length
        buffer.putInt(20);

        buffer.putInt(1);

        buffer.putInt(0);

        // Block Total Length
        buffer.putInt(20);

        return buffer.array();
    }

    /**
     * Returns null, not an exception, on any parse failure; callers must check for it.
     */
    private static FileChunk parseMessagePack(byte[] messagePackData) {

        FileChunk fileChunk;

        try {
            // 创建 FileChunk 对象
            fileChunk = new FileChunk();

            // 读取 MessagePack 数据并解析
            MessageUnpacker messageUnpacker = MessagePack.newDefaultUnpacker(messagePackData);

            // 读取字段数量
            int numFields = messageUnpacker.unpackMapHeader();

            // 读取各字段的值并设置到 FileChunk 对象中
            Map<String, Object> metaMap = new HashMap<>();
            for (int i = 0; i < numFields; i++) {
                String fieldName = messageUnpacker.unpackString();
                switch (fieldName) {
                    case "uuid":
                        fileChunk.setUuid(messageUnpacker.unpackString());
                        break;
                    case "fileName":
                        fileChunk.setFileName(messageUnpacker.unpackString());
                        break;
                    case "fileType":
                        fileChunk.setFileType(messageUnpacker.unpackString());
                        break;
                    case "combineMode":
                        fileChunk.setCombineMode(messageUnpacker.unpackString());
                        break;
                    case "offset":
                        fileChunk.setOffset(messageUnpacker.unpackLong());
                        break;
                    case "length":
                        fileChunk.setLength(messageUnpacker.unpackLong());
                        break;
                    case "lastChunkFlag":
                        fileChunk.setLastChunkFlag(messageUnpacker.unpackInt());
                        break;
                    case "chunk":
                        // The chunk is read as a raw string header followed by that many bytes. A
                        // value stored with a binary type instead fails here, and the whole parse
                        // returns null.
                        fileChunk.setChunk(messageUnpacker.readPayload(messageUnpacker.unpackRawStringHeader()));
                        break;
                    case "timestamp":
                        fileChunk.setTimestamp(messageUnpacker.unpackLong());
                        break;
                    case "meta":
                        // meta must arrive as a JSON string; its top-level keys are copied into
                        // the map.
                        String meta = messageUnpacker.unpackString();
                        JSONObject metaJsonObject = JSONUtil.parseObj(meta);
                        for (String key : metaJsonObject.keySet()) {
                            metaMap.put(key, metaJsonObject.get(key));
                        }
                        fileChunk.setMeta(metaMap);
                        break;
                    default:
                        // 忽略未知的字段
                        messageUnpacker.skipValue();
                        break;
                }
            }
            // append 模式下不标记最后一块
            if ("append".equals(fileChunk.getCombineMode()))
                fileChunk.setLastChunkFlag(0);


        } catch (Exception e) {
            System.err.println("Parse messagePack failed." + e);
            fileChunk = null;
        }
        return fileChunk;
    }
}
