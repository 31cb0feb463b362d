/*
 * Handles the date and time dialog's buttons and weekday field. OK checks year, month, day,
 * weekday, hour, minute and second in that order; the first field outside its range is selected
 * and focused, and the dialog stays open. When all fields pass, their values go into dateParts and
 * timeParts. They are then written to the controller as a series of commands, but only if the
 * connection answers "IR" with a non-empty reply and the access level is 2 or less. Pressing Enter
 * in the weekday field only refreshes the day name shown beside it.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClockSetListener implements ActionListener {
   private final DateTimeDialog dialog;

    ClockSetListener(DateTimeDialog dialog) {
      this.dialog = dialog;
   }

    public final void actionPerformed(ActionEvent event) {
      Object source;
      String value;
      // Cancel hides the dialog without storing or sending anything.
      if ((source = event.getSource()) == this.dialog.cancelButton) {
         this.dialog.setVisible(false);
      } else if (source == this.dialog.okButton) {
         DateTimeDialog form;
         // Each field is parsed only after isInRange accepts it: year 1996 to 2096, month 1 to 12,
         // day 1 to 31 and weekday 1 to 7.
         if (!DateTimeDialog.isInRange((form = this.dialog).yearField.getText(), 1996, 2096)) {
            form.yearField.selectAll();
            form.yearField.requestFocus();
         } else {
            form.dateParts[0] = Integer.parseInt(form.yearField.getText());
            if (!DateTimeDialog.isInRange(form.monthField.getText(), 1, 12)) {
               form.monthField.selectAll();
               form.monthField.requestFocus();
            } else {
               form.dateParts[1] = Integer.parseInt(form.monthField.getText());
               if (!DateTimeDialog.isInRange(form.dayField.getText(), 1, 31)) {
                  form.dayField.selectAll();
                  form.dayField.requestFocus();
               } else {
                  form.dateParts[2] = Integer.parseInt(form.dayField.getText());
                  if (!DateTimeDialog.isInRange(form.weekdayField.getText(), 1, 7)) {
                     form.weekdayField.selectAll();
                     form.weekdayField.requestFocus();
                  } else {
                     form.dateParts[3] = Integer.parseInt(form.weekdayField.getText());
                     // The time ranges are 0 to 23 for hours and 0 to 59 for minutes and seconds.
                     if (!DateTimeDialog.isInRange(form.hourField.getText(), 0, 23)) {
                        form.hourField.selectAll();
                        form.hourField.requestFocus();
                     } else {
                        form.timeParts[0] = Integer.parseInt(form.hourField.getText());
                        if (!DateTimeDialog.isInRange(form.minuteField.getText(), 0, 59)) {
                           form.minuteField.selectAll();
                           form.minuteField.requestFocus();
                        } else {
                           form.timeParts[1] = Integer.parseInt(form.minuteField.getText());
                           if (!DateTimeDialog.isInRange(form.secondField.getText(), 0, 59)) {
                              form.secondField.selectAll();
                              form.secondField.requestFocus();
                           } else {
                              form.timeParts[2] = Integer.parseInt(form.secondField.getText());
                              String reply;
                              // An empty reply skips every write but still closes the dialog.
                              if (!(reply = form.owner.connection.sendCommand("IR")).equals("")) {
                                 // Levels above 2 only get an access message, and nothing is
                                 // written.
                                 if (form.owner.accessLevel > 2) {
                                    new MessageDialog2(form.owner, Resources.accessViolationTitle, Resources.accessLevelMessage, Resources.operationNotPermittedMessage).setVisible(true);
                                 } else {
                                    // Write hour, minute and second, then the date fields, to the controller clock.
                                    String timePrefix = "WVS080";
                                    int i = 0;

                                    int limit;
                                    // Each command is the prefix, the 1-based field number and the
                                    // value from PlcConnection.toHex4; for example, the hour goes
                                    // out as timePrefix + "1" + toHex4(hour).
                                    for(limit = 3; i < limit; ++i) {
                                       // A null or empty reply hides the dialog and returns at
                                       // once, so the later fields and the final "Wr" and "C4"
                                       // commands are not sent.
                                       if ((value = form.owner.connection.sendCommand(timePrefix + (i + 1) + PlcConnection.toHex4(form.timeParts[i]))) == null) {
                                          form.setVisible(false);
                                          return;
                                       }

                                       if (value.equals("")) {
                                          form.setVisible(false);
                                          return;
                                       }
                                    }

                                    // The date loop reuses value as its prefix and sends year,
                                    // month, day and weekday as fields 1 to 4.
                                    value = "WVS090";
                                    i = 0;
                                    limit = 4;

                                    for(; i < limit; ++i) {
                                       reply = form.owner.connection.sendCommand(value + (i + 1) + PlcConnection.toHex4(form.dateParts[i]));
                                       if (reply == null) {
                                          form.setVisible(false);
                                          return;
                                       }

                                       if (reply.equals("")) {
                                          form.setVisible(false);
                                          return;
                                       }
                                    }

                                    // The replies to these two commands are not checked.
                                    form.owner.connection.sendCommand("Wr");
                                    form.owner.connection.sendCommand("C4");
                                 }
                              }
                              // Only a date and time that passed every check closes the dialog.
                              form.setVisible(false);
                           }
                        }
                     }
                  }
               }
            }
         }

      } else if (source == this.dialog.weekdayField) {
         DateTimeDialog form;
         // Enter in the weekday field validates that field alone; weekday 1 maps to dayNames[0].
         if (!DateTimeDialog.isInRange((form = this.dialog).weekdayField.getText(), 1, 7)) {
            form.weekdayField.selectAll();
            form.weekdayField.requestFocus();
         } else {
            form.dateParts[3] = Integer.parseInt(form.weekdayField.getText());
            form.weekdayLabel.setText("(" + TL50.monitorFrame.dayNames[form.dateParts[3] - 1] + ")");
         }
      }

   }
}
