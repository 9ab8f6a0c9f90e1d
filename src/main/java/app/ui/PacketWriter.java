/*
 * Drains a SocketClient's outgoing queue on its own thread, one packet per 200 ms pass, and runs
 * the ping timer. Under SocketClient.lock each pass sends the queue head, which enqueue keeps at
 * the lowest priority value. The head is encoded with the JniApi.dfp2 key and removed only after
 * the write and both flushes succeed.
 */
package app.ui;

import com.zensarel.JniApi;

import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter implements Runnable {
    public final SocketClient connection;
    public long lastPingTime;

    @Override
    public void run() {
        long now;
        while (connection.running) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                // ignored
            }

            // A closed or missing socket skips both sending and the ping check until the next
            // pass.
            if (!connection.isConnected()) continue;

            synchronized (SocketClient.lock) {
                if (connection.outgoing.size() > 0) {
                    if (!connection.outgoing.listIterator().hasNext()) continue;
                    SocketClient.OutgoingPacket packet =
                            connection.outgoing.listIterator().next();

                    // These continue statements also skip the ping check for this pass.
                    if (connection.socket == null) continue;
                    DataOutputStream out;
                    try {
                        out = new DataOutputStream(connection.socket.getOutputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    try {
                        out.flush();
                        byte[] encoded = PacketCodec.encodePacket(
                                packet.text, packet.args, packet.data, JniApi.dfp2());
                        out.write(encoded);
                        out.flush();
                        // Removal matches by identity, since OutgoingPacket keeps Object's equals;
                        // after an IOException the packet stays at the head and is retried next
                        // pass.
                        connection.outgoing.remove(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (connection.pingEnabled) {
                    now = System.currentTimeMillis();
                    // Pings go out once more than 8 s have passed; if lastActivity, which is not
                    // updated here, is over 33 s old, the socket is closed and reconnect runs.
                    if (now - lastPingTime > 8000L) {
                        lastPingTime = System.currentTimeMillis();
                        connection.sendPing();
                        now = System.currentTimeMillis();
                        if (now - connection.lastActivity > 33000L) {
                            if (connection.socket != null) {
                                try {
                                    connection.socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                connection.socket = null;
                            }
                            connection.reconnect();
                        }
                    }
                }
            }
        }
    }

    public PacketWriter(SocketClient connection) {
        this.connection = connection;
        lastPingTime = 0L;
    }
}
