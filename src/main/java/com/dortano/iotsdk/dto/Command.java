/*
 * Holds four string constants, each a two-character code naming a device command: current result,
 * history result, start test and sync time.
 */
package com.dortano.iotsdk.dto;

/**
 * Has only static constants and no instance state.
 */
public class Command {

    /*
       获取当前的测试结果
     */
    public static final String CURRENT_RESULT_COMMAND = "04";

    /*
       获取历史测试结果
     */
    public static final String HISTORY_RESULT_COMMAND = "0e";

    /*
      开始测试
     */
    public static final String START_TEST_COMMAND = "03";


    /*
      同步系统时间
     */
    public static final String SYNC_TIME_COMMAND = "06";
}
