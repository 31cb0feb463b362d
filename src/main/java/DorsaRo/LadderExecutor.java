/*
 * Runs one scan of the compiled program in compiler.code against TL50.plcState, and returns when
 * the scan ends, execution pauses or an opcode is unknown. Each instruction is a word pair: the
 * first word's upper bits pick a group and its low three bits a bit position, and the second word
 * is an address or index. Contacts build a result stack in rlo, coils and function blocks act on
 * its top bit, and one-shots share edgeBits through edgeIndex. Group 22 can switch to a reduced
 * path that only resets outputs and edge memory until group 23 runs.
 */
package DorsaRo;

public final class LadderExecutor {
   /**
    * Index of the next word in code. Each instruction advances it by two, and groups 29 and 31 set
    * it directly.
    */
   private int pc;
   private TL50 owner;
   /**
    * Position of the next one-shot's bit in edgeBits, reset to 0 by run. Bit n lives in byte n / 8
    * at bit n % 8, so the 32 bytes cover indexes 0 to 255. A one-shot keeps its bit only because
    * every scan meets the same one-shots in the same order, which is why the disabled path
    * advances it too.
    */
   private short edgeIndex;
   // edge memory of the one-shot instructions, one bit each
   private byte[] edgeBits = new byte[32];
   /**
    * Copied from plcState.paused before each instruction. When it is set, run returns mid-scan,
    * and the next call starts again from word 0.
    */
   private boolean stopped;
   private DeviceState deviceMemory;
   private LadderCompiler compiler;
   private short[] code;
   /**
    * Holds the first word while decoding. It is then reused as scratch for a full timer, counter
    * or function index, or for a popped stack bit.
    */
   private int opcode;
   /**
    * True until the first scan reaches group 31. Group 14 uses it to withhold its output pulse on
    * that scan.
    */
   private boolean firstScan = true;
   // logic result stack; bit 0 holds the current result
   private int rlo;
   /**
    * Below 224 this is a bit address: operand / 32 picks the bank and operand % 32 the byte. From
    * 224 up, a contact compares a counter instead, with operand & 31 as the value to match.
    */
   private int operand;
   private BitOps bitMasks = new BitOps();
   /**
    * Cleared when group 22 sees a false result; run then takes the reduced path until a group 23
    * sets it again.
    */
   private boolean enabled;
   /**
    * Bit within the addressed byte: the low three bits of the first word, or for counters the
    * index modulo 8.
    */
   private int bitPos;
   DisplayModel model;

   public LadderExecutor(TL50 owner) {
      this.owner = owner;
      this.compiler = owner.compiler;
      // The code array is taken from the compiler once, here, and every later run reads this same
      // array.
      this.code = this.compiler.code;
      this.deviceMemory = TL50.plcState;
      this.model = new DisplayModel(owner);
   }

   public final synchronized void run() {
      // Every call starts a fresh scan at word 0 with an empty result stack and execution enabled.
      // edgeBits, firstScan and device memory carry over between calls.
      this.rlo = 0;
      this.enabled = true;
      this.pc = 0;
      this.edgeIndex = 0;

      while (true) {
         this.stopped = TL50.plcState.paused;
         if (this.stopped) {
            return;
         }

         if (!this.enabled) {
            // Execution disabled: only a few opcodes are handled, no contacts are evaluated
            this.opcode = this.fetchWord();
            this.operand = this.fetchWord();
            this.bitPos = this.opcode & 0x7;

            // Groups not listed here, including 22, are skipped silently: the pair is consumed,
            // rlo is untouched and no error is reported.
            switch (this.opcode >> 3) {
               // A plain coil is cleared while disabled.
               case 8:
                  this.clearBit();
                  break;
               // The rising one-shot clears its output and its edge bit, so it fires again on the
               // first true scan after execution is re-enabled.
               case 12:
                  this.clearBit();
                  this.edgeBits[this.edgeIndex / 8] &= this.bitMasks.clearMask[this.edgeIndex % 8];
                  this.edgeIndex++;
                  break;
               // The falling one-shot is handled as if its result were false, but without the
               // first-scan check. With the edge bit clear it sets the output and the edge bit;
               // otherwise it clears the output.
               case 14:
                  if ((this.edgeBits[this.edgeIndex / 8] & this.bitMasks.setMask[this.edgeIndex % 8]) != 0) {
                     this.clearBit();
                  } else {
                     this.edgeBits[this.edgeIndex / 8] |= this.bitMasks.setMask[this.edgeIndex % 8];
                     this.setBit();
                  }
                  this.edgeIndex++;
                  break;
               case 16:
                  this.opcode = this.operand;
                  // A disabled timer goes back to idle (-1) with its timerBits bit cleared.
                  this.setTimerValue(this.opcode, -1);
                  this.clearTimerBit(this.opcode / 8, this.opcode % 8);
                  break;
               // Groups 17 and 18 clear their counterA bit and group 19 its counterB bit, so each
               // counts again on the next true scan. Counter values are kept.
               case 17:
               case 18:
               case 19:
                  int type = this.opcode >> 3;
                  this.opcode = this.operand;
                  this.operand = this.opcode / 8;
                  this.bitPos = this.opcode % 8;
                  if (type == 19) {
                     this.clearUpCounterEdgeBit();
                  } else {
                     this.clearPendingBit();
                  }
                  break;
               case 23:
                  this.enabled = true;
                  break;
               // Clears the function's scratch32 bit, so group 25 calls the function again on its
               // next true scan.
               case 25:
                  this.opcode = this.operand;
                  this.operand = this.opcode / 8;
                  this.bitPos = this.opcode % 8;
                  this.clearFunctionEdgeBit();
                  break;
               case 28:
                  // A skipped edge contact still takes its index.
                  this.edgeIndex++;
                  break;
               case 29:
                  this.pc = this.operand << 11;
                  break;
               // The end of program works the same as in the enabled path.
               case 31:
                  this.setExpiredTimerBits();
                  this.pc = 0;
                  this.firstScan = false;
                  return;
            }

            continue;
         }

         // Normal instruction execution
         this.opcode = this.fetchWord();
         this.operand = this.fetchWord();
         this.bitPos = this.opcode & 0x7;

         switch (this.opcode >> 3) {
            // Groups 0 and 1 AND a normally open or a normally closed contact into the top bit; a
            // false top stays false and the bit is not read. With operand 224 or more the contact
            // tests a counter instead: operand 229 with bitPos 2 is true when counter 2 holds 5.
            case 0:
               if (this.operand < 224) {
                  if ((this.rlo & 1) == 0) {
                     continue;
                  }
                  if (this.readBit()) {
                     continue;
                  }
                  this.rlo &= 0xfe;
               } else {
                  if ((this.rlo & 1) != 0 && this.getCounterValue(this.bitPos) == (this.operand & 31)) {
                     continue;
                  }
                  this.rlo &= 0xfe;
               }
               break;
            case 1:
               if (this.operand < 224) {
                  if ((this.rlo & 1) == 0) {
                     continue;
                  }
                  if (!this.readBit()) {
                     continue;
                  }
                  this.rlo &= 0xfe;
               } else {
                  if ((this.rlo & 1) != 0 && this.getCounterValue(this.bitPos) != (this.operand & 31)) {
                     continue;
                  }
                  this.rlo &= 0xfe;
               }
               break;
            // Groups 2 and 3 OR the contact into the top bit; a true top stays true and nothing is
            // read.
            case 2:
               if (this.operand < 224) {
                  if ((this.rlo & 1) != 0) {
                     continue;
                  }
                  if (this.readBit()) {
                     this.rlo |= 1;
                  }
               } else {
                  if ((this.rlo & 1) != 0) {
                     continue;
                  }
                  if (this.getCounterValue(this.bitPos) == (this.operand & 31)) {
                     this.rlo |= 1;
                  }
               }
               break;
            case 3:
               if (this.operand < 224) {
                  if ((this.rlo & 1) != 0) {
                     continue;
                  }
                  if (!this.readBit()) {
                     this.rlo |= 1;
                  }
               } else {
                  if ((this.rlo & 1) != 0) {
                     continue;
                  }
                  if (this.getCounterValue(this.bitPos) != (this.operand & 31)) {
                     this.rlo |= 1;
                  }
               }
               break;
            // Groups 4 and 5 push a new entry: the shift moves the earlier results up, and the
            // contact's value goes into bit 0.
            case 4:
               this.rlo <<= 1;
               if (this.operand < 224) {
                  if (this.readBit()) {
                     this.rlo |= 1;
                  }
               } else {
                  if (this.getCounterValue(this.bitPos) == (this.operand & 31)) {
                     this.rlo |= 1;
                  }
               }
               break;
            case 5:
               this.rlo <<= 1;
               if (this.operand < 224) {
                  if (!this.readBit()) {
                     this.rlo |= 1;
                  }
               } else {
                  if (this.getCounterValue(this.bitPos) != (this.operand & 31)) {
                     this.rlo |= 1;
                  }
               }
               break;
            case 6:
               // pop the stack and AND the popped result into the new top
               this.opcode = this.rlo & 1;
               this.rlo >>= 1;
               if ((this.rlo & 1) == 0 || this.opcode != 0) {
                  continue;
               }
               this.rlo &= 0xfe;
               break;
            case 7:
               // pop the stack and OR the popped result into the new top
               this.opcode = this.rlo & 1;
               this.rlo >>= 1;
               if ((this.rlo & 1) != 0 || this.opcode == 0) {
                  continue;
               }
               this.rlo |= 1;
               break;
            // Group 8 copies the result to the bit and group 9 writes its inverse. Groups 10 and
            // 11 only set or only clear on a true result, and otherwise leave the bit alone.
            case 8:
               if ((this.rlo & 1) != 0) {
                  this.setBit();
               } else {
                  this.clearBit();
               }
               break;
            case 9:
               if ((this.rlo & 1) != 0) {
                  this.clearBit();
               } else {
                  this.setBit();
               }
               break;
            case 10:
               if ((this.rlo & 1) != 0) {
                  this.setBit();
               }
               break;
            case 11:
               if ((this.rlo & 1) != 0) {
                  this.clearBit();
               }
               break;
            // Rising one-shot: the output is true for exactly one scan after the result turns
            // true. A true result with the edge bit clear sets both the output and the edge bit.
            // On the next scan the set edge bit clears the output. The edge bit is cleared only
            // once the result is false, which arms it again.
            case 12:
               if ((this.edgeBits[this.edgeIndex / 8] & this.bitMasks.setMask[this.edgeIndex % 8]) == 0) {
                  if ((this.rlo & 1) != 0) {
                     this.setBit();
                     this.edgeBits[this.edgeIndex / 8] |= this.bitMasks.setMask[this.edgeIndex % 8];
                  }
               } else {
                  this.clearBit();
                  if ((this.rlo & 1) == 0) {
                     this.edgeBits[this.edgeIndex / 8] &= this.bitMasks.clearMask[this.edgeIndex % 8];
                  }
               }
               this.edgeIndex++;
               break;
            // Falling one-shot: the output is true for one scan after the result turns false. On
            // the first scan a false result only sets the edge bit, so there is no pulse at
            // start-up. A true result clears the edge bit; the next false scan sets the output and
            // the edge bit, and the scan after that clears the output.
            case 14:
               if ((this.edgeBits[this.edgeIndex / 8] & this.bitMasks.setMask[this.edgeIndex % 8]) == 0) {
                  if ((this.rlo & 1) == 0) {
                     if (!this.firstScan) {
                        this.setBit();
                     }
                     this.edgeBits[this.edgeIndex / 8] |= this.bitMasks.setMask[this.edgeIndex % 8];
                  }
               } else {
                  this.clearBit();
                  if ((this.rlo & 1) != 0) {
                     this.edgeBits[this.edgeIndex / 8] &= this.bitMasks.clearMask[this.edgeIndex % 8];
                  }
               }
               this.edgeIndex++;
               break;
            case 16:
               // A value of -1 marks an idle entry. A true result loads the preset only when the
               // entry is idle, so a running entry is not restarted. setExpiredTimerBits sets the
               // entry's timerBits bit once its value reads 0.
               this.opcode = this.operand;
               if ((this.rlo & 1) != 0) {
                  if (this.getTimerValue(this.opcode) < 0) {
                     short preset = this.deviceMemory.timerPresets[this.opcode];
                     this.setTimerValue(this.opcode, preset);
                  }
               } else if (this.getTimerValue(this.opcode) >= 0) {
                  this.setTimerValue(this.opcode, -1);
                  this.clearTimerBit(this.opcode / 8, this.opcode % 8);
               }
               break;
            case 17:
               // The helpers below address counterA, counterB, counterBits and scratch32 through operand
               // and bitPos, so the index is split into byte and bit before any of them is called.
               // opcode keeps the whole index; index 19 gives byte 2, bit 3.
               this.opcode = this.operand;
               this.operand = this.opcode / 8;
               this.bitPos = this.opcode % 8;
               // Counts down once per false-to-true change of the result, with the counterA bit
               // recording that this change was already counted. An idle, negative counter first
               // loads its preset, so with preset 3 successive changes give 2, 1 and 0, and
               // reaching 0 sets the counterBits bit. At 0 it stops until group 21 or 27 changes
               // the value.
               if ((this.rlo & 1) != 0) {
                  if (!this.isPending()) {
                     this.setPendingBit();
                     if (this.getCounterValue(this.opcode) != 0) {
                        if (this.getCounterValue(this.opcode) < 0) {
                           short preset = this.getCounterPreset(this.opcode);
                           this.setCounterValue(this.opcode, preset);
                        }

                        this.setCounterValue(this.opcode, this.getCounterValue(this.opcode) - 1);
                        if (this.getCounterValue(this.opcode) == 0) {
                           this.setCounterBit();
                        }
                     }
                  }
               } else {
                  // A false result clears the pending bit, so the next true result counts.
                  this.clearPendingBit();
               }
               break;
            case 18:
               this.opcode = this.operand;
               this.operand = this.opcode / 8;
               this.bitPos = this.opcode % 8;
               // Counts down and reloads. From idle the first change gives preset - 1, and
               // reaching 0 by decrement leaves the bit clear. The change after 0 reloads the
               // preset and sets the bit. With preset 2 the values run 1, 0, then 2 with the bit
               // set, 1 with it clear, 0, and 2 with it set again.
               if ((this.rlo & 1) != 0) {
                  if (!this.isPending()) {
                     this.setPendingBit();
                     short preset = this.getCounterPreset(this.opcode);
                     if (this.getCounterValue(this.opcode) < 0) {
                        this.setCounterValue(this.opcode, preset - 1);
                     } else if (this.getCounterValue(this.opcode) == 0) {
                        this.setCounterValue(this.opcode, preset);
                        if ((this.rlo & 1) != 0) {
                           this.setCounterBit();
                        }
                     } else {
                        this.setCounterValue(this.opcode, this.getCounterValue(this.opcode) - 1);
                        this.clearCounterBit();
                     }
                  }
               } else {
                  this.clearPendingBit();
               }
               break;
            case 19:
               this.opcode = this.operand;
               this.operand = this.opcode / 8;
               this.bitPos = this.opcode % 8;
               // Counts up once per false-to-true change, using counterB as its own edge memory.
               // An idle counter starts from 0. A value at or above the preset wraps to 0 and sets
               // the bit; otherwise it increments and clears the bit. With preset 2 the values run
               // 1, 2, then 0 with the bit set, then 1 with it clear.
               if ((this.rlo & 1) != 0) {
                  if ((this.deviceMemory.counterB[this.operand] & this.bitMasks.setMask[this.bitPos]) == 0) {
                     this.deviceMemory.counterB[this.operand] |= this.bitMasks.setMask[this.bitPos];
                     if (this.getCounterValue(this.opcode) < 0) {
                        this.setCounterValue(this.opcode, 0);
                     }

                     short preset = this.getCounterPreset(this.opcode);
                     if (this.getCounterValue(this.opcode) >= preset) {
                        this.setCounterValue(this.opcode, 0);
                        this.setCounterBit();
                     } else {
                        this.setCounterValue(this.opcode, this.getCounterValue(this.opcode) + 1);
                        this.clearCounterBit();
                     }
                  }
               } else {
                  this.clearUpCounterEdgeBit();
               }
               break;
            // Group 21 puts the counter back to idle (-1) and clears its bit while the result is
            // true.
            case 21:
               this.opcode = this.operand;
               this.operand = this.opcode / 8;
               this.bitPos = this.opcode % 8;
               if ((this.rlo & 1) != 0) {
                  this.setCounterValue(this.opcode, -1);
                  this.clearCounterBit();
               }
               break;
            // Group 22 governs the instructions that follow: a false result switches run to the
            // reduced path at the top of the loop.
            case 22:
               if ((this.rlo & 1) != 0) {
                  this.enabled = true;
               } else {
                  this.enabled = false;
               }
               break;
            case 23:
               this.enabled = true;
               break;
            // Group 24 calls the function given by operand on every scan while the result is true.
            case 24:
               if ((this.rlo & 1) != 0) {
                  this.model.execute(this.operand);
                  if (this.stopped) {
                     return;
                  }
               }
               break;
            // Group 25 calls the function only on the scan where the result turns true, keeping
            // its edge in scratch32. It passes the full index held in opcode.
            case 25:
               this.opcode = this.operand;
               this.operand = this.opcode / 8;
               this.bitPos = this.opcode % 8;
               if ((this.rlo & 1) != 0) {
                  if ((this.deviceMemory.scratch32[this.operand] & this.bitMasks.setMask[this.bitPos]) == 0) {
                     this.deviceMemory.scratch32[this.operand] |= this.bitMasks.setMask[this.bitPos];
                     this.model.execute(this.opcode);
                  }

                  if (this.stopped) {
                     return;
                  }
               } else {
                  this.clearFunctionEdgeBit();
               }
               break;
            case 26:
               if ((this.rlo & 1) != 0) {
                  TL50.plcState.reset(1);
                  this.deviceMemory.statusFlags[0] = 1;
                  this.deviceMemory.statusFlags[1] = 0;
               }
               break;
            // Group 27 packs a value and a counter index into one word: value = operand / 8 and
            // counter = operand % 8, so operand 43 loads counter 3 with 5. Loading 0 also sets
            // that counter's bit, which lies in counterBits byte 0 because the index is below 8.
            case 27:
               this.opcode = this.operand;
               this.operand = this.opcode / 8;
               this.bitPos = this.opcode % 8;
               if ((this.rlo & 1) != 0) {
                  this.setCounterValue(this.bitPos, this.operand);
                  if (this.operand == 0) {
                     this.setCounterBit();
                  }
               }
               break;
            case 28:
               // This pushes a contact that is true only on the scan where the contact first reads
               // true. It uses an edge bit and advances edgeIndex like the one-shot coils.
               this.rlo <<= 1;
               if (this.operand < 224) {
                  if (this.readBit()) {
                     if ((this.edgeBits[this.edgeIndex / 8] & this.bitMasks.setMask[this.edgeIndex % 8]) == 0) {
                        this.edgeBits[this.edgeIndex / 8] |= this.bitMasks.setMask[this.edgeIndex % 8];
                        this.rlo |= 1;
                     } else {
                        this.rlo &= 0xfe;
                     }
                  } else {
                     this.edgeBits[this.edgeIndex / 8] &= this.bitMasks.clearMask[this.edgeIndex % 8];
                     this.rlo &= 0xfe;
                  }
               } else {
                  if (this.getCounterValue(this.bitPos) == (this.operand & 31)) {
                     if ((this.edgeBits[this.edgeIndex / 8] & this.bitMasks.setMask[this.edgeIndex % 8]) == 0) {
                        this.edgeBits[this.edgeIndex / 8] |= this.bitMasks.setMask[this.edgeIndex % 8];
                        this.rlo |= 1;
                     } else {
                        this.rlo &= 0xfe;
                     }
                  } else {
                     this.edgeBits[this.edgeIndex / 8] &= this.bitMasks.clearMask[this.edgeIndex % 8];
                     this.rlo &= 0xfe;
                  }
               }
               this.edgeIndex++;
               break;
            // Jumps to the 2048-word block numbered by operand, in either path. Operand 3
            // continues at word 6144.
            case 29:
               this.pc = this.operand << 11;
               break;
            // Ends the scan: timers that reached 0 get their bits, pc returns to 0 and firstScan
            // is cleared.
            case 31:
               this.setExpiredTimerBits();
               this.pc = 0;
               this.firstScan = false;
               return;
            default:
               // An unknown opcode ends the scan without setExpiredTimerBits and leaves pc just past the
               // bad pair.
               this.model.reportError(19);
               return;
         }
      }
   }


   private void setExpiredTimerBits() {
      // This sets the timerBits bit of every entry whose word is exactly 0. No bits are cleared here.
      for(int address = 0; address < this.deviceMemory.timerBits.length << 3; ++address) {
         if(this.getTimerValue(address) == 0) {
            int byteOffset = address / 8;
            int bit = address % 8;
            this.deviceMemory.timerBits[byteOffset] = (byte)(this.deviceMemory.timerBits[byteOffset] | this.bitMasks.setMask[bit]);
         }
      }

   }

   private int fetchWord() {
      // There is no bounds check, so the program must reach group 31 before the end of
      // code.
      return this.code[this.pc++];
   }

   /**
    * Banks 4 and 5 (operand 128 to 191) go through setFlag with index 8 × (operand − 128) +
    * bitPos, so operand 130 with bit 1 gives 17. Other banks set the bit in banks[bank] directly.
    */
   private void setBit() {
      int bank;
      if((bank = this.operand / 32) != 4 && bank != 5) {
         this.deviceMemory.banks[bank][this.operand % 32] = (byte)(this.deviceMemory.banks[bank][this.operand % 32] | this.bitMasks.setMask[this.bitPos]);
      } else {
         this.deviceMemory.setFlag((this.operand - 128 << 3) + this.bitPos);
      }

   }

   /**
    * Uses the same bank split as setBit, with clearFlag for banks 4 and 5.
    */
   private void clearBit() {
      int bank;
      if((bank = this.operand / 32) != 4 && bank != 5) {
         this.deviceMemory.banks[bank][this.operand % 32] = (byte)(this.deviceMemory.banks[bank][this.operand % 32] & this.bitMasks.clearMask[this.bitPos]);
      } else {
         this.deviceMemory.clearFlag((this.operand - 128 << 3) + this.bitPos);
      }

   }

   /**
    * Bank 5 is read from banks[4] at offset + 32, so operand 165 reads banks[4][37]. Every other
    * bank is read at its own offset.
    */
   private boolean readBit() {
      int bank = this.operand / 32;
      int offset = this.operand % 32;
      if(bank == 5) {
         if((this.deviceMemory.banks[4][offset + 32] & this.bitMasks.setMask[this.bitPos]) != 0) {
            return true;
         }
      } else if((this.deviceMemory.banks[bank][offset] & this.bitMasks.setMask[this.bitPos]) != 0) {
         return true;
      }

      return false;
   }

   private void setTimerValue(int index, int value) {
      this.deviceMemory.timerValues[index] = (short)value;
   }

   private short getTimerValue(int index) {
      return this.deviceMemory.timerValues[index];
   }

   private void clearTimerBit(int byteOffset, int bit) {
      this.deviceMemory.timerBits[byteOffset] = (byte)(this.deviceMemory.timerBits[byteOffset] & this.bitMasks.clearMask[bit]);
   }

   private void setCounterValue(int index, int value) {
      this.deviceMemory.counterValues[index] = (short)value;
   }

   private short getCounterValue(int index) {
      return this.deviceMemory.counterValues[index];
   }

   private short getCounterPreset(int index) {
      return this.deviceMemory.counterPresets[index];
   }

   /**
    * This helper and the ones below address their array with the byte in operand and the bit in
    * bitPos, so callers must split the index first.
    */
   private void clearCounterBit() {
      this.deviceMemory.counterBits[this.operand] = (byte)(this.deviceMemory.counterBits[this.operand] & this.bitMasks.clearMask[this.bitPos]);
   }

   private void setCounterBit() {
      this.deviceMemory.counterBits[this.operand] = (byte)(this.deviceMemory.counterBits[this.operand] | this.bitMasks.setMask[this.bitPos]);
   }

   /**
    * counterA records that groups 17 and 18 have already counted the current true result.
    */
   private void clearPendingBit() {
      this.deviceMemory.counterA[this.operand] = (byte)(this.deviceMemory.counterA[this.operand] & this.bitMasks.clearMask[this.bitPos]);
   }

   private void setPendingBit() {
      this.deviceMemory.counterA[this.operand] = (byte)(this.deviceMemory.counterA[this.operand] | this.bitMasks.setMask[this.bitPos]);
   }

   private boolean isPending() {
      return (this.deviceMemory.counterA[this.operand] & this.bitMasks.setMask[this.bitPos]) != 0;
   }

   /**
    * counterB is group 19's edge memory.
    */
   private void clearUpCounterEdgeBit() {
      this.deviceMemory.counterB[this.operand] = (byte)(this.deviceMemory.counterB[this.operand] & this.bitMasks.clearMask[this.bitPos]);
   }

   /**
    * scratch32 is group 25's edge memory.
    */
   private void clearFunctionEdgeBit() {
      this.deviceMemory.scratch32[this.operand] = (byte)(this.deviceMemory.scratch32[this.operand] & this.bitMasks.clearMask[this.bitPos]);
   }

}
