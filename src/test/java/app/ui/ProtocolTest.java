/*
 * Round-trips packets through PacketCodec with the JNI cipher, turning what encodePacket produced
 * into a server frame with serverFrame and decoding it again. Decoding failures are told apart by
 * success and endOfStream. A last test checks the order of SocketClient's outgoing queue.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensarel.JniApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/** PacketCodec with the native cipher, and SocketClient's send order. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** The server's frame of what encodePacket ciphered: length, "*", body without "*", CRC-32. */
    static byte[] serverFrame(byte[] encoded) {
        // Applying dataEncrypt to the ciphered bytes after the 4-byte length gives the plain bytes
        // back, so the same call both ciphers and deciphers.
        byte[] plain = JniApi.dataEncrypt(Arrays.copyOfRange(encoded, 4, encoded.length), JniApi.dfp1());
        // Drops the first plain byte, which the frame carries in the clear as '*', and ciphers the
        // rest as the body.
        byte[] body = JniApi.dataEncrypt(Arrays.copyOfRange(plain, 1, plain.length), JniApi.dfp1());
        // 9 bytes of framing: the 4-byte length, the '*' and the 4-byte CRC-32 of the ciphered
        // body; the length field holds the body length plus 4.
        return ByteBuffer.allocate(9 + body.length).putInt(PacketCodec.toNetworkOrder(4 + body.length))
                .put((byte) '*').put(body).putInt(JniApi.crc32(body)).array();
    }

    @Test
    public void frameDecodesToWhatWasEncoded() {
        // Pins crc32 to the standard CRC-32 check value for the ASCII digits 1 to 9.
        assertEquals(0xCBF43926, JniApi.crc32("123456789".getBytes()));
        byte[] encoded = PacketCodec.encodePacket("S_LOGIN_OK", new ArrayList<>(Arrays.asList("1001", "tok")), new byte[]{7, 8}, JniApi.dfp1());
        assertEquals(PacketCodec.toNetworkOrder(encoded.length), ByteBuffer.wrap(encoded).getInt());
        DecodedPacket packet = PacketCodec.decodePacket(new ByteArrayInputStream(serverFrame(encoded)), JniApi.dfp1());
        assertTrue(packet.success);
        assertEquals("S_LOGIN_OK", packet.text);
        assertEquals("tok", new String(packet.items.get(1)));
        assertArrayEquals(new byte[]{7, 8}, packet.data);
        // A blank command encodes to null instead of a packet.
        assertNull(PacketCodec.encodePacket("  ", null, null, JniApi.dfp1()));
    }

    @Test
    public void badCrcShortFrameAndEndOfStreamFail() {
        byte[] frame = serverFrame(PacketCodec.encodePacket("ECHO", null, null, JniApi.dfp1()));
        byte[] badCrc = frame.clone();
        // Flipping the low bit of the last CRC byte must make the frame fail.
        badCrc[badCrc.length - 1] ^= 1;
        assertFalse(PacketCodec.decodePacket(new ByteArrayInputStream(badCrc), JniApi.dfp1()).success);
        // Cutting 6 bytes leaves a partial frame: it fails, but it is not reported as end of
        // stream, unlike the empty stream below.
        DecodedPacket shortFrame = PacketCodec.decodePacket(new ByteArrayInputStream(Arrays.copyOf(frame, frame.length - 6)), JniApi.dfp1());
        assertFalse(shortFrame.success);
        assertFalse(shortFrame.endOfStream);
        assertTrue(PacketCodec.decodePacket(new ByteArrayInputStream(new byte[0]), JniApi.dfp1()).endOfStream);
    }

    @Test
    public void enqueueSendsLowerPriorityFirstThenOldest() throws Exception {
        SocketClient client = new SocketClient("127.0.0.1", 1);
        try {
            client.enqueue("late", null, null, 2);
            // The 2 ms sleeps give each packet a later enqueue time, so within priority 1 "first"
            // is the older one.
            Thread.sleep(2);
            client.enqueue("first", null, null, 1);
            Thread.sleep(2);
            client.enqueue("second", null, null, 1);
            assertEquals("first", client.outgoing.get(0).text);
            assertEquals("second", client.outgoing.get(1).text);
            assertEquals("late", client.outgoing.get(2).text);
            // a queued packet keeps its payload
            client.enqueue("bytes", null, new byte[]{1, 2}, 3);
            assertArrayEquals(new byte[]{1, 2}, client.outgoing.get(3).data);
        } finally {
            client.stop();
        }
    }
}
