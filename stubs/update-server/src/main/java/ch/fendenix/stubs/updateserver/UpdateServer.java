/*
 * Stand-in for the vendor's update site, which the desktop apps' self-updater
 * (ch.fendenix.lib.update.UpdateManager, menu Util > Update) asks for a newer version. It serves
 * the files of one folder over HTTP on localhost: the version file version.txt (keys "version" and
 * "package"), the package named there, and for every file <name> its signature <name>.sig
 * (SHA256withRSA, raw bytes), made when the server starts with the stand-in's own private key
 * keys/update-signing.key. The apps verify the packages with keys/update-signing.pub.
 *
 * Start: mvn -q -pl stubs/update-server exec:java -Dexec.args="<port> <folder>"
 */
package ch.fendenix.stubs.updateserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
    /** classpath resource of the private key (PKCS#8 PEM) */
    public static final String PRIVATE_KEY = "update-signing.key";
    /** classpath resource of the public key (PEM) that the apps verify with */
    public static final String PUBLIC_KEY = "update-signing.pub";
    public static final String SIGNATURE_SUFFIX = ".sig";

    private final Path folder;
    private final HttpServer server;
    private final Map<String, byte[]> signatures = new HashMap<>();

    /**
     * Signs every file of the folder and binds to localhost.
     *
     * @param port   port, 0 for any free one
     * @param folder the folder whose files are served
     */
    public UpdateServer(int port, File folder) throws IOException, GeneralSecurityException {
        this.folder = folder.toPath().toAbsolutePath().normalize();
        PrivateKey key = readPrivateKey();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(this.folder)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(key);
            sig.update(Files.readAllBytes(file));
            signatures.put(this.folder.relativize(file).toString().replace(File.separatorChar, '/'), sig.sign());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] signature = name.endsWith(SIGNATURE_SUFFIX)
                ? signatures.get(name.substring(0, name.length() - SIGNATURE_SUFFIX.length())) : null;
            Path file = folder.resolve(name).normalize();
            if (signature != null) {
                exchange.sendResponseHeaders(200, signature.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(signature);
                }
            } else if (file.startsWith(folder) && Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getResponseCode());
        } finally {
            exchange.close();
        }
    }

    private static PrivateKey readPrivateKey() throws IOException, GeneralSecurityException {
        try (InputStream in = UpdateServer.class.getClassLoader().getResourceAsStream(PRIVATE_KEY)) {
            if (in == null) {
                throw new IOException(PRIVATE_KEY + " not on the classpath");
            }
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        }
    }

    /**
     * @param args port and folder
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: UpdateServer <port> <folder>");
            System.exit(1);
        }
        UpdateServer updateServer = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
        updateServer.start();
        System.out.println("update server on http://localhost:" + updateServer.getPort() + "/ serving "
            + updateServer.folder + " (" + updateServer.signatures.size() + " files signed)");
    }
}
