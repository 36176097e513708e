/*
 * Frames outgoing requests and unframes replies. A Packet built with only a type collects payload
 * bytes big-endian; writeUTF goes through a DataOutputStream over the same buffer, so byte order
 * is kept. toFrame adds the 3-byte header, and read parses a header from a stream and wraps the
 * payload for reader. Only the matching constructor sets up the write side or the read side.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// one frame: [type byte][payload length, unsigned short big-endian][payload]
public final class Packet {
    public byte type;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;
    private DataInputStream in;

    public Packet(byte type) {
        this.type = type;
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    public Packet(byte type, byte[] payload) {
        this.type = type;
        in = new DataInputStream(new ByteArrayInputStream(payload));
    }

    public final DataInputStream reader() {
        return in;
    }

    public final void writeByte(int v) {
        buffer.write(v);
    }

    public final void writeShort(int v) {
        buffer.write(v >> 8);
        buffer.write(v);
    }

    public final void writeInt(int v) {
        writeShort(v >> 16);
        writeShort(v);
    }

    public final void writeUTF(String s) {
        try {
            out.writeUTF(s);
        } catch (IOException e) {
        }
    }

    /**
     * The length is cut to 16 bits. A 10-byte payload gives a 13-byte frame that starts type, 0,
     * 10.
     */
    public final byte[] toFrame() {
        byte[] payload = buffer.toByteArray();
        byte[] frame = new byte[payload.length + 3];
        frame[0] = type;
        frame[1] = (byte)(payload.length >> 8);
        frame[2] = (byte)payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    public static Packet read(DataInputStream in) throws IOException {
        byte type = in.readByte();
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        return new Packet(type, payload);
    }
}
