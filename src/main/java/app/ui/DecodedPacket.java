/*
 * Result filled in by PacketCodec.decodePacket; fields parsed before a failure stay set.
 */
package app.ui;

import java.util.ArrayList;

public class DecodedPacket {
    public boolean success = false;
    public boolean endOfStream = false;
    public String text = "";
    public ArrayList<byte[]> items = null;
    public byte[] data = null;
}
