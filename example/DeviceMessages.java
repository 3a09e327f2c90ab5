// 示例：像接收设备消息的服务器那样调用 SDK。
// 从标准输入逐行读取 "SN CONTENT"，打印解析结果和应答数据包。
// 运行：mvn -B -q -DskipTests package && java -cp target/classes example/DeviceMessages.java

import com.dortano.iotsdk.DataPacketParser;
import com.dortano.iotsdk.dto.DeviceDataWrapper;
import com.dortano.iotsdk.dto.GlucoseData;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Input is an sn, whitespace, then base64 content; a line with fewer than two tokens throws
 * ArrayIndexOutOfBoundsException, which the catch below reports so reading goes on.
 */
public class DeviceMessages {
    public static void main(String[] args) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null) {
            try {
                String[] parts = line.trim().split("\\s+");
                DeviceDataWrapper wrapper = DataPacketParser.parseDeviceContent(parts[0], parts[1]);
                System.out.println("command: " + wrapper.getCommand());
                GlucoseData data = wrapper.getGlucoseData();
                // Null when the packet carries no result, such as a start-test request or a
                // truncated packet.
                if (data != null) {
                    System.out.println("result: " + data.getSn() + " " + data.getTestTime() + " " + data.getTestResult() + " mmol/L");
                }
                // Truncated packets leave the command null, so no reply is printed for them.
                if (wrapper.getCommand() != null) {
                    System.out.println("reply: " + DataPacketParser.createResponseContent(wrapper));
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }
}
