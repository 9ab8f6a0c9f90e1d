package com.zensarel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.DecodedPacket;
import app.ui.PacketCodec;

/** A second user of the stand-in server over the raw protocol: sends with dfp2, reads with dfp1. */
public class RawClient implements AutoCloseable {
    final Socket socket;
    final DataInputStream in;
    public final int userId;

    /** Signs in with cmd_2 and, when nick is given, sets the nickname. */
    public RawClient(int port, String googleId, long stamp, String nick) throws Exception {
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(20000);
        in = new DataInputStream(socket.getInputStream());
        send(null, "S_LOGIN_GOOGLE", googleId, String.valueOf(stamp), "", "1", "0", "raw");
        // userId is parsed from item 0 of S_LOGIN_OK.
        userId = Integer.parseInt(new String(await("S_LOGIN_OK").items.get(0)));
        if (nick != null) {
            send(null, "S_SET_NICK_NAME_2", nick);
            await("S_SET_NICK_NAME_OK");
        }
    }

    public void send(byte[] payload, String command, String... args) throws Exception {
        socket.getOutputStream().write(PacketCodec.encodePacket(command, new ArrayList<>(Arrays.asList(args)), payload, JniApi.dfp2()));
    }

    /** Reads replies until one named name arrives. */
    public DecodedPacket await(String name) throws Exception {
        while (true) {
            byte[] head = new byte[4];
            in.readFully(head);
            // The 4-byte head gives, through PacketCodec, the size of the rest, plus one more
            // byte. Head and rest are joined again because decodePacket reads the whole frame.
            byte[] rest = new byte[PacketCodec.toNetworkOrder(PacketCodec.toInt(head)) + 1];
            in.readFully(rest);
            DecodedPacket p = PacketCodec.decodePacket(new ByteArrayInputStream(ByteBuffer.allocate(4 + rest.length).put(head).put(rest).array()), JniApi.dfp1());
            // Packets with other names are dropped, so awaiting one name loses anything that came
            // before it.
            if (p.text.equals(name)) return p;
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
