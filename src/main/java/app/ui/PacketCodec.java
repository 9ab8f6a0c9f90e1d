/*
 * Builds and parses length-prefixed packets whose body goes through JniApi.dataEncrypt with a
 * caller-supplied key. encodePacket writes a 4-byte total length in the clear, then the processed
 * body: a '*' marker, the message, a tag count with length-prefixed tags, and a length-prefixed
 * payload. decodePacket reads a different frame from a stream: the length, a plain '*' byte, the
 * body, and a CRC-32 checked before the body is processed. It then walks the message, tags and
 * payload fields with no leading marker.
 */
package app.ui;

import com.zensarel.JniApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PacketCodec {

    /**
     * A wrapped ByteBuffer reads big-endian, so this takes the first four bytes most significant
     * first; a shorter array throws BufferUnderflowException.
     */
    public static int toInt(byte[] data) {
        return ByteBuffer.wrap(data).getInt();
    }

    /**
     * Returns null when the message is empty or only whitespace. Sizes are default-charset byte
     * lengths: "hi" with no tags and no payload gives 4+1+4+2+4+4 = 19 bytes, of which 15 go
     * through dataEncrypt.
     */
    public static byte[] encodePacket(String message, ArrayList<String> tags, byte[] payload, String key) {
        if (message.trim().length() == 0) return null;

        String delimiter = "*";
        int delimiterLength = delimiter.length();
        int messageLength = message.getBytes().length;
        int messageHeader = 4;

        // packet length, delimiter, message length, message and tag count
        int totalLength = 4 + delimiterLength + messageHeader + messageLength + 4;
        int tagCount = 0;
        if (tags != null) {
            tagCount = tags.size();
            for (int i = 0; i < tags.size(); i++) {
                totalLength += 4 + tags.get(i).getBytes().length;
            }
        }

        totalLength += 4;
        if (payload != null) totalLength += payload.length;

        // The leading length field stays outside the processed part but counts itself, so it holds
        // the whole packet size.
        int encryptedLength = totalLength - 4;
        byte[] packet = new byte[totalLength];

        // ByteBuffer writes big-endian, so on a little-endian host the swapped value lands in
        // little-endian order; on a big-endian host it stays big-endian.
        byte[] totalBytes = ByteBuffer.allocate(4).putInt(toNetworkOrder(totalLength)).array();
        System.arraycopy(totalBytes, 0, packet, 0, totalBytes.length);

        int offset = 0 + totalBytes.length;
        byte[] buffer = new byte[encryptedLength];
        byte[] delimBytes = delimiter.getBytes();
        System.arraycopy(delimBytes, 0, buffer, 0, delimBytes.length);

        byte[] msgLenBytes = ByteBuffer.allocate(4).putInt(toNetworkOrder(message.length())).array();
        System.arraycopy(msgLenBytes, 0, buffer, delimBytes.length, msgLenBytes.length);
        int bufferOffset = delimBytes.length + msgLenBytes.length;

        byte[] msgBytes = message.getBytes();
        System.arraycopy(msgBytes, 0, buffer, bufferOffset, msgBytes.length);
        bufferOffset += msgBytes.length;

        byte[] tagCountBytes = ByteBuffer.allocate(4).putInt(toNetworkOrder(tagCount)).array();
        System.arraycopy(tagCountBytes, 0, buffer, bufferOffset, tagCountBytes.length);
        bufferOffset += tagCountBytes.length;

        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);
                byte[] tagLenBytes = ByteBuffer.allocate(4).putInt(toNetworkOrder(tag.getBytes().length)).array();
                System.arraycopy(tagLenBytes, 0, buffer, bufferOffset, tagLenBytes.length);
                bufferOffset += tagLenBytes.length;

                byte[] tagBytes = tag.getBytes();
                System.arraycopy(tagBytes, 0, buffer, bufferOffset, tagBytes.length);
                bufferOffset += tagBytes.length;
            }
        }

        int payloadLength = payload != null ? payload.length : 0;
        byte[] payloadLenBytes = ByteBuffer.allocate(4).putInt(toNetworkOrder(payloadLength)).array();
        System.arraycopy(payloadLenBytes, 0, buffer, bufferOffset, payloadLenBytes.length);
        bufferOffset += payloadLenBytes.length;

        if (payload != null) {
            System.arraycopy(payload, 0, buffer, bufferOffset, payload.length);
        }

        // The processed bytes go in after the 4-byte length field; a result longer than
        // encryptedLength makes arraycopy throw, and a shorter one leaves trailing zeros.
        byte[] encrypted = JniApi.dataEncrypt(buffer, key);
        System.arraycopy(encrypted, 0, packet, offset, encrypted.length);

        return packet;
    }

    /**
     * Compares length with the room left instead of adding offset and length, so a length such as
     * Integer.MAX_VALUE cannot overflow into a passing check.
     */
    private static boolean fits(byte[] data, int offset, int length) {
        return length >= 0 && offset >= 0 && length <= data.length - offset;
    }

    /**
     * Swapping is its own inverse, so the same call converts both to and from the wire order.
     */
    public static int toNetworkOrder(int value) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
            return value;
        else
            return Integer.reverseBytes(value);
    }

    /**
     * success becomes true only after the payload step; a short read, I/O error, wrong marker, CRC
     * mismatch or out-of-range field returns early with success false.
     */
    public static DecodedPacket decodePacket(InputStream input, String key) {
        DecodedPacket result = new DecodedPacket();

        int bytesRead;
        byte[] dataLenBytes = new byte[4];
        byte[] startMarker = new byte[1];
        byte[] crcBytes = new byte[4];
        byte[] dataText = null;

        try {
            bytesRead = input.read(dataLenBytes, 0, 4);
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        // Only -1 on the first read sets endOfStream; a partial length such as 2 bytes is a plain
        // failure, and those bytes are dropped.
        if (bytesRead == -1) {
            result.endOfStream = true;
            return result;
        }

        if (bytesRead < 4) {
            return result;
        }

        // The length counts its own 4 bytes, so a field of 30 leaves 26 body bytes after the
        // marker; a value below 4 is rejected.
        int dataLength = toNetworkOrder(toInt(dataLenBytes)) - 4;
        if (dataLength < 0) {
            return result;
        }

        try {
            bytesRead = input.read(startMarker, 0, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        if (bytesRead < 1) {
            return result;
        }

        if (!new String(startMarker).equalsIgnoreCase("*")) {
            return result;
        }

        boolean error = false;
        int offset = 0;
        int chunkSize = 1024;
        // Capacity is capped at one chunk, so a large declared length allocates nothing up front.
        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(dataLength, chunkSize));
        byte[] tmp = new byte[chunkSize];

        // Each read asks for at most the bytes still owed. A zero-length body requests 0 bytes,
        // gets 0 and leaves without error, while a 0 or -1 before the body is complete marks an
        // error.
        while (true) {
            int remaining = dataLength - offset;
            try {
                if (remaining > chunkSize) {
                    bytesRead = input.read(tmp, 0, chunkSize);
                } else {
                    bytesRead = input.read(tmp, 0, remaining);
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            if (bytesRead <= 0) {
                if (remaining != 0) {
                    error = true;
                }
                break;
            }

            offset += bytesRead;
            body.write(tmp, 0, bytesRead);
            remaining = dataLength - offset;

            if (remaining == 0) {
                break;
            }
        }

        if (error) {
            return result;
        }

        try {
            // The CRC follows the body and is read big-endian without toNetworkOrder, then
            // compared with JniApi.crc32 over the body as received.
            if (input.read(crcBytes, 0, 4) != 4) {
                return result;
            }
        } catch (IOException e) {
            return result;
        }

        byte[] bodyBytes = body.toByteArray();
        int computedCrc = JniApi.crc32(bodyBytes);

        if (toInt(crcBytes) != computedCrc) {
            return result;
        }

        byte[] decrypted = JniApi.dataEncrypt(bodyBytes, key);
        offset = 0;

        // A null result, or one too short for a length field, ends decoding.
        if (decrypted == null || !fits(decrypted, offset, 4)) return result;
        System.arraycopy(decrypted, offset, dataLenBytes, 0, 4);
        int textLen = toNetworkOrder(toInt(dataLenBytes));
        if (textLen < 0) return result;

        offset += 4;
        if (!fits(decrypted, offset, textLen)) return result;
        dataText = new byte[textLen];
        System.arraycopy(decrypted, offset, dataText, 0, textLen);
        offset += textLen;

        // text is set before the later fields are checked, so a later failure leaves it filled.
        result.text = new String(dataText);

        if (!fits(decrypted, offset, 4)) return result;
        System.arraycopy(decrypted, offset, dataLenBytes, 0, 4);
        offset += 4;
        int tagCount = toNetworkOrder(toInt(dataLenBytes));

        // Zero tags leave items null; a negative count skips the loop and leaves an empty list.
        if (tagCount == 0) {
            result.items = null;
        } else {
            result.items = new ArrayList<>();
            for (int i = 0; i < tagCount; i++) {
                if (!fits(decrypted, offset, 4)) return result;
                System.arraycopy(decrypted, offset, dataLenBytes, 0, 4);
                offset += 4;
                int len = toNetworkOrder(toInt(dataLenBytes));
                if (!fits(decrypted, offset, len)) return result;
                dataText = new byte[len];
                System.arraycopy(decrypted, offset, dataText, 0, len);
                offset += len;
                result.items.add(dataText);
            }
        }

        if (!fits(decrypted, offset, 4)) return result;
        System.arraycopy(decrypted, offset, dataLenBytes, 0, 4);
        offset += 4;
        int payloadLength = toNetworkOrder(toInt(dataLenBytes));

        // A zero or negative payload length leaves data null and still counts as success; bytes
        // after the payload are ignored.
        if (payloadLength > 0) {
            if (!fits(decrypted, offset, payloadLength)) return result;
            result.data = new byte[payloadLength];
            System.arraycopy(decrypted, offset, result.data, 0, payloadLength);
        }

        result.success = true;
        return result;
    }
}
