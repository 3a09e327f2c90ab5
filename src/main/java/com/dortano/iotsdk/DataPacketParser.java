/*
 * Turns Base64 device frames into DataPacket fields and GlucoseData, and builds the Base64 reply
 * frame for each command. parseDeviceContent decodes the frame to space-separated hex tokens and
 * maps them by position; for result frames it builds a GlucoseData, which can also queue an upload
 * task on the shared worker pool. createResponseContent fills a fresh DataPacket, sets
 * packetLength and then checkSum by reflection over the packet's fields, joins the fields in a
 * fixed order and re-encodes them. The field-name exclusion sets and the pool are static and set
 * up once in the static block.
 */
package com.dortano.iotsdk;

import com.dortano.iotsdk.dto.Command;
import com.dortano.iotsdk.dto.DataPacket;
import com.dortano.iotsdk.dto.DeviceDataWrapper;
import com.dortano.iotsdk.dto.GlucoseData;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 解析设备数据包工具类
 * 
 */
public abstract class DataPacketParser {
    /**
     * Field names left out of the checksum sum; serialVersionUID is listed because reflection also
     * returns static fields.
     */
    private static Set<String> checksumExcludeFields = new HashSet<>();
    /**
     * Filled from checksumExcludeFields plus packetLength; computePacketLength still counts
     * checkSum as one field.
     */
    private static Set<String> lengthExcludeFields = new HashSet<>();
    /**
     * Shared by every parse and read by ExecutorShutdownHook at JVM exit.
     */
    static ExecutorService workerPool;

    static {
        // With a bounded queue of 10000, threads beyond the 2 core ones are created only once the
        // queue is full; when 8 threads are busy and the queue is full, DiscardPolicy drops new
        // upload tasks without an error.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 8, 60L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(10000), new DaemonThreadFactory());
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        workerPool = executor;

        // 这几个字段不参与校验和计算
        checksumExcludeFields.add("serialVersionUID");
        checksumExcludeFields.add("header1");
        checksumExcludeFields.add("header2");
        checksumExcludeFields.add("checkSum");

        // 计算包长度时不计这几个字段（checkSum 除外），另外还排除包长度本身
        lengthExcludeFields.addAll(checksumExcludeFields);
        lengthExcludeFields.add("packetLength");

        // 在关闭jvm的时候 关闭线程池
        Runtime.getRuntime().addShutdownHook(new ExecutorShutdownHook());
    }

    /**
     * 拆分数据包解析成dto
     *
     * @param sn
     * @param content
     * @return
     * @throws RuntimeException
     */
    public static DeviceDataWrapper parseDeviceContent(String sn, String content) {
        // Returned as is, with no command or packet, when the frame is too short for its command.
        DeviceDataWrapper dataWrapper = new DeviceDataWrapper();

        DataPacket packet = null;
        // decodeBase64 gives lowercase hex without leading zeros, e.g. 0x05 becomes "5". An empty
        // content string splits into one empty token and returns at the length check; split never
        // returns null.
        String[] splitStr = HexBase64Codec.decodeBase64(content).split(" ");
        if (splitStr != null && splitStr.length < 6) {
            return dataWrapper;
        }
        // Pads one-digit tokens to two characters, so values keep a fixed width when joined again
        // or concatenated as in resultLow + resultHigh.
        for (int i = 0; i < splitStr.length; i++) {
            if (splitStr[i].length() < 2) {
                splitStr[i] = "0" + splitStr[i];
            }
        }
        // Index 5 holds the command in every frame layout handled here.
        String command = splitStr[5];

        if (Command.CURRENT_RESULT_COMMAND.equals(command)) {
            // A current-result frame needs 19 tokens: time at 6 to 11, result at 12 and 13,
            // checksum at 17 and tail at 18.
            if (splitStr.length < 19) {
                return dataWrapper;
            }
            packet = new DataPacket();
            packet.header1 = splitStr[0];
            packet.header2 = splitStr[1];
            packet.packetLength = splitStr[2];
            packet.deviceCode1 = splitStr[3];
            packet.deviceCode2 = splitStr[4];
            packet.command = splitStr[5];
            packet.year = splitStr[6];
            packet.month = splitStr[7];
            packet.day = splitStr[8];
            packet.hour = splitStr[9];
            packet.minute = splitStr[10];
            packet.second = splitStr[11];
            packet.resultLow = splitStr[12];
            packet.resultHigh = splitStr[13];
            packet.extra1 = splitStr[14];
            packet.extra2 = splitStr[15];
            packet.extra3 = splitStr[16];
            packet.checkSum = splitStr[17];
            packet.tail = splitStr[18];

            // Can throw RuntimeException for an sn that is not 11 characters, or
            // NumberFormatException for a non-hex token; neither is caught here.
            GlucoseData glucoseData = buildGlucoseData(sn, packet);
            dataWrapper.setGlucoseData(glucoseData);
        } else if (Command.HISTORY_RESULT_COMMAND.equals(command)) {
            // A history frame puts two response codes at 6 and 7, which shifts the time to 8 to 13
            // and the result to 14 and 15; only 17 tokens are read.
            if (splitStr.length < 17) {
                return dataWrapper;
            }
            packet = new DataPacket();
            packet.header1 = splitStr[0];
            packet.header2 = splitStr[1];
            packet.packetLength = splitStr[2];
            packet.deviceCode1 = splitStr[3];
            packet.deviceCode2 = splitStr[4];
            packet.command = splitStr[5];
            packet.responseCode1 = splitStr[6];
            packet.responseCode2 = splitStr[7];
            packet.year = splitStr[8];
            packet.month = splitStr[9];
            packet.day = splitStr[10];
            packet.hour = splitStr[11];
            packet.minute = splitStr[12];
            packet.second = splitStr[13];
            packet.resultLow = splitStr[14];
            packet.resultHigh = splitStr[15];
            packet.extra1 = splitStr[16];
            GlucoseData glucoseData = buildGlucoseData(sn, packet);
            dataWrapper.setGlucoseData(glucoseData);
        } else {
            // Any other command keeps only the six leading tokens, which is all the time reply
            // reads.
            packet = new DataPacket();
            packet.header1 = splitStr[0];
            packet.header2 = splitStr[1];
            packet.packetLength = splitStr[2];
            packet.deviceCode1 = splitStr[3];
            packet.deviceCode2 = splitStr[4];
            packet.command = splitStr[5];
        }

        dataWrapper.setCommand(command);
        dataWrapper.setPacket(packet);

        return dataWrapper;
    }

    /**
     * 根据应答对象产生应答数据包
     *
     * @param dataWrapper
     * @return
     */
    public static String createResponseContent(DeviceDataWrapper dataWrapper) {
        // Expects a wrapper filled by parseDeviceContent, with command and packet non-null.
        // START_TEST, SYNC_TIME and any unmatched command all get the time reply.
        String command = dataWrapper.getCommand();

        if (command.equals(Command.START_TEST_COMMAND)) {
            return buildTimeResponse(dataWrapper.getPacket());
        } else if (command.equals(Command.CURRENT_RESULT_COMMAND)) { // 血糖数据包 需要组装一个应答数据包
            // The reply to a current result uses the history command with response codes FF FF and
            // reply status 00.
            DataPacket newPacket = new DataPacket();

            DataPacket dataPacket = dataWrapper.getPacket();
            newPacket.header1 = dataPacket.header1;
            newPacket.header2 = dataPacket.header2;
            newPacket.deviceCode1 = dataPacket.deviceCode1;
            newPacket.deviceCode2 = dataPacket.deviceCode2;
            newPacket.command = Command.HISTORY_RESULT_COMMAND;
            newPacket.responseCode1 = "FF";
            newPacket.responseCode2 = "FF";

            newPacket.replyStatus = "00";

            // packetLength must be set before checkSum because the checksum sums packetLength.
            // With only the fields set here non-null, the count is 6 plus 1 for checkSum, giving
            // "07".
            newPacket.packetLength = computePacketLength(newPacket);
            newPacket.checkSum = computeChecksum(newPacket);

            return HexBase64Codec.encodeBase64(joinPacket(newPacket));
        } else if (command.equals(Command.SYNC_TIME_COMMAND)) {
            return buildTimeResponse(dataWrapper.getPacket());
        } else if (command.equals(Command.HISTORY_RESULT_COMMAND)) {
            DataPacket newPacket = new DataPacket();

            DataPacket dataPacket = dataWrapper.getPacket();

            newPacket.header1 = dataPacket.header1;
            newPacket.header2 = dataPacket.header2;
            newPacket.deviceCode1 = dataPacket.deviceCode1;
            newPacket.deviceCode2 = dataPacket.deviceCode2;
            newPacket.command = Command.HISTORY_RESULT_COMMAND;
            // Echoes the device's response codes, uppercased, since decoded tokens are lowercase.
            newPacket.responseCode1 = dataPacket.responseCode1.toUpperCase();
            newPacket.responseCode2 = dataPacket.responseCode2.toUpperCase();
            newPacket.replyStatus = "00";

            newPacket.packetLength = computePacketLength(newPacket);
            newPacket.checkSum = computeChecksum(newPacket);

            return HexBase64Codec.encodeBase64(joinPacket(newPacket));
        }

        // 应答对时
        return buildTimeResponse(dataWrapper.getPacket());
    }

    /**
     * 对时应答数据包
     *
     * @param dataPacket
     * @return
     */
    private static String buildTimeResponse(DataPacket dataPacket) {
        // 拷贝对象
        DataPacket packet = new DataPacket();

        // 补数据
        Date now = new Date();
        // 年，月，日，时，分，秒
        int year = Integer.parseInt(DateFormatter.formatDate(now, "yy", null));
        // Each date part comes from the thread-local formatter as decimal text and is parsed back
        // to int; yy gives the last two digits of the year.
        int month = Integer.parseInt(DateFormatter.formatDate(now, "MM", null));
        int day = Integer.parseInt(DateFormatter.formatDate(now, "dd", null));
        int hour = Integer.parseInt(DateFormatter.formatDate(now, "HH", null));
        int minute = Integer.parseInt(DateFormatter.formatDate(now, "mm", null));
        int second = Integer.parseInt(DateFormatter.formatDate(now, "ss", null));

        packet.header1 = dataPacket.header1;
        packet.header2 = dataPacket.header2;
        packet.deviceCode1 = dataPacket.deviceCode1;
        packet.deviceCode2 = dataPacket.deviceCode2;
        packet.command = Command.SYNC_TIME_COMMAND;
        // Each value fits in one byte; e.g. month 12 becomes "c" and padHex makes it "0C".
        packet.year = padHex(Integer.toHexString(year));
        packet.month = padHex(Integer.toHexString(month));
        packet.day = padHex(Integer.toHexString(day));
        packet.hour = padHex(Integer.toHexString(hour));
        packet.minute = padHex(Integer.toHexString(minute));

        // For device code 00 04 the reply leaves out seconds, so the packet has one field less and
        // packetLength counts one less.
        if (!"0004".equals(dataPacket.deviceCode1 + dataPacket.deviceCode2)) {
            packet.second = padHex(Integer.toHexString(second));
        }

        // The copied header1 and header2 are excluded from both the length and the checksum.
        packet.packetLength = computePacketLength(packet);
        packet.checkSum = computeChecksum(packet);

        return HexBase64Codec.encodeBase64(joinPacket(packet));
    }

    /**
     * 构造血糖数据对象
     *
     * @param deviceSn
     * @param dataPacket
     * @return
     */
    private static GlucoseData buildGlucoseData(String deviceSn, DataPacket dataPacket) {
        // Rejects a missing packet or an sn that is not exactly 11 characters before any field is
        // parsed.
        if (deviceSn == null || deviceSn.length() != 11 || dataPacket == null) {
            throw new RuntimeException("sn or packet is invalid");
        }

        // resultLow is placed first, so it forms the high byte: "00" + "7b" is 0x007B = 123, which
        // becomes 12.3 after dividing by 10.
        int testResultValue = Integer.parseInt(padResultLow(dataPacket) + padResultHigh(dataPacket), 16);
        double testResult = (double) testResultValue / 10;

        // The year token is the hex count of years after 2000.
        int year = Integer.parseInt(dataPacket.year, 16) + 2000;
        int month = Integer.parseInt(dataPacket.month, 16);
        int date = Integer.parseInt(dataPacket.day, 16);

        int hourOfDay = Integer.parseInt(dataPacket.hour, 16);
        int minute = Integer.parseInt(dataPacket.minute, 16);
        int second = Integer.parseInt(dataPacket.second, 16);

        // The calendar starts from the current time in the default time zone, and MILLISECOND is
        // zeroed so only the device's fields remain. It is lenient by default, so out-of-range
        // values roll over instead of throwing.
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so device month 0x0c (12) is stored as 11.
        rightNow.set(Calendar.MONTH, month - 1);
        rightNow.set(Calendar.DATE, date);

        rightNow.set(Calendar.HOUR_OF_DAY, hourOfDay);
        rightNow.set(Calendar.MINUTE, minute);
        rightNow.set(Calendar.SECOND, second);
        rightNow.set(Calendar.MILLISECOND, 0);

        Date testTime = rightNow.getTime();

        GlucoseData glucoseData = new GlucoseData();

        glucoseData.setTestTime(DateFormatter.formatDate(testTime, "yyyy-MM-dd HH:mm:ss", null));

        glucoseData.setSn(deviceSn);
        glucoseData.setTestResult(testResult);

        // 仅在结果处于 1.1 到 33.3 之间时上报
        if (glucoseData.getTestResult() > 1.1 && glucoseData.getTestResult() < 33.3) {
            // Both bounds are exclusive, so exactly 1.1 or 33.3 is not uploaded. submit returns at
            // once; the upload runs on the pool and may be dropped by DiscardPolicy.
            workerPool.submit(new AuthUploadTask(glucoseData));
        }

        return glucoseData;
    }

    /**
     * 计算数据包长度
     *
     * @param pkt
     * @return
     */
    private static String computePacketLength(DataPacket pkt) {
        // Counts each non-null field not in lengthExcludeFields, plus one for checkSum whether or
        // not it is set yet; the order from getDeclaredFields does not affect the count.
        int len = 0;
        Field[] fields = pkt.getClass().getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            try {
                if (lengthExcludeFields.contains(fieldName)) {
                    if ("checkSum".equals(fieldName)) {
                        len++;
                    }
                } else {
                    // Fields are read by reflection; a read that fails is printed and that field
                    // is not counted.
                    Object fieldVal = field.get(pkt);
                    if (fieldVal != null) {
                        len++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The count is written as at least two uppercase hex digits, e.g. 7 becomes "07" and 18
        // becomes "12".
        String hexLen = Integer.toHexString(len);
        while (hexLen.length() < 2) {
            hexLen = "0" + hexLen;
        }

        return hexLen.toUpperCase();
    }

    /**
     * 计算校验和
     *
     * @param pkt
     * @return
     */
    private static String computeChecksum(DataPacket pkt) {
        // Adds every non-excluded, non-null field parsed as hex, including packetLength and
        // command; a value that is not hex is printed and skipped.
        Field[] fields = pkt.getClass().getDeclaredFields();

        int sum = 0;
        for (Field field : fields) {
            String fieldName = field.getName();
            try {
                if (!checksumExcludeFields.contains(fieldName)) {
                    Object fieldVal = field.get(pkt);
                    if (fieldVal != null) {
                        sum += Integer.parseInt(fieldVal.toString(), 16);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keeps only the low byte of the sum: 0x1A3 gives "1a3", trimmed to "a3" and returned as
        // "A3"; 0x5 gives "05".
        String checkSum = Integer.toHexString(sum);
        while (checkSum.length() < 2) {
            checkSum = "0" + checkSum;
        }

        if (checkSum.length() > 2) {
            checkSum = checkSum.substring(checkSum.length() - 2, checkSum.length());
        }

        return checkSum.toUpperCase();
    }

    /**
     * Pads one digit only, which is enough for values below 256 from toHexString, and uppercases,
     * e.g. "9" becomes "09".
     */
    private static String padHex(String hex) {
        if (hex.length() < 2) {
            hex = "0" + hex;
        }

        return hex.toUpperCase();
    }

    /**
     * 按顺序组装数据包
     *
     * @param packet
     * @return
     */
    private static String joinPacket(DataPacket packet) {
        // The order here is the wire order, not the declaration order. Null fields are skipped
        // along with their separator, and replyStatus comes after tail, just before checkSum.
        StringBuilder sb = new StringBuilder();
        if (packet.header1 != null) {
            sb.append(packet.header1);
        }
        if (packet.header2 != null) {
            sb.append(" " + packet.header2);
        }
        if (packet.packetLength != null) {
            sb.append(" " + packet.packetLength);
        }
        if (packet.deviceCode1 != null) {
            sb.append(" " + packet.deviceCode1);
        }
        if (packet.deviceCode2 != null) {
            sb.append(" " + packet.deviceCode2);
        }
        if (packet.command != null) {
            sb.append(" " + packet.command);
        }
        if (packet.responseCode1 != null) {
            sb.append(" " + packet.responseCode1);
        }
        if (packet.responseCode2 != null) {
            sb.append(" " + packet.responseCode2);
        }
        if (packet.year != null) {
            sb.append(" " + packet.year);
        }
        if (packet.month != null) {
            sb.append(" " + packet.month);
        }
        if (packet.day != null) {
            sb.append(" " + packet.day);
        }
        if (packet.hour != null) {
            sb.append(" " + packet.hour);
        }
        if (packet.minute != null) {
            sb.append(" " + packet.minute);
        }
        if (packet.second != null) {
            sb.append(" " + packet.second);
        }
        if (packet.resultLow != null) {
            sb.append(" " + padResultLow(packet));
        }
        if (packet.resultHigh != null) {
            sb.append(" " + padResultHigh(packet));
        }
        if (packet.extra1 != null) {
            sb.append(" " + packet.extra1);
        }
        if (packet.extra2 != null) {
            sb.append(" " + packet.extra2);
        }
        if (packet.extra3 != null) {
            sb.append(" " + packet.extra3);
        }
        if (packet.tail != null) {
            sb.append(" " + packet.tail);
        }
        if (packet.replyStatus != null) {
            sb.append(" " + packet.replyStatus);
        }
        if (packet.checkSum != null) {
            sb.append(" " + packet.checkSum);
        }

        // Uppercasing makes tokens copied from decoded input match the uppercase values computed
        // here.
        return sb.toString().toUpperCase();
    }

    /**
     * 高位补位，只补一个
     *
     * @param packet
     * @return
     */
    private static String padResultHigh(DataPacket packet) {
        // null is returned as is; a one-digit value such as "7" becomes "07".
        if (packet.resultHigh != null && packet.resultHigh.length() < 2) {
            return "0" + packet.resultHigh;
        }
        return packet.resultHigh;
    }

    /**
     * 高位补位，只补一个
     *
     * @param packet
     * @return
     */
    private static String padResultLow(DataPacket packet) {
        // Same rule for resultLow, which buildGlucoseData puts in front of resultHigh.
        if (packet.resultLow != null && packet.resultLow.length() < 2) {
            return "0" + packet.resultLow;
        }
        return packet.resultLow;
    }

}
