// Stand-in for the V2Ray core's V2RayPoint (the engine is not built here): the loop is only a
// flag, but measureDelay() really times a TCP connect to the server.
package libv2ray;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class V2RayPoint {
    private static final int CONNECT_TIMEOUT_MS = 6000;

    private final String serverAddress;
    private volatile boolean running;

    public V2RayPoint(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void runLoop() {
        running = true;
    }

    public void stopLoop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    // Milliseconds taken by a TCP connect to "host:port", or -1 on a bad address or any failure.
    public long measureDelay() {
        try {
            int colon = serverAddress.lastIndexOf(':');
            String host = serverAddress.substring(0, colon);
            if (host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
            }
            int port = Integer.parseInt(serverAddress.substring(colon + 1));
            if (host.isEmpty()) {
                return -1;
            }
            InetSocketAddress address = new InetSocketAddress(host, port);
            if (address.isUnresolved()) {
                return -1;
            }
            try (Socket socket = new Socket()) {
                long start = System.nanoTime();
                socket.connect(address, CONNECT_TIMEOUT_MS);
                return (System.nanoTime() - start) / 1_000_000;
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
