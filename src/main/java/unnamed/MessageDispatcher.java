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
         byte firstCheck = packet.reader().readByte();
         byte secondCheck = packet.reader().readByte();
         if (!Session.isValid(firstCheck, secondCheck)) {
            return;
         }

         switch(packet.type) {
         case 20: {
            byte listType = packet.reader().readByte();
            Vector units = new Vector<>();

            for(int i = 0; i < 9; ++i) {
               byte unitId = packet.reader().readByte();
               units.addElement(new Unit(unitId));
            }

            int firstValue = packet.reader().readInt();
            int secondValue = packet.reader().readInt();
            Game.popScreen();
            Session.hideLoading();
            GameController.getInstance().applyCityList(listType, units, firstValue, secondValue);
            return;
         }
         case 21: {
            int firstValue = packet.reader().readInt();
            int secondValue = packet.reader().readInt();
            byte kind = packet.reader().readByte();
            byte extra = 0;
            if (kind != -1) {
               extra = packet.reader().readByte();
            }

            Game.popScreen();
            GameController.getInstance().applyRoute(firstValue, secondValue, kind, extra);
            return;
         }
         case 49: {
            int firstValue = packet.reader().readInt();
            int secondValue = packet.reader().readInt();
            GameController.getInstance().removeUnit(firstValue, secondValue);
            return;
         }
         case 51: {
            int[] header = new int[4];

            for(int i = 0; i < 4; ++i) {
               header[i] = packet.reader().readInt();
            }

            int[] values = new int[4];

            for(int i = 0; i < 4; ++i) {
               values[i] = packet.reader().readInt();
            }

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
            int firstValue = packet.reader().readInt();
            int secondValue = packet.reader().readInt();
            int thirdValue = packet.reader().readInt();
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
               for(int slotColumn = 0; slotColumn < 3 && (value = packet.reader().readByte()) != -2 && value != -1; ++slotColumn) {
                  slots[slotRow][slotColumn] = value;
               }
            }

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

            GameController.getInstance().applyBattle(battleType, firstValue, secondValue, grid, slots, thirdValue);
            return;
         }
         case 63: {
            byte mode = packet.reader().readByte();
            Game.popScreen();
            GameController.getInstance().setMode(mode);
            return;
         }
         case 64: {
            int value = packet.reader().readInt();
            boolean hasFlag = packet.reader().readBoolean();
            byte flag = 0;
            if (hasFlag) {
               flag = packet.reader().readByte();
            }

            byte status = packet.reader().readByte();
            Game.popScreen();
            GameController.getInstance().applyFlag(hasFlag, flag, value, status);
            return;
         }
         case 65: {
            int value = packet.reader().readInt();
            boolean hasTroops = packet.reader().readBoolean();
            boolean secondFlag = packet.reader().readBoolean();
            int[] header = new int[4];
            int[] troops = new int[12];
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
            GameController.getInstance().applyTroops(hasTroops, troops, secondFlag, value);
            return;
         }
         case 67: {
            boolean hasChoice = packet.reader().readBoolean();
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
            int[] values = new int[4];

            for(int i = 0; i < 4; ++i) {
               values[i] = packet.reader().readInt();
            }

            GameController.getInstance().clearCity(cityId);
            return;
         }
         case 70: {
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
