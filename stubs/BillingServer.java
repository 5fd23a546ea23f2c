import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A stand-in for the carrier's billing server, which can't be had. It answers the purchase request
 * the demo builds (type=mrc or non_mrc, gid, phNo) as the game reads the answer: status 200 and a
 * first byte of '0' for accepted or '1' for refused. Being a stand-in it never sells: it refuses
 * every well-formed request, and answers 400 to anything else.
 * Run: java stubs/BillingServer.java [port], port 18088 by default.
 */
public class BillingServer {
   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", exchange -> {
         String query = exchange.getRequestURI().getQuery();
         boolean purchase = query != null && query.matches(".*\\btype=(mrc|non_mrc)\\b.*") && query.contains("gid=");
         System.out.println("billing request " + query + (purchase ? ": refused" : ": not a purchase"));
         byte[] answer = purchase ? new byte[]{'1'} : "bad request".getBytes();
         exchange.sendResponseHeaders(purchase ? 200 : 400, answer.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
         }
      });
      server.start();
      System.out.println("billing stand-in on port " + port);
   }
}
