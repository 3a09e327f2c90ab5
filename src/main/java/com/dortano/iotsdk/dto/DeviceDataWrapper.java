/*
 * Mutable holder pairing a command string with a DataPacket and GlucoseData through plain getters
 * and setters.
 */
package com.dortano.iotsdk.dto;

/**
 * Each field stays null until its setter runs, and no setter validates its input.
 */
public class DeviceDataWrapper {

    /**
     * Any string is accepted; nothing here checks it against the Command codes.
     */
    private String command;
    private DataPacket packet;
    private GlucoseData glucoseData;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public DataPacket getPacket() {
        return packet;
    }

    public void setPacket(DataPacket packet) {
        this.packet = packet;
    }

    public GlucoseData getGlucoseData() {
        return glucoseData;
    }

    public void setGlucoseData(GlucoseData glucoseData) {
        this.glucoseData = glucoseData;
    }
}
