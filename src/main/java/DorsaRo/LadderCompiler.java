/*
 * Compiles the ladder editor's text rungs into code, a buffer of opcode/operand word pairs, then
 * passes it through CodeEmitter.compileAll and an optional transfer dialog. compile loads each
 * rung and pre-walks its condition with parseOutputs, which can blank parentheses in the editor's
 * buffer. It then compiles the condition after the first '=' through parseOr, parseTerm, parseEdge
 * and parseContact, and after that the '|'-separated outputs before the '='. lookupOperand
 * resolves names, addressOf turns indexes into byte addresses, and the bit number goes into the
 * opcode's low three bits. Coil use is recorded in the shared I/O table flags so duplicates prompt
 * the user, and a renamed sequencer restarts the pass.
 */
package DorsaRo;

import java.awt.Toolkit;

public final class LadderCompiler
   {
   /**
    * Passed as the second line of most error dialogs and as several labels in reportDuplicateCoil;
    * nothing in this class assigns it after initialization.
    */
   private String currentToken = "";
   private char currentChar;
   /**
    * Holds the last name read by readName. Its 30 slots match readName's cap, so longer names are
    * truncated and only the first tokenLength characters are valid.
    */
   private char[] tokenChars = new char[30];
   private int tokenLength;
   /**
    * Counts open parentheses while parsing: parseContact and parseOutputFactor raise it on '(' and
    * lower it after the matching ')'.
    */
   private int parenDepth;
   /**
    * Index of the rung being compiled. Error dialogs and duplicate-coil titles use it (shown as
    * rungIndex + 1), and after the scan it is passed to TransferDialog as the rung count.
    */
   private int rungIndex = 0;
   private int interlockOpen = 0;
   /**
    * Incremented for each one-shot contact (^) and each %G or %H output; cleared at the start of
    * compile.
    */
   int oneShotCount = 0; 
   /**
    * 64000 words. Each instruction is an opcode word followed by an operand word, and the
    * page-jump padding in emitWord ends on a 2048 boundary, so opcodes sit at even indices, which
    * checksum relies on.
    */
   short code[];
   int codeLength;
   /**
    * Copied from emitter.codeLen after compileAll; checksum covers codeLength + functionCodeLength
    * words of code.
    */
   private int functionCodeLength;
   /**
    * Scratch for the instruction being built: opBase is usually the bit number (index % 8) plus an
    * opcode base, and operand is usually the byte address from addressOf.
    */
   private short opBase;
   private short operand;
   private short pendingWord = 0;
   private TL50 app;
   /**
    * The constructor's 4000-char array is replaced per rung by the editor's line buffer, so the
    * parser reads, and in parseOutputFactor writes, the editor's own buffer.
    */
   private char source[];
   private int sourcePos = 0;
   /**
    * Supplies masks[], which turns a bit number 0..7 into a single-bit mask for functionCoils and
    * functionFlags.
    */
   private BitOps bits = new BitOps();
   /**
    * True only when compile is called with action 2; then addressOf checks indexes against
    * plcState.limits and the counter and timer coil paths report elements beyond them.
    */
   private boolean dryRun = false;
   private char lineChars[];
   /**
    * 32 entries, one bit per function number via operand / 8 and operand % 8, recording which
    * functions already have a %K or %L coil in this pass.
    */
   private short functionCoils[];
   CodeEmitter emitter;
   /**
    * Matched case-insensitively by lookupOperand as type 'P'. The array position is the index, so
    * "Clk:0.1s" at position 4 gets address 4 / 8 + 192 = 192 and opcode bit 4.
    */
   String specialRegisters[] = { "Norm.ON", "1st.Scan", "Clk:.01s", "Clk:.02s", "Clk:0.1s", "Clk:0.2s", "Clk:1.0s", "Clk:1min", "Clk:.05s",
         "Clk:0.5s", "RTC.Err" };
   /**
    * Result of the last duplicate-coil dialog; each coil path goes on compiling a duplicate only
    * while it is true.
    */
   private boolean confirmed = false;
   /**
    * 256 bits marking every function used by a %K or %L coil; cleared per compile call and set
    * through flagFunction.
    */
   byte[] functionFlags = new byte[32];

   /**
    * Allocates the code buffer and a placeholder source array, and creates the CodeEmitter that
    * compile later calls through compileAll.
    */
   public LadderCompiler(TL50 owner)
      {
      app = owner;
      code = new short[32000 * 2];
      source = new char[4000];
      emitter = new CodeEmitter(owner);
      }

   /**
    * Presets are narrowed to short; compile writes -1 for a timer or counter whose table number is
    * not positive.
    */
   private void setTimerPreset(int index, int value)
      {
      TL50.plcState.timerPresets[index] = (short) value;
      }

   private void setCounterPreset(int index, int value)
      {
      TL50.plcState.counterPresets[index] = (short) value;
      }

   /**
    * Sums the low byte of every even-indexed word, which are the opcode positions, over the
    * compiled length, letting the short wrap on overflow. For words {136, 3, 64, 33} it adds 136 +
    * 64 = 200 and skips the operands. The result is shown as four hex digits in the transfer
    * dialog.
    */
   private short checksum()
      {
      short sum = 0;
      for (int i = 0; i < codeLength + functionCodeLength; i++, i++)
         sum += code[i] & 0xff;
      return sum;
      }

   /**
    * Compiles every rung and returns 1 on success, or 0 on an error or a declined transfer;
    * compile errors also clear codeLength. action 0 only compiles. action 1 also shows the
    * transfer dialog with offerTransfer false. action 2 offers transfer, enables the PLC limit
    * checks and checks the total size against limits[5]. An outer loop restarts the whole pass
    * whenever a rung returns 255.
    */
   final int compile(int action)
      {
      // These are reset once per call, before the restartable pass loop, so a restarted pass keeps
      // their values.
      oneShotCount = 0;
      functionCoils = new short[32];
      for (int i = 0; i < 32; i++)
         {
         functionFlags[i] = 0;
         emitter.pending[i] = 0;
         }
      confirmed = false;
      interlockOpen = 0;
      // The dry run keeps the PLC's firmwareRevision, which isOneShotSupported reads. Otherwise 1000 is
      // set so one-shots are always allowed.
      if (action != 2)
         {
         TL50.plcState.firmwareRevision = 1000;
         }
      for (;;)
         {
         // Each pass starts the code buffer and all coil-usage flags afresh, so a restart after a
         // sequencer rename does not see the first pass's coils as duplicates.
         codeLength = 0;
         CharClassifier table = TL50.ioTable;
         for (int i = 0; i < 5; i++)
            for (int j = 0; j < table.pages[i].count; j++)
               table.pages[i].flags[j] = 0;
         for (int i = 0; i < functionCoils.length; i++)
            functionCoils[i] = 0;
         // Presets are reloaded from the table each pass; the counter and timer coil paths write
         // them again as they are compiled.
         for (int i = 0; i < TL50.ioTable.timersPage.numbers.length; i++)
            if (TL50.ioTable.timersPage.numbers[i] > 0)
               setTimerPreset(i, TL50.ioTable.timersPage.numbers[i] );
            else
               setTimerPreset(i, -1);
         for (int i = 0; i < TL50.ioTable.countersPage.numbers.length; i++)
            if (TL50.ioTable.countersPage.numbers[i] > 0)
               setCounterPreset(i, TL50.ioTable.countersPage.numbers[i]);
            else
               setCounterPreset(i, -1);
         dryRun = action == 2;
         rungIndex = 0;
         for (;;)
            {
            // The last editor line (lineCount - 1) is never compiled; when the index reaches it,
            // the rung loop ends and the program is finalized.
            if (rungIndex < TL50.ladderEditor.lineCount - 1)
               {
               TL50.ladderEditor.loadLineToBuffer(rungIndex);
               source = lineChars = TL50.ladderEditor.lineBuf;
               advance(0);
               // Empty lines and lines starting with '$' emit nothing.
               if (lineChars[0] == 0 || lineChars[0] == '$')
                  {
                  rungIndex++;
                  continue;
                  }
               advance(0);
               // The text after the first '=' is walked once with parseOutputs, which may
               // overwrite some brackets with spaces before the real parse. See parseOutputFactor.
               while (currentChar != '=' && currentChar != 0)
                  advance(1);
               if (accept('='))
                  parseOutputs();
               // Rewind so the real parse sees the buffer as the pre-walk left it.
               advance(0);
               LadderCompiler self = this;
               IntHolder holder = new IntHolder();
               int result;
               parse:
               {
               // A rung is rejected as incomplete unless the editor's peekNext(0) reports '=' or
               // '|'.
               if (TL50.ladderEditor.peekNext(0) != '=' && TL50.ladderEditor.peekNext(0) != '|')
                  {
                  self.showError(Resources.incompleteCircuitMessage, self.currentToken);
                  result = 0;
                  }
               else
                  {
                  // The condition after the first '=' is compiled first, so its contact
                  // instructions come before the rung's output instructions in code.
                  while (self.currentChar != '=')
                     self.advance(1);
                  self.accept('=');
                  if (self.parseOr() == 0)
                     result = 0;
                  else
                     {
                     // Rewind to column 0: the outputs are the text before the first '=',
                     // separated by '|', each compiled by one round of the loop below.
                     self.advance(0);
                     do
                        {
                        // '%' introduces a special output instruction identified by the next character
                        if (self.currentChar == '%')
                           {
                           self.advance(1);
                           // The kind letter is read raw, straight after the '%', without skipping
                           // blanks.
                           char outputKind = self.source[self.sourcePos];
                           self.advance(1);
                           if (!self.readName())
                              {
                              self.reportSyntax();
                              result = 0;
                              break parse;
                              }
                           String name = String.valueOf(self.tokenChars, 0, self.tokenLength);
                           int idx = self.lookupOperand(name, holder);
                           char operandType = (char) holder.value;
                           if (idx == -1 && outputKind != 'E' && outputKind != 'F' && outputKind != 'I')
                              {
                              self.reportUnknownName(name);
                              result = 0;
                              break parse;
                              }
                           // Default bit number; the kinds that call claimUsage add their opcode
                           // base to it.
                           self.opBase = (short) (idx % 8);
                           switch (outputKind)
                              {
                              // Counter coil on flag bit 1, the same bit a plain counter coil
                              // uses, so the two on one counter count as a duplicate.
                              case '0':
                                 if (operandType != 'C')
                                    {
                                    self.reportNotCounter(name);
                                    result = 0;
                                    break parse;
                                    }
                                 if ((TL50.ioTable.countersPage.flags[idx] & 1) != 0)
                                    {
                                    self.reportDuplicateCoil(4, TL50.ioTable.countersPage.labels[idx]);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 TL50.ioTable.countersPage.flags[idx] |= 1;
                                 self.opBase = 144;
                                 // limits[4] is the counter count of the PLC model; a higher index
                                 // fails only when action is 2.
                                 if (self.dryRun && idx >= TL50.plcState.limits[4])
                                    {
                                    self.reportNotAvailable(idx, operandType, name);
                                    result = 0;
                                    break parse;
                                    }
                                 self.operand = (short) idx;
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.setCounterPreset(self.operand, TL50.ioTable.countersPage.numbers[idx]);
                                 break;
                              // Flag bit 2 tracks this kind apart from bit 1, so one such coil per
                              // counter may sit alongside a %0 or plain coil. Unlike %0 and %2, it
                              // does not reload the preset.
                              case '1':
                                 if (operandType != 'C')
                                    {
                                    self.reportNotCounter(name);
                                    result = 0;
                                    break parse;
                                    }
                                 if ((TL50.ioTable.countersPage.flags[idx] & 2) != 0)
                                    {
                                    self.reportDuplicateCoil(5, TL50.ioTable.countersPage.labels[idx]);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 if (self.dryRun && idx >= TL50.plcState.limits[4])
                                    {
                                    self.reportNotAvailable(idx, operandType, name);
                                    result = 0;
                                    break parse;
                                    }
                                 TL50.ioTable.countersPage.flags[idx] |= 2;
                                 self.opBase = 168;
                                 self.operand = (short) idx;
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 break;
                              // Flag bit 4 is shared with %A, so a %2 and a %A at the same index
                              // count as a duplicate.
                              case '2':
                                 if (operandType != 'C')
                                    {
                                    self.reportNotCounter(name);
                                    result = 0;
                                    break parse;
                                    }
                                 if ((TL50.ioTable.countersPage.flags[idx] & 4) != 0)
                                    {
                                    self.reportDuplicateCoil(6, TL50.ioTable.countersPage.labels[idx]);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 if (self.dryRun && idx >= TL50.plcState.limits[4])
                                    {
                                    self.reportNotAvailable(idx, operandType, name);
                                    result = 0;
                                    break parse;
                                    }
                                 TL50.ioTable.countersPage.flags[idx] |= 4;
                                 self.opBase = 152;
                                 self.operand = (short) idx;
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.setCounterPreset(self.operand, TL50.ioTable.countersPage.numbers[idx]);
                                 break;
                              // For a sequencer name, idx is step * 8 + sequencer number, so idx %
                              // 8 picks the counter-table row holding its label. Example: Seq3:2
                              // gives idx 18 and seq 2, and the label becomes "Seq3".
                              case 'A':
                                 if (operandType == 'S')
                                    {
                                    int seq = idx % 8;
                                    String oldName = TL50.ioTable.countersPage.labels[seq];
                                    // A label counts as custom when it is non-empty and not
                                    // already the default "SeqN"; only then is the user told and
                                    // the pass restarted.
                                    boolean customName = oldName.length() > 0 && !oldName.equals("Seq" + (seq + 1));
                                    TL50.ioTable.countersPage.labels[seq] = new StringBuffer().append("Seq").append(String.valueOf(seq + 1))
                                          .toString();
                                    // Recomputed from the uppercased new label, narrowed to short,
                                    // so the stored hash matches the label just written.
                                    TL50.ioTable.countersPage.nameHashes[seq] = (short) TL50.ioTable.countersPage.labels[seq].toUpperCase().hashCode();
                                    TL50.ioTable.repaint();
                                    if (customName)
                                       {
                                       String msg = new StringBuffer().append(oldName).append(" renamed as ")
                                             .append(TL50.ioTable.countersPage.labels[seq]).toString();
                                       MessageDialog2 dlg = new MessageDialog2(self.app, Resources.warningTitle, msg,
                                             ". Re-compiling..");
                                       dlg.setModal(true);
                                       dlg.setVisible(true);
                                       // 255 requests a fresh compilation pass
                                       result = 255;
                                       break parse;
                                       }
                                    }
                                 else if (operandType != 'C')
                                    {
                                    self.reportNotSequencer(name);
                                    result = 0;
                                    break parse;
                                    }
                                 if ((TL50.ioTable.countersPage.flags[idx] & 4) != 0)
                                    {
                                    self.reportDuplicateCoil(0, name);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 TL50.ioTable.countersPage.flags[idx] |= 4;
                                 self.opBase = 152;
                                 self.operand = (short) (idx % 8);
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.setCounterPreset(self.operand, TL50.ioTable.countersPage.numbers[idx]);
                                 break;
                              // Uses flags[idx % 8] bit 2, the row of the sequencer number rather
                              // than of the step.
                              case 'B':
                                 if (operandType != 'S' && operandType != 'C')
                                    {
                                    self.reportNotSequencer(name);
                                    result = 0;
                                    break parse;
                                    }
                                 if ((TL50.ioTable.countersPage.flags[idx % 8] & 2) != 0)
                                    {
                                    self.reportDuplicateCoil(7, name);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 TL50.ioTable.countersPage.flags[idx % 8] |= 2;
                                 self.opBase = 168;
                                 self.operand = (short) (idx % 8);
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 break;
                              // claimUsage kind 1 shares flag bit 1 with plain coils, so a %C on
                              // an output already energized by a plain coil is a duplicate.
                              // Example: output 13 gives opcode 5 + 80 = 85 and operand 13 / 8 +
                              // 32 = 33.
                              case 'C':
                                 if (!self.claimUsage(idx, operandType, 1))
                                    {
                                    result = 0;
                                    break parse;
                                    }
                                 self.opBase += 80;
                                 self.operand = (short) self.addressOf(idx, operandType);
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 break;
                              // Kind 2 uses flag bit 2, which is tracked apart from plain and %C
                              // coils.
                              case 'D':
                                 if (!self.claimUsage(idx, operandType, 2))
                                    {
                                    result = 0;
                                    break parse;
                                    }
                                 self.opBase += 88;
                                 self.operand = (short) self.addressOf(idx, operandType);
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 break;
                              case 'E':
                                 // A name must still follow, but it may be unknown and is not
                                 // encoded; the operand word is fixed at 0.
                                 self.opBase = 176;
                                 self.emitWord(self.opBase);
                                 self.appendWord((short) 0);
                                 // E sets interlockOpen and F clears it. If interlockOpen is still set
                                 // after the last rung, a warning dialog is shown.
                                 self.interlockOpen = 1;
                                 break;
                              case 'F':
                                 self.opBase = 184;
                                 self.emitWord(self.opBase);
                                 self.appendWord((short) 0);
                                 self.interlockOpen = 0;
                                 break;
                              // Like %C with a different opcode base; each %G and %H also counts
                              // toward oneShotCount.
                              case 'G':
                                 if (!self.claimUsage(idx, operandType, 1))
                                    {
                                    result = 0;
                                    break parse;
                                    }
                                 self.opBase += 96;
                                 self.operand = (short) self.addressOf(idx, operandType);
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.oneShotCount++;
                                 break;
                              case 'H':
                                 if (!self.claimUsage(idx, operandType, 1))
                                    {
                                    result = 0;
                                    break parse;
                                    }
                                 self.opBase += 112;
                                 self.operand = (short) self.addressOf(idx, operandType);
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.oneShotCount++;
                                 break;
                              case 'I':
                                 self.opBase = 208;
                                 self.emitWord(self.opBase);
                                 self.appendWord((short) 0);
                                 break;
                              // No duplicate check: flag bit 8 on the sequencer row is only
                              // recorded. The full idx (step * 8 + sequencer) is the operand, e.g.
                              // Seq2:3 gives 25.
                              case 'J':
                                 if (operandType != 'S' && operandType != 'C')
                                    {
                                    self.reportNotSequencer(name);
                                    result = 0;
                                    break parse;
                                    }
                                 TL50.ioTable.countersPage.flags[idx % 8] |= 8;
                                 self.opBase = 216;
                                 self.operand = (short) idx;
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 break;
                              // When app.runMode is 0 the name's type is not checked and operand 0
                              // is used, so every %K in that mode maps to function 0 and a second
                              // one counts as a duplicate.
                              case 'K':
                                 if (self.app.runMode == 0)
                                    {
                                    self.opBase = 192;
                                    self.operand = 0;
                                    }
                                 else
                                    {
                                    if (operandType != 'F')
                                       {
                                       self.reportNotFunction(name);
                                       result = 0;
                                       break parse;
                                       }
                                    self.opBase = 192;
                                    self.operand = (short) idx;
                                    }
                                 // functionCoils holds one bit per function operand, so operand/8
                                 // selects the byte and operand%8 selects the bit. A repeat counts
                                 // as a duplicate coil.
                                 if ((self.functionCoils[self.operand / 8] & self.bits.masks[self.operand % 8]) != 0)
                                    {
                                    self.reportDuplicateCoil(9, name);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 self.functionCoils[self.operand / 8] |= self.bits.masks[self.operand % 8];
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.flagFunction(self.operand);
                                 break;
                              // Shares functionCoils with %K, so a %K and a %L on the same
                              // function number are duplicates.
                              case 'L':
                                 if (operandType != 'F')
                                    {
                                    self.reportNotFunction(name);
                                    result = 0;
                                    break parse;
                                    }
                                 self.opBase = 200;
                                 self.operand = (short) idx;
                                 if ((self.functionCoils[self.operand / 8] & self.bits.masks[self.operand % 8]) != 0)
                                    {
                                    self.reportDuplicateCoil(9, name);
                                    if (!self.confirmed)
                                       {
                                       result = 0;
                                       break parse;
                                       }
                                    }
                                 self.functionCoils[self.operand / 8] |= self.bits.masks[self.operand % 8];
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.flagFunction(self.operand);
                                 break;
                              // An unrecognised kind letter compiles to nothing and the output is
                              // accepted.
                              default:
                                 break;
                              }
                           }
                        else
                           {
                           // A plain output: counters, timers, and relays or outputs each take
                           // their own opcode family below.
                           if (!self.readName())
                              {
                              self.reportSyntax();
                              result = 0;
                              break parse;
                              }
                           String name = String.valueOf(self.tokenChars, 0, self.tokenLength);
                           int idx = self.lookupOperand(name, holder);
                           if (idx == -1)
                              {
                              self.reportUnknownName(name);
                              result = 0;
                              break parse;
                              }
                           char operandType = (char) holder.value;
                           // Plain counter coil on flag bit 1, shared with %0.
                           if (operandType == 'C')
                              {
                              if ((TL50.ioTable.countersPage.flags[idx] & 1) != 0)
                                 {
                                 self.reportDuplicateCoil(4, TL50.ioTable.countersPage.labels[idx]);
                                 if (self.confirmed == false)
                                    {
                                    result = 0;
                                    break parse;
                                    }
                                 }
                              TL50.ioTable.countersPage.flags[idx] |= 1;
                              self.opBase = 136;
                              if (self.dryRun && idx >= TL50.plcState.limits[4])
                                 {
                                 self.reportNotAvailable(idx, operandType, name);
                                 result = 0;
                                 break parse;
                                 }
                              self.operand = (short) idx;
                              self.emitWord(self.opBase);
                              self.appendWord(self.operand);
                              self.setCounterPreset(self.operand, TL50.ioTable.countersPage.numbers[idx]);
                              }
                           else
                              {
                              // claimUsage kind 0 rejects inputs and the types it has no case for,
                              // and marks bit 1 for relays, outputs and timers.
                              if (!self.claimUsage(idx, operandType, 0))
                                 {
                                 result = 0;
                                 break parse;
                                 }
                              // The timer operand is the raw timer index, not a byte address, and
                              // the timer's preset is reloaded.
                              if (operandType == 'T')
                                 {
                                 if (self.dryRun && idx >= TL50.plcState.limits[3])
                                    {
                                    self.reportNotAvailable(idx, operandType, name);
                                    result = 0;
                                    break parse;
                                    }
                                 TL50.ioTable.timersPage.flags[idx] |= 1;
                                 self.opBase = 128;
                                 self.operand = (short) idx;
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 self.setTimerPreset(self.operand, TL50.ioTable.timersPage.numbers[idx]);
                                 }
                              else
                                 {
                                 // Relays and outputs: the opcode is 64 plus the bit number and
                                 // the operand is the byte address. Example: relay 10 gives opcode
                                 // 2 + 64 = 66 and operand 10 / 8 + 128 = 129.
                                 self.operand = (short) self.addressOf(idx, operandType);
                                 self.opBase = (short) (idx % 8);
                                 self.opBase += 64;
                                 self.emitWord(self.opBase);
                                 self.appendWord(self.operand);
                                 }
                              }
                           }
                        }
                     while (self.accept('|'));
                     result = 1;
                     }
                  }
               }
               // 0 aborts the whole compile with an empty program and 1 moves to the next rung.
               // 255 falls through with rungIndex short of the end, which triggers the restart
               // below.
               if (result == 0)
                  {
                  codeLength = 0;
                  return 0;
                  }
               if (result != 255)
                  {
                  rungIndex++;
                  continue;
                  }
               }
            // leaving the scan early means a sequencer was renamed: start over
            if (rungIndex != TL50.ladderEditor.lineCount - 1 && TL50.ladderEditor.lineCount != 0)
               break;
            // Two 248 words follow the last rung, then the emitter compiles its part; if
            // compileAll fails, the program is emptied too.
            emitWord((short) 248);
            emitWord((short) 248);
            if (!emitter.compileAll())
               {
               codeLength = 0;
               return 0;
               }
            if (interlockOpen != 0)
               {
               MessageDialog2 dialog = new MessageDialog2(app, Resources.warningTitle, Resources.fileModifiedMessage,
                     Resources.mayNotRunMessage);
               dialog.setModal(true);
               dialog.setVisible(true);
               }
            // action 0 returns here, before functionCodeLength is refreshed and before any dialog.
            if (action == 0)
               return 1;
            functionCodeLength = emitter.codeLen;
            boolean offerTransfer = action != 1;
            // The dialog receives the rung count, both code lengths in words and the checksum as
            // four hex digits; its transferring field tells whether the user went ahead.
            TransferDialog xfer = new TransferDialog(app, rungIndex, codeLength, functionCodeLength, PlcConnection.toHex4(checksum()), offerTransfer);
            xfer.setVisible(true);
            if (!xfer.transferring)
               return 0;
            // limits[5] counts steps of two words each, hence the shift. Example: limits[5] = 1000
            // allows 2000 words, so 2100 words fails and reports 1050 steps.
            if (action == 2 && codeLength + functionCodeLength > TL50.plcState.limits[5] << 1)
               {
               // showError selects the failing rung, so the user's previous selection is saved
               // here and restored afterwards.
               int selectedLine = TL50.ladderEditor.selected;
               String detail = new StringBuffer().append(Resources.totalProgramStepsMessage).append((codeLength + functionCodeLength) / 2).toString();
               showError(detail, new StringBuffer().append(Resources.exceededPlcLimitMessage).append(" (")
                     .append(TL50.plcState.limits[5]).append(")").toString());
               TL50.ladderEditor.selectLine(selectedLine);
               return 0;
               }
            return 1;
            }
         }
      }

   /**
    * Marks a coil target as used in its I/O table page and returns false if the coil is not
    * allowed or the user aborts a duplicate. Kind 0 is a plain coil and kind 1 a %C, %G or %H
    * coil, both on flag bit 1; kind 2 is %D on bit 2. 'L' and 'R' share the relay page. For kinds
    * 0 and 1 an input gets the cannot-energize message, and types with no case get the
    * invalid-coil message.
    */
   private boolean claimUsage(int index, char type, int kind)
      {
      if (kind == 0)
         {
         switch (type)
            {
            case 'C':
               if ((TL50.ioTable.countersPage.flags[index] & 1) != 0)
                  {
                  reportDuplicateCoil(4, TL50.ioTable.countersPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.countersPage.flags[index] |= 1;
               break;
            case 'L':
            case 'R':
               if ((TL50.ioTable.relaysPage.flags[index] & 1) != 0)
                  {
                  reportDuplicateCoil(2, TL50.ioTable.relaysPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.relaysPage.flags[index] |= 1;
               return true;
            case 'O':
               if ((TL50.ioTable.outputsPage.flags[index] & 1) != 0)
                  {
                  reportDuplicateCoil(1, TL50.ioTable.outputsPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.outputsPage.flags[index] |= 1;
               return true;
            case 'T':
               if ((TL50.ioTable.timersPage.flags[index] & 1) != 0)
                  {
                  reportDuplicateCoil(3, TL50.ioTable.timersPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.timersPage.flags[index] |= 1;
               return true;
            case 'I':
               reportBadInput(TL50.ioTable.inputsPage.labels[index]);
               return false;
            default:
               break;
            }
         reportInvalidCoil();
         return false;
         }
      else if (kind == 1)
         switch (type)
            {
            case 'L':
            case 'R':
               if ((TL50.ioTable.relaysPage.flags[index] & 1) != 0)
                  {
                  reportDuplicateCoil(2, TL50.ioTable.relaysPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.relaysPage.flags[index] |= 1;
               break;
            case 'O':
               if ((TL50.ioTable.outputsPage.flags[index] & 1) != 0)
                  {
                  reportDuplicateCoil(1, TL50.ioTable.outputsPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.outputsPage.flags[index] |= 1;
               break;
            case 'I':
               reportBadInput(TL50.ioTable.inputsPage.labels[index]);
               return false;
            default:
               reportInvalidCoil();
               return false;
            }
      else
         {
         switch (type)
            {
            case 'L':
            case 'R':
               if ((TL50.ioTable.relaysPage.flags[index] & 2) != 0)
                  {
                  reportDuplicateCoil(2, TL50.ioTable.relaysPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.relaysPage.flags[index] |= 2;
               break;
            case 'O':
               if ((TL50.ioTable.outputsPage.flags[index] & 2) != 0)
                  {
                  reportDuplicateCoil(1, TL50.ioTable.outputsPage.labels[index]);
                  if (!confirmed)
                     return false;
                  }
               TL50.ioTable.outputsPage.flags[index] |= 2;
               break;
            default:
               reportInvalidCoil();
               return false;
            }
         }
      return true;
      }

   /**
    * Names the coil from tokenChars, the last name readName stored.
    */
   private void reportInvalidCoil()
      {
      reportLineError(
            new StringBuffer().append("Coil \"").append(String.valueOf(tokenChars, 0, tokenLength)).append(Resources.notValidHereMessage)
                  .toString());
      }

   private void reportNotCounter(String name)
      {
      reportLineError(new StringBuffer().append(name).append(Resources.notCounterMessage).toString());
      }

   final void reportNotFunction(String head)
      {
      reportLineError(new StringBuffer().append(head).append(Resources.notFunctionMessage).toString());
      }

   private void reportNotSequencer(String name)
      {
      reportLineError(new StringBuffer().append(name).append(Resources.notSequencerMessage).toString());
      }

   /**
    * '+' separates terms. The first is parsed with flag 0 and each later one with flag 1, which
    * selects parseTerm's second encoding; any failure returns 0 at once.
    */
   private int parseOr()
      {
      if (parseTerm(0) == 0)
         return 0;
      while (accept('+'))
         if (parseTerm(1) == 0)
            return 0;
      return 1;
      }

   /**
    * Parses contacts joined by '*'. In the first term every contact is emitted as parsed. In a
    * later term a lone contact has its opcode rewritten in place, while a group or an AND chain is
    * followed by an extra 56 word pair.
    */
   private int parseTerm(int orPrev)
      {
      if (orPrev == 0)
         {
         int status;
         if ((status = parseEdge(0)) == 0)
            return 0;
         while (accept('*'))
            if ((status = parseEdge(1)) == 0)
               return 0;
         }
      else
         {
         int status;
         if ((status = parseEdge(0)) == 0)
            return 0;
         skipBlanks();
         if (source[sourcePos] != '*' && status != 2)
            {
            // The lone contact's opcode sits two words back. Families 32-39 and 40-47 become 16-23
            // and 24-31, keeping the bit number, and a one-shot (224-231) gets a 56 pair instead.
            // Example: in A+B with B as input 10, 34 is emitted, then rewritten to 2 + 16 = 18.
            if (code[codeLength - 2] >> 3 == 4)
               code[codeLength - 2] = (byte) ((code[codeLength - 2] & 7) + 16);
            else if (code[codeLength - 2] >> 3 == 5)
               code[codeLength - 2] = (byte) ((code[codeLength - 2] & 7) + 24);
            else if (code[codeLength - 2] >> 3 == 28)
               {
               emitWord((short) 56);
               appendWord((short) 0);
               }
            }
         else
            {
            while (accept('*'))
               if ((status = parseEdge(1)) == 0)
                  return 0;
            emitWord((short) 56);
            appendWord((short) 0);
            }
         }
      return 1;
      }

   /**
    * A leading '/' selects polarity 1 and '^' selects polarity 2 (one-shot); otherwise polarity is
    * 0. The status from parseContact is returned unchanged, 2 meaning a parenthesised group.
    */
   private int parseEdge(int orPrev)
      {
      int status;
      if (accept('/'))
         status = parseContact(orPrev, 1);
      else if (accept('^'))
         status = parseContact(orPrev, 2);
      else
         status = parseContact(orPrev, 0);
      return status;
      }

   /**
    * A firmware revision (plcState.firmwareRevision) below 60 means one-shot contacts are refused.
    */
   private boolean isOneShotSupported()
      {
      if (TL50.plcState.firmwareRevision < 60)
         return false;
      return true;
      }

   /**
    * Compiles one contact or a parenthesised sub-expression and returns 0 on error, 1 for a
    * contact, 2 for a group. orPrev is 0 for the first contact of a term and 1 after '*'. The
    * opcode is the bit number plus a base: 32, 40 or 224 for polarity 0, 1 or 2 on a first
    * contact, and 0, 8 or 224 after '*'.
    */
   private int parseContact(int orPrev, int polarity)
      {
      IntHolder holder = new IntHolder();
      if (accept('('))
         {
         parenDepth++;
         if (parseOr() == 0)
            return 0;
         if (!accept(')'))
            {
            reportSyntax();
            return 0;
            }
         parenDepth--;
         // A group after '*' is followed by a 48 pair; a group that starts a term is compiled
         // inline with nothing added.
         if (orPrev != 0)
            {
            emitWord((short) 48);
            appendWord((short) 0);
            }
         return 2;
         }
      // With no name, the condition is accepted without code when the line starts with '%'
      // followed by FieldEditor.opCode(9); otherwise the circuit is illegal.
      if (!readName())
         {
         skipBlanks();
         if (lineChars[0] == '%' && lineChars[1] == FieldEditor.opCode(9))
            return 1;
         showError(Resources.illegalCircuitMessage, currentToken);
         return 0;
         }
      String name = String.valueOf(tokenChars, 0, tokenLength);
      int index;
      if ((index = lookupOperand(name, holder)) == -1)
         {
         reportUnknownName(name);
         return 0;
         }
      char type = (char) holder.value;
      opBase = (short) (index % 8);
      if (orPrev == 0)
         {
         if (polarity == 0)
            opBase += 32;
         else if (polarity == 2)
            {
            if (!isOneShotSupported())
               {
               showError("One-Shot contact not supported", "on this PLC model");
               return 0;
               }
            opBase += 224;
            oneShotCount++;
            }
         else
            opBase += 40;
         }
      else
         {
         if (polarity == 0)
            opBase = (short) opBase;
         else if (polarity == 2)
            {
            if (!isOneShotSupported())
               {
               showError("One-Shot contact not supported", "on this PLC model");
               return 0;
               }
            opBase += 224;
            oneShotCount++;
            }
         else
            opBase += 8;
         }
      // The opcode is written before the type and address checks, but any failure returns 0 and
      // compile then discards the whole program.
      emitWord(opBase);
      if (type == 'F')
         {
         showError(new StringBuffer().append("CusFn name: \"").append(name).append("\"").toString(), "used as a contact");
         return 0;
         }
      int addr;
      if ((addr = addressOf(index, type)) < 0)
         {
         reportNotAvailable(index, type, name);
         return 0;
         }
      // Only the low byte of the address is kept.
      operand = (short) (addr & 0xff);
      appendWord(operand);
      // A one-shot after '*' is followed by a 48 pair, the same pair a group after '*' gets.
      if (orPrev == 1 && polarity == 2)
         {
         emitWord((short) 48);
         appendWord((short) 0);
         }
      return 1;
      }

   /**
    * Maps an element index to a byte address: index / 8 plus a base per type (inputs 0, outputs
    * 32, timers 64, counters 96, relays 128, 'L' 160, 'P' 192, 'S' 224), while 'F' gives 0. With
    * action 2, an I, O, R, T or C index at or beyond plcState.limits[0..4], and any 'L', gives -1.
    * Example: counter 20 gives 20 / 8 + 96 = 98, and Seq3:2 (idx 18) gives 226.
    */
   final int addressOf(int index, char registerCode)
      {
      if (dryRun)
         {
         int offset = index;
         int[] limits = TL50.plcState.limits;
         switch (registerCode)
            {
            case 'I':
               if (offset < limits[0])
                  return offset / 8 + 0;
               break;
            case 'O':
               if (offset < limits[1])
                  return offset / 8 + 32;
               break;
            case 'R':
               if (offset < limits[2])
                  return offset / 8 + 128;
               break;
            case 'T':
               if (offset < limits[3])
                  return offset / 8 + 64;
               break;
            case 'C':
               if (offset < limits[4])
                  return offset / 8 + 96;
               break;
            case 'P':
               return offset / 8 + 192;
            case 'S':
               return offset / 8 + 224;
            case 'F':
               return 0;
            }
         return -1;
         }
      switch (registerCode)
         {
         case 'L':
            return index / 8 + 160;
         case 'C':
            return index / 8 + 96;
         case 'T':
            return index / 8 + 64;
         case 'R':
            return index / 8 + 128;
         case 'P':
            return index / 8 + 192;
         case 'S':
            return index / 8 + 224;
         case 'I':
            return index / 8;
         case 'O':
            return index / 8 + 32;
         case 'F':
            return 0;
         default:
            return -1;
         }
      }

   /**
    * Takes the type name from Resources.instructionTypeNames by register letter; other letters
    * show nothing.
    */
   private void reportNotAvailable(int index, char registerCode, String name)
      {
      switch (registerCode)
         {
         case 'I':
            reportNotOnModel(Resources.instructionTypeNames[0], index, name);
            break;
         case 'O':
            reportNotOnModel(Resources.instructionTypeNames[1], index, name);
            break;
         case 'L':
         case 'R':
            reportNotOnModel(Resources.instructionTypeNames[2], index, name);
            break;
         case 'T':
            reportNotOnModel(Resources.instructionTypeNames[3], index, name);
            break;
         case 'C':
            reportNotOnModel(Resources.instructionTypeNames[4], index, name);
            break;
            default:
         }
      }

   /**
    * Beeps here and again in showError. The message uses the one-based element number, so index 15
    * appears as #16.
    */
   private void reportNotOnModel(String type, int index, String name)
      {
      Toolkit.getDefaultToolkit().beep();
      showError(
            new StringBuffer().append(type).append(" #").append(index + 1).append(": \"").append(name)
                  .append("\"").toString(),
            new StringBuffer().append(" is not available on PLC Model").append(app.programTransfer.version).toString());
      }

   /**
    * Resolves a name to an index and stores its type letter in holder.value. The I/O table is
    * tried first. After that, names shorter than five characters fail, 'Seq' names give step * 8 +
    * sequencer, 'Fn_#n' gives n - 1 and special register names give their position; anything else
    * returns -1. A table hit with an unlisted tab code leaves holder.value as it was.
    */
   final int lookupOperand(String name, IntHolder holder)
      {
      CharPosition pointer = new CharPosition();
      int length = name.length();
      int index;
      if ((index = TL50.ioTable.findEntry(name, pointer)) >= 0)
         {
         if (pointer.tabCode == 'i')
            holder.value = 'I';
         else if (pointer.tabCode == 'o')
            holder.value = 'O';
         else if (pointer.tabCode == 'r')
            holder.value = 'R';
         else if (pointer.tabCode == 't')
            holder.value = 'T';
         else if (pointer.tabCode == 'c')
            holder.value = 'C';
         else if (pointer.tabCode == 'f')
            holder.value = 'F';
         return index;
         }
      // Every pattern below needs at least five characters, which also keeps substring(0, 4) in
      // range.
      if (length < 5)
         return -1;
      if (name.substring(0, 3).equals("Seq"))
         {
         holder.value = 'S';
         try
            {
            int seq;
            // Only one digit after "Seq" is read, and the step follows a ':' at position 4;
            // without it the step is 0. Example: "Seq2:5" gives sequencer 1 and step 5, so (5 <<
            // 3) + 1 = 41. A non-numeric part throws and returns -1, leaving holder.value 'S'.
            if ((seq = Integer.parseInt(name.substring(3, 4)) - 1) > 7)
               return -1;
            int step = 0;
            if (name.length() > 5 && name.charAt(4) == ':')
               step = Integer.parseInt(name.substring(5));
            return (step << 3) + (seq);
            }
         catch (Exception e)
            {
            System.err.println(new StringBuffer().append("Error at checkdict:").append(e).toString());
            return -1;
            }
         }
      // If the number fails to parse, the name falls through to the special registers with
      // holder.value already 'F'.
      if (name.substring(0, 4).equals("Fn_#"))
         {
         holder.value = 'F';
         try
            {
            return Integer.parseInt(name.substring(4)) - 1;
            }
         catch (Exception e)
            {
            }
         }
      for (int idx = 0; idx < specialRegisters.length; idx++)
         if (name.equalsIgnoreCase(specialRegisters[idx]))
            {
            holder.value = 'P';
            return idx;
            }
      return -1;
      }

   /**
    * Reads a name starting at the next non-blank character and fails without consuming anything if
    * that character is not a name character. Up to 30 characters are kept in tokenChars; the rest
    * of the name is skipped so parsing resumes after it.
    */
   private boolean readName()
      {
      skipBlanks();
      if (!TL50.ladderEditor.isNameChar(currentChar))
         return false;
      int count = 0;
      while (TL50.ladderEditor.isNameChar(currentChar) && count < 30)
         {
         if (TL50.ladderEditor.isNameChar(currentChar))
            {
            tokenChars[count] = currentChar;
            advance(1);
            count++;
            }
         }
      tokenLength = count;
      while (TL50.ladderEditor.isNameChar(currentChar))
         advance(1);
      return true;
      }

   /**
    * Skips blanks, then consumes ch only if it comes next; on false the position stays on that
    * non-blank character.
    */
   private boolean accept(char ch)
      {
      skipBlanks();
      if (currentChar == ch)
         {
         advance(1);
         return true;
         }
      return false;
      }

   /**
    * Leaves currentChar on the first character that is neither space nor tab.
    */
   private void skipBlanks()
      {
      while ((currentChar = source[sourcePos]) == '\t' || currentChar == ' ')
         sourcePos += 1;
      }

   /**
    * A zero amount rewinds to column 0 rather than staying put. The position is clamped to the
    * last array slot, so reading past the end keeps returning that character.
    */
   private void advance(int amount)
      {
      if (amount != 0)
         sourcePos += amount;
      else
         sourcePos = 0;
      if (sourcePos >= source.length)
         sourcePos = source.length - 1;
      currentChar = source[sourcePos];
      }

   /**
    * Used for every opcode word, while operand words go through appendWord, so a page jump never
    * splits an opcode from its operand. Example: at codeLength 2040 the jump pair fills 2040-2041,
    * six zeros follow and the opcode lands at 2048; the jump's operand is (2041 >> 11) + 1 = 1.
    */
   private void emitWord(short word)
      {
      // near the end of each 2048-word page, emit a jump (232) to the next page and pad
      if ((codeLength & 0x7fc) == 2040)
         {
         appendWord((short) 232);
         appendWord((short) ((codeLength >> 11) + 1));
         for (int i = 0; i < 8 - (codeLength & 3); i++)
            code[codeLength + i] = 0;
         codeLength += 8 - (codeLength & 3);
         }
      appendWord(word);
      }

   private void appendWord(short word)
      {
      code[codeLength++] = word;
      }

   private void reportSyntax()
      {
      showError(Resources.circuitCorruptedMessage, Resources.deleteBeforeContinueMessage);
      }

   private void reportUnknownName(String name)
      {
      showError(new StringBuffer().append(Resources.undefinedIoLabelMessage).append("\"").append(name).append("\"").toString(),
            currentToken);
      }

   /**
    * Asks whether to keep compiling a duplicate coil and stores the answer in confirmed. typeIndex
    * picks the label (1 Output, 2 Relay, 3 Timer, 4 Down Counter, 5 Counter, 6 Up counter; 0 and 7
    * to 9 use currentToken) and the suffix: 5 and 7 say reset more than once, 8 says cleared more
    * than once, the rest say already energized.
    */
   private void reportDuplicateCoil(int typeIndex, String name)
      {
      String typeNames[] = { currentToken, "Output", "Relay", "Timer", "Down Counter", "Counter", "Up counter", currentToken, currentToken,
            currentToken };
      IntHolder holder = new IntHolder();
      String message = new StringBuffer().append(typeNames[typeIndex]).append(" \"").append(name).append("\"").toString();
      String suffix;
      if (typeIndex == 5 || typeIndex == 7 || typeIndex == 8)
         {
         if (typeIndex == 8)
            suffix = Resources.clearedMoreThanOnceMessage;
         else
            suffix = Resources.resetMoreThanOnceMessage;
         }
      else
         suffix = Resources.alreadyEnergizedMessage;

      MessageDialog dialog = new MessageDialog(app, new StringBuffer().append("Circuit #").append(rungIndex + 1).append(": Duplicate Coil")
            .toString(), true);
      dialog.okButton.setBounds(28, 48, 80, 24);
      dialog.okButton.setLabel(Resources.continueButtonLabel);
      dialog.cancelButton.setBounds(135, 48, 80, 24);
      dialog.cancelButton.setLabel(Resources.abortButtonLabel);
      dialog.line1Label.setText(new StringBuffer().append(message).append(suffix).toString());
      // For a function name only the Abort button is shown, moved toward the middle.
      if (lookupOperand(name, holder) >= 0)
         if (holder.value == 'F')
            {
            dialog.okButton.setVisible(false);
            dialog.cancelButton.setBounds(115, 48, 80, 24);
            }
      Toolkit.getDefaultToolkit().beep();
      dialog.setVisible(true);
      // On abort the rung is selected in the editor; showError is not called, so there is a single
      // beep.
      confirmed = dialog.confirmed;
      if (!confirmed)
         TL50.ladderEditor.selectLine(rungIndex);
      }

   private void reportBadInput(String name)
      {
      showError(new StringBuffer().append("Input \"").append(name).append("\"").toString(), Resources.cannotEnergizeMessage);
      }

   /**
    * Beeps, shows the message in a TransferDialog built with rungIndex, then selects that rung in
    * the editor.
    */
   private void showError(String head, String tail)
      {
      Toolkit.getDefaultToolkit().beep();
      TransferDialog dialog = new TransferDialog(app, rungIndex, head, tail);
      dialog.setVisible(true);
      TL50.ladderEditor.selectLine(rungIndex);
      }

   private void reportLineError(String head)
      {
      showError(head, currentToken);
      }

   /**
    * Walks a condition with the same grammar as parseOr but emits no code; its only effect is the
    * parenthesis blanking in parseOutputFactor. Errors inside it show a dialog, but compile still
    * goes on to the real parse.
    */
   private void parseOutputs()
      {
      parseOutputTerm(0);
      while (accept('+'))
         parseOutputTerm(1);
      }

   /**
    * Factors after '*' are walked with orPrev 0, so only the first factor of an OR term after the
    * first one can have its brackets removed.
    */
   private void parseOutputTerm(int orPrev)
      {
      parseOutputFactor(orPrev);
      while (accept('*'))
         parseOutputFactor(0);
      }

   /**
    * Skips an optional '/', then either walks a bracketed group or reads one name. For the first
    * factor of a later OR term, the group's brackets are overwritten with spaces in the buffer
    * when no '*' follows the ')'. Example: A+(B+C) becomes A+ B+C , while A+(B+C)*D is left as it
    * is.
    */
   private boolean parseOutputFactor(int orPrev)
      {
      accept('/');
      if (accept('('))
         {
         if (orPrev == 1)
            {
            int depth = 1;
            boolean andFollows = false;

            // find the matching ')' and check whether an AND follows it
            int index = 0;
            // The scan counts nesting from the '(' just consumed (depth 1) and looks past spaces
            // after the matching ')'. It is bounded by 4000 characters, and a group with no
            // matching ')' leaves andFollows false.
            while (index < 4000)
               {
               if (source[sourcePos + index] == '(')
                  depth++;
               else if (source[sourcePos + index] == ')')
                  {
                  depth--;
                  if (depth == 0)
                     {
                     do
                        index++;
                     while (source[sourcePos + index] == ' ');
                     if (source[sourcePos + index] == '*')
                        andFollows = true;
                     else
                        andFollows = false;
                     break;
                     }
                  }
               index++;
               }
            if (andFollows == false)
               {
               // sourcePos - 1 is the '(' just accepted; after accept(')') below it is the ')', so
               // both are blanked.
               source[sourcePos - 1] = ' ';
               parenDepth++;
               parseOutputs();
               if (!accept(')'))
                  {
                  reportSyntax();
                  return false;
                  }
               source[sourcePos - 1] = ' ';
               parenDepth--;
               }
            else
               {
               parseOutputs();
               if (!accept(')'))
                  {
                  reportSyntax();
                  return false;
                  }
               }
            }
         else
            {
            parseOutputs();
            if (!accept(')'))
               {
               reportSyntax();
               return false;
               }
            }
         }
      else
         readName();
      return true;
      }

   /**
    * functionFlags has 32 bytes, or 256 bits, so the operand must be below 256.
    */
   private void flagFunction(int operand)
      {
      // Example: operand 13 sets bits.masks[5] in functionFlags[1].
      functionFlags[operand / 8] |= bits.masks[operand % 8];
      }

   }
