/*
 * Holds one TCP connection's state and an outgoing queue shared with worker threads. The
 * constructor starts a connect thread running ConnectionLoopRunnable. startThreads then adds a
 * ReadLoopRunnable reader and a PacketWriter while the socket is open. enqueue and PacketWriter
 * touch outgoing under the static lock, and stop clears running and interrupts the threads.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketClient {

    /**
     * Static, so every SocketClient shares it; enqueue and PacketWriter hold it whenever they read
     * or replace outgoing.
     */
    public static final Object lock = new Object();
    public static Integer defaultPriority = 50;

    public String host;
    public int port;
    public String connectedHost = "";
    public String pingCommand;
    public boolean running;
    public boolean pingEnabled = false;
    public Socket socket;
    public Thread connectThread;
    public Thread readThread;
    public Thread writeThread;
    /**
     * Sorted by enqueue into ascending priority, then ascending time; PacketWriter sends and
     * removes the head.
     */
    public List<OutgoingPacket> outgoing;
    public long lastActivity;

    public SocketClient(String host, int port) {
        connectThread = null;
        readThread = null;
        writeThread = null;
        socket = null;
        outgoing = new ArrayList<>();
        lastActivity = 0L;
        pingCommand = "ECHO";
        running = true;

        this.host = host;
        this.port = port;

        if (connectThread == null) {
            connectThread = new Thread(new ConnectionLoopRunnable(this));
            connectThread.setName("RunThread_OUT_Buffer");
            connectThread.setPriority(9);
            connectThread.start();
        }
    }

    public void startThreads() {
        // A socket that exists but is closed is dropped to null, and no threads start.
        if (socket == null || !isConnected()) {
            socket = null;
            return;
        }

        if (readThread == null) {
            readThread = new Thread(new ReadLoopRunnable(this));
            readThread.setName("RunThread_IN_Buffer");
            readThread.setPriority(9);
            readThread.start();
        }

        if (writeThread == null) {
            // Set before the writer starts so its 33 s silence limit counts from now; left at 0 it
            // would trip at once.
            lastActivity = System.currentTimeMillis();
            writeThread = new Thread(new PacketWriter(this));
            writeThread.setName("RunThread_OUT_Buffer");
            writeThread.setPriority(10);
            writeThread.start();
        }
    }

    public void stop() {
        // running is cleared before the interrupts, so a thread woken from sleep sees it false and
        // leaves its loop.
        running = false;

        if (connectThread != null) {
            connectThread.interrupt();
        }

        if (readThread != null) {
            readThread.interrupt();
        }

        if (writeThread != null) {
            writeThread.interrupt();
        }

        try {
            if (socket != null || isConnected()) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        } catch (IOException ex) {
            // ignored
        }

        System.gc();
    }

    /**
     * Checks only that a socket object exists and is not closed, not Socket.isConnected.
     */
    public final boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Copies the queue, appends the packet, sorts by pairwise swaps and publishes the new list. A
     * queue holding priority 50 plus a new priority 10 becomes [10, 50].
     */
    public void enqueue(String command, ArrayList<String> args, byte[] data, int priority) {
        synchronized (lock) {
            OutgoingPacket pkt = new OutgoingPacket(command, args, data, priority, System.currentTimeMillis(), null);
            ArrayList<OutgoingPacket> list = new ArrayList<>(outgoing);
            list.add(pkt);

            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    if (list.get(i).priority > list.get(j).priority ||
                            list.get(i).priority == list.get(j).priority && list.get(i).time > list.get(j).time) {
                        OutgoingPacket tmp = list.get(j);
                        list.set(j, list.get(i));
                        list.set(i, tmp);
                    }
                }
            }

            outgoing = list;
        }
    }

    public void reconnect() {
        throw null;
    }

    public int onPacket(DecodedPacket packet, InputStream is) {
        throw null;
    }

    public void sendPing() {
        throw null;
    }

    public void onConnected() {
        throw null;
    }

    /**
     * Inner class, so each instance holds its SocketClient; the ConnectionLoopRunnable argument is
     * not stored.
     */
    public class OutgoingPacket {
        public String text;
        public int priority;
        public long time;
        public ArrayList<String> args;
        public byte[] data;

        public OutgoingPacket(String text, ArrayList<String> args, byte[] data, int priority, long timeMillis, ConnectionLoopRunnable loop) {
            this.text = text;
            this.priority = priority;
            time = timeMillis;
            this.args = args;
            this.data = data;
        }
    }
}
