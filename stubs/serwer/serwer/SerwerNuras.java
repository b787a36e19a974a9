package serwer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the magazine's server, which can't be had here. It answers on 127.0.0.1; the app
 * reaches it through the JDK settings http.proxyHost/http.proxyPort, so it gets absolute URLs
 * and answers by path:
 * POST /app/pobierzzbazy.php with {"akcja":"newsy"} or {"akcja":"miesieczniki"} sends the rows
 * of newsy.tsv or miesieczniki.tsv in the data folder (first line: field names, tab-separated)
 * as a JSON array of objects with string values, characters beyond ASCII as \\u escapes;
 * GET /app/miesieczniki/NAME and /nurasinfo_apk/miesieczniki/NAME send miesieczniki/NAME from
 * the data folder, 404 when it is not there.
 * Start: java stubs/serwer/serwer/SerwerNuras.java PORT DATA_FOLDER
 */
public class SerwerNuras {

    private static final Pattern AKCJA = Pattern.compile("\"akcja\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer serwer = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("serwer na 127.0.0.1:" + serwer.getAddress().getPort());
    }

    public static HttpServer start(int port, Path dane) throws IOException {
        HttpServer serwer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serwer.createContext("/app/pobierzzbazy.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher akcja = AKCJA.matcher(body);
            String tabela = akcja.find() ? akcja.group(1) : "";
            Path plik = dane.resolve(tabela + ".tsv");
            if (!tabela.equals("newsy") && !tabela.equals("miesieczniki") || !Files.isRegularFile(plik)) {
                wyslij(exchange, 404, new byte[0]);
                return;
            }
            wyslij(exchange, 200, json(Files.readAllLines(plik, StandardCharsets.UTF_8)).getBytes(StandardCharsets.ISO_8859_1));
        });
        for (String sciezka : new String[]{"/app/miesieczniki/", "/nurasinfo_apk/miesieczniki/"}) {
            serwer.createContext(sciezka, exchange -> {
                Path folder = dane.resolve("miesieczniki").normalize();
                Path plik = folder.resolve(exchange.getRequestURI().getPath().substring(sciezka.length())).normalize();
                if (!plik.startsWith(folder) || !Files.isRegularFile(plik)) {
                    wyslij(exchange, 404, new byte[0]);
                    return;
                }
                wyslij(exchange, 200, Files.readAllBytes(plik));
            });
        }
        serwer.start();
        return serwer;
    }

    private static void wyslij(HttpExchange exchange, int kod, byte[] tresc) throws IOException {
        exchange.sendResponseHeaders(kod, tresc.length == 0 ? -1 : tresc.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(tresc);
        }
    }

    // the rows after the header line, each an object of the header's fields
    private static String json(List<String> wiersze) {
        String[] pola = wiersze.get(0).split("\t");
        StringBuilder json = new StringBuilder("[");
        for (String wiersz : wiersze.subList(1, wiersze.size())) {
            if (wiersz.isEmpty()) {
                continue;
            }
            String[] wartosci = wiersz.split("\t", -1);
            json.append(json.length() > 1 ? ",{" : "{");
            for (int i = 0; i < pola.length; i++) {
                json.append(i > 0 ? "," : "").append(tekst(pola[i])).append(':').append(tekst(i < wartosci.length ? wartosci[i] : ""));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String tekst(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
