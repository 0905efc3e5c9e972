/*
 * One accept thread takes clients on a loopback port; for each client a new thread opens a socket
 * to the remote host, writes the payload first, then copies both ways with two threads until one
 * side ends. close() stops the loop by clearing the flag and closing the server socket, which
 * makes the blocked accept throw. Client connections already open are not closed by it.
 */
package proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Listens on a local port; each client is joined to the remote host after the payload is sent there
public class ProxyServer implements Runnable {

    public static final int LOCAL_PORT = 8989;
    /**
     * Static, so it is shared by every ProxyServer in the process; start and close on any instance
     * affect the loop of all.
     */
    public static volatile boolean running;
    private final ServerSocket server;
    private final String host;
    private final int port;
    private final String payload;

    public ProxyServer(int localPort, String host, int port, String payload) throws IOException {
        // Backlog 50 and bound to the loopback address, so other devices cannot connect; the
        // constructor throws IOException if the port is in use.
        server = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        this.host = host;
        this.port = port;
        this.payload = payload;
    }

    public int getLocalPort() {
        return server.getLocalPort();
    }

    public void start() {
        // Set before the thread starts so the loop does not exit at once.
        running = true;
        new Thread(this).start();
    }

    @Override
    public void run() {
        while (running) {
            try {
                final Socket client = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                // accept throws once close() shuts the server socket; that or any other accept
                // error ends the loop.
                break;
            }
        }
    }

    private void serve(final Socket client) {
        try {
            final Socket remote = new Socket(host, port);
            // getBytes() uses the default charset; the payload goes out before any client byte, so
            // the remote sees it first.
            remote.getOutputStream().write(payload.getBytes());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    relay(client, remote);
                }
            }).start();
            // This thread copies remote to client while the new one copies client to remote;
            // whichever ends first closes both sockets, which makes the other read fail and end
            // too.
            relay(remote, client);
        } catch (IOException e) {
            // If the remote cannot be reached or the payload write fails, the client is closed.
            close(client);
        }
    }

    // Copies until either side closes, then closes both
    private static void relay(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            // read returns -1 at end of stream; 0 also ends the loop, though a blocking socket
            // read into a non-empty buffer does not return it.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
        }
        close(from);
        close(to);
    }

    /**
     * Close errors are ignored so shutting one side never stops the other from being closed.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    public void close() {
        running = false;
        close(server);
    }
}
