/* Stand-in for the provider's servers (panel, portal, channel list, streams and card payment), which can't be had here.
   The app reaches it through the JVM's HTTP proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=38999), so every
   request keeps the provider's address in its URL and none leaves this machine. It is a billing stand-in: every code,
   card and payment starts unpaid, and only a test's own call (pagaCodigo, pagaTransacao, vendeCartao) pays one. */
package provedor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Fakes the provider's HTTP endpoints on a loopback port, keeping all billing state in static maps
 * that every access reaches through synchronized methods. inicia starts the server once, tests
 * seed state with pagaCodigo, pagaTransacao, vendeCartao and proximaLista, and they read
 * ultimaTransmissao afterwards. Each request goes to responde, which reads query parameters
 * through parametros, picks a branch by path and answers with pipe-separated text, an M3U list,
 * stream bytes or HTML. A key mapped to null is known but unpaid, and ativo treats an expiry date
 * from today onward as active.
 */
public class ServidorProvedor {

    /**
     * Position i in this array becomes stream number i + 1 in the playlist.
     */
    static final String[] CANAIS = {"0001 - Noticias", "0002 - Novelas", "0003 - Cine", "0004 - Infantil", "0005 - Deportes", "0006 - Musica"};
    /**
     * A /live/ request for this stream number gets a 404.
     */
    static final String FORA_DO_AR = "2";
    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static HttpServer servidor;
    /**
     * A null value marks a code handed out by solicitaativacao but not yet paid, which the check
     * reports as inactive rather than invalid.
     */
    static final Map<String, LocalDate> pospago = new HashMap<>();
    static final Map<String, LocalDate> prepago = new HashMap<>();
    /**
     * A null value marks a transaction created by a POST to the payment page but not yet paid.
     */
    static final Map<String, LocalDate> transacoes = new HashMap<>();
    /**
     * A card is removed on its first redemption, so trying it again gets "0|Código inválido".
     */
    static final Map<String, Integer> cartoesVendidos = new HashMap<>();
    static final Random aleatorio = new Random();
    static String ultimaTransmissao = "";
    /**
     * These two settings apply only to the next /get.php request, which resets them.
     */
    static long atrasoLista;
    static int statusLista = 200;

    public static synchronized void inicia() throws IOException {
        // The null check makes repeated calls harmless, and the lock keeps two threads from
        // binding the port twice.
        if (servidor == null) {
            servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 38999), 0);
            // A single context at "/" sends every path to responde, which dispatches itself and
            // answers 404 to unknown paths.
            servidor.createContext("/", ServidorProvedor::responde);
            servidor.start();
        }
    }

    // only tests call these three: a postpaid code or a card transaction paid for some days, a prepaid card sold
    public static synchronized void pagaCodigo(String codigo, int dias) {
        pospago.put(codigo, LocalDate.now().plusDays(dias));
    }

    public static synchronized void pagaTransacao(String transacao, int dias) {
        transacoes.put(transacao, LocalDate.now().plusDays(dias));
    }

    public static synchronized void vendeCartao(String cartao, int dias) {
        cartoesVendidos.put(cartao, dias);
    }

    // only tests call this: the next channel list comes after a delay (a slow network) or fails with this status
    public static synchronized void proximaLista(long atraso, int status) {
        atrasoLista = atraso;
        statusLista = status;
    }

    public static synchronized String ultimaTransmissao() {
        return ultimaTransmissao;
    }

    /**
     * The check is inclusive: pagaCodigo(c, 0) stores today, which stays active until tomorrow.
     * Null is never active.
     */
    static boolean ativo(LocalDate vencimento) {
        return vencimento != null && !vencimento.isBefore(LocalDate.now());
    }

    /**
     * Because this is synchronized on the class, the sleep in /get.php blocks every other request
     * and test setter while it lasts.
     */
    static synchronized void responde(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        Map<String, String> p = parametros(troca.getRequestURI().getRawQuery());
        String codigo = p.getOrDefault("codigo", "");
        int status = 200;
        String resposta = "";
        // This branch matches on the path's ending, so any prefix works, while the others need the
        // exact path.
        if (caminho.endsWith("/verificacodigoativacao_teste2.php")) {
            String c = p.getOrDefault("codigoativacao", "");
            if (ativo(pospago.get(c))) {
                resposta = "1|Vencimiento: " + pospago.get(c).format(DATA);
            } else if (pospago.containsKey(c)) {
                resposta = "0|Su código no está activo. Para activarlo, informe a su proveedor el código|" + c;
            } else {
                resposta = "2|Código inválido";
            }
        } else if (caminho.equals("/portal/php/solicitaativacao.php")) {
            String c;
            // The code has six digits, from 100000 to 999999, and is redrawn until unused, so a
            // new code never overwrites a paid one.
            do {
                c = String.valueOf(100000 + aleatorio.nextInt(900000));
            } while (pospago.containsKey(c));
            pospago.put(c, null);
            resposta = c + "|Código solicitado";
        } else if (caminho.equals("/portal/php/prepago/app/validacodigocartao.php")) {
            String cartao = p.getOrDefault("codigoCartao", "");
            // Removing the sale consumes it. For a card sold for 30 days, redemption today sets
            // the expiry to today plus 30.
            Integer dias = cartoesVendidos.remove(cartao);
            if (dias == null) {
                resposta = "0|Código inválido";
            } else {
                LocalDate vencimento = LocalDate.now().plusDays(dias);
                prepago.put(cartao, vencimento);
                resposta = "1|Tarjeta activada. Válida hasta " + vencimento.format(DATA);
            }
        } else if (caminho.equals("/portal/php/prepago/app/verificavalidade.php")) {
            // If a verificavalidadecre parameter is present, with any value, the lookup uses
            // transactions instead of prepaid cards.
            LocalDate vencimento = (p.containsKey("verificavalidadecre") ? transacoes : prepago).get(codigo);
            resposta = ativo(vencimento) ? "1|Válido hasta " + vencimento.format(DATA) : "0|Código vencido";
        } else if (caminho.equals("/servidor/php/prepago/app/verificavalidade.php")) {
            LocalDate vencimento = (p.containsKey("getexpiracaocre") ? transacoes : prepago).get(codigo);
            // Unlike the portal endpoint, this one has no activity check: an expired date is still
            // returned, followed by a newline. An unknown or unpaid key gets an empty body.
            resposta = vencimento == null ? "" : vencimento.format(DATA) + "\n";
        } else if (caminho.equals("/get.php")) {
            String u = p.getOrDefault("username", "");
            try {
                Thread.sleep(atrasoLista);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
            status = statusLista;
            proximaLista(0, 200);
            // The list is sent only with status 200, a non-empty username and a password equal to
            // it. Otherwise the body is empty.
            if (status == 200 && !u.isEmpty() && u.equals(p.get("password"))) {
                resposta = "#EXTM3U\n";
                for (int i = 0; i < CANAIS.length; i++) {
                    // For username "ab" and i = 0, this adds "#EXTINF:-1,0001 - Noticias" and a
                    // URL ending in /live/ab/ab/1.ts.
                    resposta += "#EXTINF:-1," + CANAIS[i] + "\nhttp://203.0.113.10:8999/live/" + u + "/" + u + "/" + (i + 1) + ".ts\n";
                }
            }
        } else if (caminho.startsWith("/live/")) {
            // The URI is recorded before the off-air check, so tests also see requests for the
            // failing stream.
            ultimaTransmissao = troca.getRequestURI().toString();
            if (caminho.endsWith("/" + FORA_DO_AR + ".ts")) {
                status = 404;
            } else {
                // The body is 1504 bytes of 'G'.
                resposta = "G".repeat(188 * 8);
            }
        } else if (caminho.equals("/portal/php/cartaocredito/pagamento.php")) {
            // The form's fields are never read. Any POST creates a pending transaction and passes
            // its id to the page's Android.showToast call.
            if (troca.getRequestMethod().equals("POST")) {
                String t = "T" + (100000 + aleatorio.nextInt(900000));
                transacoes.put(t, null);
                resposta = "<html><body>Pago en proceso<script>Android.showToast('" + t + "');</script></body></html>";
            } else {
                resposta = "<html><body><form method=\"post\">Número de la tarjeta <input name=\"numero\">"
                        + " Vencimiento <input name=\"vencimiento\"> <input type=\"submit\" value=\"Pagar\"></form></body></html>";
            }
        } else if (caminho.equals("/portal/php/cartaocredito/atualizastatus.php")) {
            String t = p.getOrDefault("codigoTransacao", "");
            // Paid and unexpired gives approved. Known but unpaid or expired gives pending.
            // Unknown gives invalid.
            resposta = ativo(transacoes.get(t)) ? "1|Pago aprobado" : transacoes.containsKey(t) ? "0|Pago pendiente" : "0|Transacción inválida";
        } else {
            status = 404;
        }
        byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, -1 means no body, while 0 would mean a chunked body.
        troca.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    static Map<String, String> parametros(String consulta) {
        Map<String, String> p = new HashMap<>();
        // A null query gives an empty map.
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            int igual = par.indexOf('=');
            // Pairs with no '=' or an empty name are skipped. Names are not decoded, and a
            // repeated name keeps its last value.
            if (igual > 0) {
                p.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
