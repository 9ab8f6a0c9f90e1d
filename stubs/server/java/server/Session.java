/*
 * Stand-in for the radio server, which can't be had: one connected client. A reader thread
 * decodes the client's frames and hands them to RadioServer.handle; a writer thread sends the
 * queued replies. Framing is the client's own (app.ui.PacketCodec, com.zensarel.JniApi).
 */
package server;

import app.ui.PacketCodec;
import com.zensarel.JniApi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Session implements Runnable {
    static final byte[] CLOSE = new byte[0];

    final Socket socket;
    final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    volatile boolean open = true;

    // Guarded by RadioServer.lock.
    RadioServer.User user;
    int channelId;
    int volume = 100;
    int iconState;
    int audioIndex;
    boolean hidden;
    String deviceId = "";

    Session(Socket socket) {
        this.socket = socket;
    }

    /** A decoded client packet: command name, string arguments, payload (null when empty). */
    static class Packet {
        String name;
        List<String> args = new ArrayList<>();
        byte[] data;
    }

    @Override
    public void run() {
        Thread writer = new Thread(this::writeLoop, "writer-" + socket.getPort());
        writer.setDaemon(true);
        writer.start();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            while (open) {
                in.readFully(head);
                // The total length counts its own 4 bytes.
                int total = PacketCodec.toNetworkOrder(PacketCodec.toInt(head));
                if (total < 4 || total > 64 * 1024 * 1024) throw new IOException("bad length " + total);
                byte[] body = new byte[total - 4];
                in.readFully(body);
                Packet p = decode(body, JniApi.dfp2());
                if (p == null) {
                    RadioServer.log("undecodable packet of " + total + " bytes from " + socket.getPort());
                    continue;
                }
                RadioServer.handle(this, p);
            }
        } catch (EOFException e) {
            // client closed the connection
        } catch (IOException e) {
            if (open) RadioServer.log("connection " + socket.getPort() + ": " + e.getMessage());
        } finally {
            close();
            RadioServer.drop(this);
        }
    }

    /**
     * Client to server body after decryption: "*", text length, text, tag count, tags (length +
     * bytes), payload length, payload, all ints through toNetworkOrder. Null unless it parses
     * exactly to the end.
     */
    static Packet decode(byte[] body, String key) {
        byte[] b = JniApi.dataEncrypt(body, key);
        if (b == null || b.length < 13 || b[0] != '*') return null;
        ByteBuffer buf = ByteBuffer.wrap(b, 1, b.length - 1);
        try {
            Packet p = new Packet();
            p.name = new String(take(buf, getInt(buf)));
            int count = getInt(buf);
            if (count < 0) return null;
            for (int i = 0; i < count; i++) p.args.add(new String(take(buf, getInt(buf))));
            int len = getInt(buf);
            if (len < 0) return null;
            if (len > 0) p.data = take(buf, len);
            if (buf.remaining() != 0 || p.name.trim().isEmpty()) return null;
            return p;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int getInt(ByteBuffer buf) {
        return PacketCodec.toNetworkOrder(buf.getInt());
    }

    static byte[] take(ByteBuffer buf, int len) {
        if (len < 0 || len > buf.remaining()) throw new IllegalArgumentException();
        byte[] out = new byte[len];
        buf.get(out);
        return out;
    }

    /**
     * Server to client frame, as PacketCodec.decodePacket reads it: length (4 + body), "*", body
     * encrypted with dfp1 (text length, text, tag count, tags, payload length, payload), then the
     * body's CRC-32 as a plain big-endian int.
     */
    static byte[] encode(String name, List<String> items, byte[] payload) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        putBytes(plain, name.getBytes());
        putInt(plain, items == null ? 0 : items.size());
        if (items != null) for (String s : items) putBytes(plain, String.valueOf(s).getBytes());
        putBytes(plain, payload == null ? new byte[0] : payload);
        byte[] enc = JniApi.dataEncrypt(plain.toByteArray(), JniApi.dfp1());
        ByteBuffer frame = ByteBuffer.allocate(4 + 1 + enc.length + 4);
        frame.putInt(PacketCodec.toNetworkOrder(4 + enc.length));
        frame.put((byte) '*');
        frame.put(enc);
        frame.putInt(JniApi.crc32(enc));
        return frame.array();
    }

    static void putInt(ByteArrayOutputStream out, int v) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(PacketCodec.toNetworkOrder(v)).array());
    }

    static void putBytes(ByteArrayOutputStream out, byte[] b) {
        putInt(out, b.length);
        out.writeBytes(b);
    }

    void send(String name, List<String> items, byte[] payload) {
        if (!open) return;
        if (!name.equals("ECHO") && !name.equals("S_VOICE") && !name.equals("S_USERS"))
            RadioServer.log("-> " + who() + " " + name + " " + (items == null ? "[]" : items)
                    + (payload == null ? "" : " +" + payload.length + " bytes"));
        queue.offer(encode(name, items, payload));
    }

    String who() {
        return user == null ? "#" + socket.getPort() : user.id + "/" + socket.getPort();
    }

    void writeLoop() {
        try {
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] frame = queue.take();
                if (frame == CLOSE) break;
                // One write per frame, so the client's reads find the whole frame.
                out.write(frame);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the reader notices the closed socket
        }
        close();
    }

    /** Lets the queued frames go out first, then closes. */
    void closeAfterSend() {
        open = false;
        queue.offer(CLOSE);
    }

    void close() {
        open = false;
        queue.offer(CLOSE);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
