/*
 * Callback contract for objects that receive incoming packets.
 */
package unnamed;

public interface PacketListener {
   void handlePacket(Packet packet);
}
