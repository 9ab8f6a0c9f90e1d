/*
 * Reader thread for a SocketClient: every 150 ms while running and connected, it decodes one
 * packet from the socket with JniApi.dfp1() and hands each successful packet to onPacket. A decode
 * failure at end of stream, or an I/O error other than a read timeout, closes and clears the
 * socket and calls reconnect, then pauses before reading again.
 */
package app.ui;

import com.zensarel.JniApi;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ReadLoopRunnable implements Runnable {
    public DataInputStream inputStream;
    public final SocketClient connection;

    public ReadLoopRunnable(SocketClient client) {
        this.connection = client;
    }

    @Override
    public void run() {
        while (this.connection.running) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                // ignored
            }
            if (this.connection.isConnected()) {
                try {
                    if (this.connection.socket != null) {
                        try {
                            // The stream wrapper is rebuilt on each pass from the current socket,
                            // so a socket replaced by ConnectionLoopRunnable is picked up; failing
                            // to get the stream skips to the next pass.
                            this.inputStream = new DataInputStream(this.connection.socket.getInputStream());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            continue;
                        }
                        DecodedPacket decoded = PacketCodec.decodePacket(this.inputStream, JniApi.dfp1());
                        if (decoded.success) {
                            this.connection.onPacket(decoded, this.inputStream);
                        } else {
                            // A failed decode that is not end of stream is ignored, and the next
                            // pass reads again.
                            if (decoded.endOfStream) {
                                Socket socket = this.connection.socket;
                                if (socket != null) {
                                    // If close throws, socket stays set and the IOException
                                    // handler below closes it again and reconnects.
                                    socket.close();
                                    this.connection.socket = null;
                                }
                                this.connection.reconnect();
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e2) {
                                    // ignored
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException e3) {
                    // таймаут чтения: просто повторяем цикл
                } catch (IOException e4) {
                    // Any other I/O error also closes the socket and reconnects, then waits 2 s.
                    // The writer may have closed and cleared the socket already.
                    try {
                        Socket socket = this.connection.socket;
                        if (socket != null) {
                            socket.close();
                            this.connection.socket = null;
                        }
                        this.connection.reconnect();
                    } catch (IOException e5) {
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e6) {
                        // ignored
                    }
                }
            }
        }
    }
}
