/*
 * Stand-in for the IP-auth service, which can't be had here. IP authentication is an access
 * check and stays in force: this server answers every request with 403, not authorised.
 * Start: java stubs/IpAuthStub.java <port>   (the manifest's ip_auth_url names port 8089)
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class IpAuthStub {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        System.out.println("IP-auth stand-in on 127.0.0.1:" + port + ", answering 403");
    }
}
