/**
 * A single instruction whose opcode drives effects on a PlayerState and the GameHud. execute
 * applies cash changes, slot effects and flags; stackCost and isJump classify the opcode;
 * computeCost prices opcode 0x15 from the player's used slots. In the cash cases, beginMove and
 * moveUnit receive the fund before and after the change, and addCash comes afterwards, so the HUD
 * reads the old fund first.
 */
public final class OpcodeInstruction {   
    int tag;
    int extra;
    int size;
    int offset;
    int opcode;
    int operand;
    int group;
    int index;
    int count;
    int limit;
    int mask;

    final void execute(final PlayerState playerState, final GameHud field) {
        switch (this.opcode) {
            case 0x00: {
                field.beginMove();
                // The first moveUnit argument is true here and in every other case where the fund
                // falls, and false where it rises.
                field.moveUnit(true, playerState.fund, playerState, playerState.fund - this.operand);
                playerState.addCash(-this.operand);
                break;
            }

            case 0x01: {
                field.beginMove();

                field.moveUnit(false, playerState.fund, playerState, playerState.fund + this.operand);
                playerState.addCash(this.operand);
                break;
            }

            case 0x05: {
                // Operand 2 vibrates long and applies effect 0 twice instead of applying 2.
                if (this.operand == 2) {
                    GameMain.instance2.vibrateLong();
                    playerState.addSlot(0);
                    playerState.addSlot(0);
                } else {

                playerState.addSlot(this.operand);
                }
                break;
            }
            case 0x07: {
                field.beginMove();
                GameMain.instance2.getOptions().playSound(14);
                // Pays the rank score; 0x08 does the same and also raises the bonus.
                field.moveUnit(false, playerState.fund, playerState, playerState.fund + playerState.getRankScore());
                playerState.addCash(playerState.getRankScore());
                break;
            }

            case 0x08: {
                field.beginMove();
                GameMain.instance2.getOptions().playSound(14);
                field.moveUnit(false, playerState.fund, playerState, playerState.fund + playerState.getRankScore());
                playerState.addCash(playerState.getRankScore());
                playerState.raiseBonus();
                break;
            }

            case 0x03: {
                field.beginMove();
                // Operand -1 credits getRankLevel with sound 11. Any other value runs the else
                // path, where the HUD shows a drop of getRankLevel while cash falls by
                // rank.threshold.
                if (this.operand == -1) {
                    field.moveUnit(false, playerState.fund, playerState, playerState.fund + playerState.getRankLevel());
                    GameMain.instance2.getOptions().playSound(11);
                    playerState.addCash(playerState.getRankLevel());
                } else {
                    field.beginMove();
                    GameMain.instance2.getOptions().playSound(0);
                    field.moveUnit(true, playerState.fund, playerState, playerState.fund - playerState.getRankLevel());
                    // Taxes: the career card's threshold; nothing is due without a career.
                    if (playerState.rank != null) {
                        playerState.addCash(-playerState.rank.threshold); 
                    }
                }
                break;
            }

            case 0x0a: {
                // The value written depends on slots[0], not on the slot being written; slotCount
                // advances each time with no bound.
                if (playerState.slots[0]  == 0) {
                    playerState.slots[playerState.slotCount] = 1;
                } else {
                    playerState.slots[playerState.slotCount] = 0;
                }
                playerState.slotCount++;
                break;
            }

            case 0x12: {
                playerState.finished = true;
                break;
            }

            case 0x15: {
                // A cost of 0 skips both the HUD move and the cash change.
                final int cost = computeCost(playerState, this.operand);
                if (cost != 0) {
                    field.beginMove();
                    field.moveUnit(true, playerState.fund, playerState, playerState.fund - cost);
                    playerState.addCash(-cost);
                }
                break;
            }

            case 0x10: {
                // Only the flag is set here; the shown code does not clear it.
                playerState.skipTurn = true;
                break;
            }
        } 
    }

    /**
     * Opcode 15 costs 4, opcodes 7 and 8 cost 2, and 9 to 14 and 25 cost 3. Opcode 24, which
     * isJump counts as a jump, falls to the default of 1.
     */
    final int stackCost() {
        switch (this.opcode) {
          default: {
            return 1;
          }
          case 15: {
            return 4;
          }
          case 7:
          case 8: {
            return 2;
          }

          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 25: {
            return 3;
          }
      } 
    }

    final boolean isJump() {
        switch (this.opcode) {
          default: {
            return false;
          }

          case 9:
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 24:
          case 25: {
            return true;
          }
      } 
    }

    /**
     * The operand packs a fixed part in its upper 16 bits and a per-slot rate in its lower 16
     * bits. Example: 0x00050003 with 4 used slots gives 5 + 3*4 = 17. An operand with bit 31 set
     * gives a negative fixed part, because >> keeps the sign.
     */
    public static int computeCost(final PlayerState playerState, int operand) {
        final int high = operand >> 16;
        operand &= 0xffff;
        int used = 0;
        final int[] flags = playerState.slots;
        // Slots 0 and 1 are left out, and slots needs at least 16 entries.
        for (int idx = 2; idx < 16; ++idx) {
          if (flags[idx] != -1) {
            ++used;
          }
        }
        // Returns 0 only when both the fixed part and the used count are zero. A zero fixed part
        // with a zero rate also comes to 0 through the formula.
        if (high == 0 && used == 0) {
          return 0;
        }
        return (high + operand * used);
    }
}
