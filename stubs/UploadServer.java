// 上传服务器的替身（stand-in for the upload server）：在 localhost 上接收 POST /wxsdk/upAuth，
// 把 base64 请求体解码后的 JSON 打印为一行，并应答 200。
// 运行：java stubs/UploadServer.java PORT

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class UploadServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/wxsdk/upAuth", exchange -> {
            byte[] json = Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes());
            System.out.println(new String(json, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
