/*
 * Keeps a SocketClient connected while its running flag is set. It polls the connection and,
 * whenever the socket is null or not connected, walks the host list once and then waits before
 * checking again. A successful connect starts the client's threads and calls onConnected before
 * the host is recorded.
 */
package app.ui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ConnectionLoopRunnable implements Runnable {
    public final SocketClient connection;
    public boolean firstPass;

    public ConnectionLoopRunnable(SocketClient client) {
        this.connection = client;
        this.firstPass = true;
    }

    @Override
    public void run() {
        while (this.connection.running) {
            if (!this.firstPass) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignored
                }
                this.firstPass = false;
            }
            // Polling starts at 220 ms; after a round of connection attempts it becomes 2000 ms
            // until a connected check breaks out, and the outer loop then resets it to 220.
            long delay = 220;
            while (true) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e2) {
                    // ignored
                }
                if (this.connection.socket != null && this.connection.isConnected()) {
                    break;
                } else if (!this.connection.running) {
                    // Stopping the client while disconnected ends the thread here instead of
                    // retrying.
                    return;
                } else {
                    // адреса серверов перечислены через ';', подключаемся к первому доступному
                    String[] addresses = this.connection.host.split(";");
                    int hostIdx = 0;
                    while (hostIdx < addresses.length) {
                        try {
                            // A failure to resolve or connect is printed and the loop goes on to
                            // the next address.
                            InetAddress address = InetAddress.getByName(addresses[hostIdx].trim());
                            this.connection.socket = new Socket(address, this.connection.port);
                            this.connection.socket.setTcpNoDelay(true);
                            this.connection.socket.setKeepAlive(true);
                            // With a 900 ms read timeout, an idle read throws
                            // SocketTimeoutException, which ReadLoopRunnable treats as a plain
                            // retry.
                            this.connection.socket.setSoTimeout(900);
                            // The worker threads start before onConnected runs on the new socket.
                            this.connection.startThreads();
                            this.connection.onConnected();
                        } catch (UnknownHostException e3) {
                            e3.printStackTrace();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                        if (this.connection.isConnected()) {
                            // connectedHost records the trimmed host that answered, for example "b"
                            // from " b".
                            this.connection.connectedHost = addresses[hostIdx].trim();
                            break;
                        }
                        // When every address fails, the next round starts after the 2000 ms delay
                        // set below.
                        hostIdx++;
                    }
                    delay = 2000;
                }
            }
        }
    }
}
