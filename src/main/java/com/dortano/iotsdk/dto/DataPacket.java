/*
 * A plain holder with public fields and no methods, so callers fill and read fields directly.
 * replyStatus is declared after tail, outside the run of fields from header to tail.
 */
package com.dortano.iotsdk.dto;

/**
 * 设备数据包，每个字段是一个字节的十六进制字符串；未设置的字段为 null，
 * 包长度和校验和按声明的字段反射计算，所以这里只放数据包字段。
 */
public class DataPacket {
    public String header1;
    public String header2;
    public String packetLength;
    public String deviceCode1;
    public String deviceCode2;
    public String command;
    public String responseCode1;
    public String responseCode2;
    public String year;
    public String month;
    public String day;
    public String hour;
    public String minute;
    public String second;
    public String resultLow;
    public String resultHigh;
    public String extra1;
    public String extra2;
    public String extra3;
    public String checkSum;
    public String tail;
    public String replyStatus;
}
