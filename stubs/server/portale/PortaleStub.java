// Stand-in for the portal server, for the push-token registration only: it keeps the token that the app
// sends for each login, prints both, and answers 404 to anything else.
// Start: java stubs/server/portale/PortaleStub.java <port>
package portale;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortaleStub {
    public static final String PERCORSO_TOKEN = "/ByronWeb/seam/resource/rest/androidNew/aggiornaTokenSpectre/";
    private final Map<String, String> tokenPerLogin = new ConcurrentHashMap<>();
    private final HttpServer server;

    public PortaleStub(int porta) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", this::rispondi);
        server.start();
    }

    public int getPorta() {
        return server.getAddress().getPort();
    }

    public String getToken(String login) {
        return tokenPerLogin.get(login);
    }

    public void ferma() {
        server.stop(0);
    }

    private void rispondi(HttpExchange scambio) throws IOException {
        String percorso = scambio.getRequestURI().getRawPath();
        String[] parti = percorso.startsWith(PERCORSO_TOKEN) ? percorso.substring(PERCORSO_TOKEN.length()).split("/") : new String[0];
        int codice = 404;
        if ("GET".equals(scambio.getRequestMethod()) && parti.length == 2 && !parti[0].isEmpty()) {
            String login = URLDecoder.decode(parti[0], "UTF-8"), token = URLDecoder.decode(parti[1], "UTF-8");
            tokenPerLogin.put(login, token);
            System.out.println("Token di " + login + ": " + token);
            codice = 200;
        }
        byte[] corpo = (codice == 200 ? "OK" : "Non trovato").getBytes("UTF-8");
        scambio.sendResponseHeaders(codice, corpo.length);
        try (OutputStream out = scambio.getResponseBody()) {
            out.write(corpo);
        }
    }

    public static void main(String[] args) throws IOException {
        PortaleStub portale = new PortaleStub(Integer.parseInt(args[0]));
        System.out.println("Portale in ascolto su http://127.0.0.1:" + portale.getPorta());
    }
}
