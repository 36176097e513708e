/*
 * Decodes network packets for one game mode and hands the decoded fields to the game controller.
 * Each packet first passes a two-byte session check, then is read according to its type. init must
 * run first: it sets the session state, registers the controller under id 1 and installs the
 * single dispatcher instance as the network handler. Most handlers close the top screen before
 * applying the result. Any read or apply exception is caught and printed, so a short or malformed
 * packet is dropped without escaping.
 */
package unnamed;

import java.util.Vector;

import main.Game;

public final class MessageDispatcher extends Controller implements PacketListener {
   private static MessageDispatcher instance = new MessageDispatcher();

   public static void init() {
      Session.state = 4;
      InventoryGridScreen.viewMode = 1;
      Navigator.register(1, GameController.getInstance());
      NetworkManager.instance.handler = instance;
   }

   public final void handlePacket(Packet packet) {
      try {
         // every packet starts with two bytes that must pass the check before the body is read
         byte state = packet.reader().readByte();
         byte tableId = packet.reader().readByte();
         if (!Session.isValid(state, tableId)) {
            return;
         }

         switch(packet.type) {
         case 20: {
            // Layout: seat byte, nine unit bytes, then gold and troops as ints.
            byte seat = packet.reader().readByte();
            Vector units = new Vector<>();

            for(int i = 0; i < 9; ++i) {
               units.addElement(new Unit(packet.reader().readByte()));
            }

            int gold = packet.reader().readInt();
            int troops = packet.reader().readInt();
            Game.popScreen();
            Session.hideLoading();
            GameController.getInstance().applyCityList(seat, units, gold, troops);
            return;
         }
         case 21: {
            int from = packet.reader().readInt();
            int to = packet.reader().readInt();
            byte kind = packet.reader().readByte();
            byte extra = 0;
            // A kind of -1 means no extra byte follows, and extra stays 0.
            if (kind != -1) {
               extra = packet.reader().readByte();
            }

            Game.popScreen();
            GameController.getInstance().applyRoute(from, to, kind, extra);
            return;
         }
         case 49: {
            int city = packet.reader().readInt();
            int count = packet.reader().readInt();
            GameController.getInstance().removeUnit(city, count);
            return;
         }
         case 51: {
            // Layout: four header ints, four value ints, then table bytes until the packet ends.
            int[] header = new int[4];

            for(int i = 0; i < 4; ++i) {
               header[i] = packet.reader().readInt();
            }

            int[] values = new int[4];

            for(int i = 0; i < 4; ++i) {
               values[i] = packet.reader().readInt();
            }

            // Cells the packet never fills stay -1.
            int[][] table = new int[4][11];

            for(int row = 0; row < 4; ++row) {
               for(int column = 0; column < 11; ++column) {
                  table[row][column] = -1;
               }
            }

            // rows of the table are separated by -1
            int row = 0;
            int column = 0;

            while(packet.reader().available() > 0) {
               byte value = packet.reader().readByte();
               if (value == -1) {
                  // Separators beyond the fourth row and values beyond the eleventh column
                  // overwrite the last slot instead of leaving the table. Example: bytes 5, -1, 7
                  // set table[0][0] = 5 and table[1][0] = 7.
                  if (row < 3) {
                     ++row;
                  }

                  column = 0;
               } else {
                  table[row][column] = value;
                  if (column < 10) {
                     ++column;
                  }
               }
            }

            Game.popScreen();
            GameController.getInstance().applyTradeTable(values, table);
            return;
         }
         case 62: {
            byte battleType = packet.reader().readByte();
            int attacker = packet.reader().readInt();
            int defender = packet.reader().readInt();
            int winner = packet.reader().readInt();
            int[][] grid = new int[4][4];
            int[][] slots = new int[4][3];

            for(int row = 0; row < 4; ++row) {
               for(int column = 0; column < 4; ++column) {
                  grid[row][column] = -1;
                  if (column < 3) {
                     slots[row][column] = -1;
                  }
               }
            }

            int row = 0;
            int column = 0;

            // each slot row ends early at -2 or -1
            for(int slotRow = 0; slotRow < 4; ++slotRow) {
               byte value;
               // Each of the four slot rows reads up to three bytes. A -2 or -1 ends the row early
               // and is consumed; a full row of three reads no terminator.
               for(int slotColumn = 0; slotColumn < 3 && (value = packet.reader().readByte()) != -2 && value != -1; ++slotColumn) {
                  slots[slotRow][slotColumn] = value;
               }
            }

            // A -1 moves to the next row only while row < 3; in the last row, -1 is stored as a
            // value. Column stops at 3, so extra bytes overwrite the last column.
            while(packet.reader().available() > 0) {
               byte value = packet.reader().readByte();
               if (row < 3 && value == -1) {
                  ++row;
                  column = 0;
               } else {
                  grid[row][column] = value;
                  if (column < 3) {
                     ++column;
                  }
               }
            }

            GameController.getInstance().applyBattle(battleType, attacker, defender, grid, slots, winner);
            return;
         }
         case 63: {
            byte mode = packet.reader().readByte();
            Game.popScreen();
            GameController.getInstance().setMode(mode);
            return;
         }
         case 64: {
            int city = packet.reader().readInt();
            // When the boolean is false, no flag byte follows and flag stays 0.
            boolean hasFlag = packet.reader().readBoolean();
            byte flag = 0;
            if (hasFlag) {
               flag = packet.reader().readByte();
            }

            byte status = packet.reader().readByte();
            Game.popScreen();
            GameController.getInstance().applyFlag(hasFlag, flag, city, status);
            return;
         }
         case 65: {
            int gold = packet.reader().readInt();
            boolean hasTroops = packet.reader().readBoolean();
            boolean bonus = packet.reader().readBoolean();
            int[] header = new int[4];
            int[] troops = new int[12];
            // Without troops, the header and troop array stay zero. With troops, unread entries
            // stay -1, and more than twelve trailing bytes raise an index exception that the outer
            // catch prints.
            if (hasTroops) {
               for(int i = 0; i < 4; ++i) {
                  header[i] = packet.reader().readInt();
               }

               for(int i = 0; i < 12; ++i) {
                  troops[i] = -1;
               }

               int i = 0;

               while(packet.reader().available() > 0) {
                  troops[i] = packet.reader().readByte();
                  ++i;
               }
            }

            Game.popScreen();
            GameController.getInstance().applyTroops(hasTroops, troops, bonus, gold);
            return;
         }
         case 67: {
            boolean hasChoice = packet.reader().readBoolean();
            // Without a choice, -1 is passed on.
            byte choice = -1;
            if (hasChoice) {
               choice = packet.reader().readByte();
            }

            Game.popScreen();
            GameController.getInstance().applyChoice(hasChoice, choice);
            return;
         }
         case 68: {
            byte status = packet.reader().readByte();
            Game.popScreen();
            GameController.getInstance().applyStatus(status);
            return;
         }
         case 69: {
            int cityId = packet.reader().readInt();
            // Only the city id is passed on; the four ints after it are read into a local array.
            int[] values = new int[4];

            for(int i = 0; i < 4; ++i) {
               values[i] = packet.reader().readInt();
            }

            GameController.getInstance().clearCity(cityId);
            return;
         }
         case 70: {
            // The leading int is read and discarded before the reset.
            packet.reader().readInt();
            GameController.getInstance().reset();
            break;
         }
         default:
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
