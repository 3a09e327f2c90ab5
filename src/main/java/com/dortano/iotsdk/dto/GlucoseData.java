/*
 * A mutable bean filled through setters. testTime is kept as formatted text and testResult as a
 * double; for example, raw 00 40 reads as 6.4 in the parser tests. deviceId has a getter but no
 * setter here, and the upload test expects it serialised as "null".
 */
package com.dortano.iotsdk.dto;

/**
 * 血糖数据：设备sn、测试时间（yyyy-MM-dd HH:mm:ss）和测试结果（mmol/L）
 */
public class GlucoseData {

    private String sn;
    private String deviceId;
    private String testTime;
    private double testResult;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public double getTestResult() {
        return testResult;
    }

    public void setTestResult(double testResult) {
        this.testResult = testResult;
    }
}
