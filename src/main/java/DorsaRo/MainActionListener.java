/*
 * Turns each menu command of the main frame into its action by comparing the event source against
 * the frame's menu items. The first match runs and returns, and a source that matches no item does
 * nothing. Most commands delegate to the frame or to the static editors and tables held on TL50
 * (ladderEditor, ioTable, plcState, fileHandler, simulatorWindow). The private helpers cover
 * commands that need several steps. Several commands first prompt to save, shut the simulator down
 * or commit an edit in progress before doing their work. The PLC commands first check the
 * connection and try refreshConnection once before giving up.
 */
package DorsaRo;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionListener implements ActionListener {
    private final TL50 frame;

    MainActionListener(TL50 mainFrame) {
        this.frame = mainFrame;
    }

    /**
     * Sources are compared by identity, so each branch answers only to the one menu item object
     * held by the frame.
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        Object source;
        if ((source = actionEvent.getSource()) == this.frame.newItem) {
            this.frame.promptToSave();
            this.frame.menuPanel.setAuthorized(false);
            TL50.ladderEditor.reset();
            TL50.ladderEditor.clearDocument();
            TL50.ioTable.clearTables();
            this.frame.functionEditor.resetAll();
            TL50.plcState.reset(1);
            this.frame.pendingUpdate = false;
            TL50.ladderEditor.selectLine(0);
            TL50.ladderEditor.drawArea.repaint();
            return;
        }
        if (source == this.frame.openServerItem) {
            this.frame.openFile(1);
            return;
        }
        if (source == this.frame.openLocalItem) {
            this.frame.openFile(2);
            return;
        }
        if (source == this.frame.saveItem) {
            this.frame.saveCurrentFile();
            return;
        }
        if (source == this.frame.saveAsServerItem) {
            this.frame.saveFileAs(1);
            return;
        }
        if (source == this.frame.saveAsLocalItem) {
            this.frame.saveFileAs(2);
            return;
        }
        // While authorized, this item asks for the password; otherwise it shows the disclaimer and
        // opens the menu panel so protection can be set.
        if (source == this.frame.closeItem) {
            if (this.frame.menuPanel.isAuthorized()) {
                NumberInputDialog inputDialog;
                (inputDialog = new NumberInputDialog(this.frame, Resources.unProtectTitle, true)).inputField.setEchoChar('*');
                inputDialog.promptLabel.setText(Resources.passwordLabel);
                // The dialog is shown again after each wrong entry. The loop ends when okEnabled
                // is set after the dialog returns, or when the typed text equals
                // menuPanel.password, which drops authorization. Any other entry shows the
                // wrong-password message and beeps.
                while (true) {
                    inputDialog.setVisible(true);
                    if (inputDialog.okEnabled) break;
                    if (inputDialog.inputField.getText().equals(this.frame.menuPanel.password)) {
                        this.frame.menuPanel.setAuthorized(false);
                        break;
                    }
                    inputDialog.messageLabel.setText(Resources.viewProtectWrongPassword);
                    Toolkit.getDefaultToolkit().beep();
                }
            } else {
                MessageDialog2 exceptionDialog;
                (exceptionDialog = new MessageDialog2(this.frame, Resources.viewProtectDisclaimerTitle, Resources.viewProtectDisclaimerLine1, Resources.viewProtectDisclaimerLine2, Resources.viewProtectDisclaimerLine3)).setModal(true);
                exceptionDialog.setVisible(true);
                this.frame.menuPanel.setVisible(true);
                // Authorization is checked again after the panel has been shown. Only when it is
                // now set is the item relabelled, the pending-update flag raised and a save
                // offered.
                if (this.frame.menuPanel.isAuthorized()) {
                    this.frame.closeItem.setLabel(Resources.unprotectMenuLabel);
                    this.frame.pendingUpdate = true;
                    this.frame.promptToSave();
                }
            }
            // Both branches end with the selection moved back to the first line.
            TL50.ladderEditor.selectLine(0);
            return;
        }
        if (source == this.frame.writeCodeItem) {
            // Only a successful compile (1) is written to disk.
            if (this.frame.compiler.compile(1) != 0) {
                TL50.fileHandler.saveAsCompiled();
            }
            return;
        }
        if (source == this.frame.aboutItem) {
            showAbout(this.frame);
            return;
        }
        if (source == this.frame.contentsItem) {
            this.frame.helpDialog.setPage("content");
            return;
        }
        if (source == this.frame.keywordItem) {
            this.frame.helpDialog.setPage("tbasic/tbasic");
            return;
        }
        if (source == this.frame.upgradeItem) {
            this.frame.helpDialog.setPage("upgrade");
            return;
        }
        if (source == this.frame.chineseConverterItem) {
            this.frame.convertToEscapes();
            return;
        }
        if (source == this.frame.fileNameItem) {
            this.frame.promptToSave();
            // The pending-update flag is cleared only when the reload reports success; after a
            // failed reload it keeps its value.
            if (TL50.fileHandler.reloadLastFile()) {
                this.frame.pendingUpdate = false;
            }
            TL50.ladderEditor.selectLine(0);
            return;
        }
        if (source == this.frame.printItem) {
            showPrintWindow(this.frame);
            return;
        }
        if (source == this.frame.quitItem) {
            this.frame.closeSession();
            return;
        }
        if (source == this.frame.abortEditItem) {
            TL50.ladderEditor.commitEdit(false);
            return;
        }
        if (source == this.frame.undoItem) {
            TL50.ladderEditor.undo();
            return;
        }
        if (source == this.frame.cutItem) {
            TL50.ladderEditor.cutLines();
            return;
        }
        if (source == this.frame.copyItem) {
            TL50.ladderEditor.copyLines();
            return;
        }
        if (source == this.frame.pasteItem) {
            TL50.ladderEditor.pasteLines();
            return;
        }
        if (source == this.frame.findItem) {
            showFindDialog(this.frame);
            return;
        }
        if (source == this.frame.gotoItem) {
            this.frame.gotoCircuit();
            return;
        }
        if (source == this.frame.selectControllerItem) {
            selectController(this.frame);
            return;
        }
        if (source == this.frame.monitorItem) {
            this.frame.startMonitoring();
            return;
        }
        if (source == this.frame.programTransferItem) {
            transferProgram(this.frame);
            return;
        }
        if (source == this.frame.openMatchingSourceItem) {
            this.frame.openMatchingSource();
            return;
        }
        if (source == this.frame.plcInfoItem) {
            // With no connection, one refresh is tried; if that still does not connect,
            // checkConnection(false) runs and no device info is requested.
            if (!this.frame.connection.isConnected()) {
                this.frame.refreshConnection();
                if (!this.frame.connection.isConnected()) {
                    this.frame.checkConnection(false);
                    return;
                }
            }
            // The info dialog opens only when the device info loads successfully.
            if (this.frame.programTransfer.loadDeviceInfo()) {
                SingleButtonDialog singleButtonDialog;
                (singleButtonDialog = new SingleButtonDialog(this.frame, true)).setVisible(true);
            }
            return;
        }
        if (source == this.frame.setClockItem) {
            showRtcDialog(this.frame);
            return;
        }
        if (source == this.frame.eepromItem) {
            this.frame.eepromManager.setVisible(true);
            return;
        }
        if (source == this.frame.connectServerItem) {
            // When not connected this branch only logs on and returns; the disconnect message
            // and the access level reset run only while connected.
            if (!this.frame.connection.isConnected()) {
                this.frame.checkConnection(true);
                return;
            }
            MessageDialog2 exceptionDialog;
            (exceptionDialog = new MessageDialog2(this.frame, Resources.serverDisconnectedMessage, Resources.dataChannelClosedMessage)).setVisible(true);
            this.frame.checkConnection(false);
            // Disconnected, the menu goes back to its start state (level 1).
            this.frame.setAccessLevel("1");
            return;
        }
        if (source == this.frame.ioTableItem) {
            this.frame.showIoTable();
            return;
        }
        if (source == this.frame.editCusFnItem) {
            // The simulator window is closed and the editor attached with its tab width before
            // the editor window opens; the tip shows after it.
            TL50.simulatorWindow.shutDown();
            this.frame.functionEditor.attachIoTable();
            this.frame.functionEditor.applyTabSize();
            this.frame.functionFrame.setVisible(true);
            this.frame.functionEditor.showTipOnce();
            return;
        }
        if (source == this.frame.clearCusFnItem) {
            this.frame.clearFunctions();
            return;
        }
        if (source == this.frame.tabWidthItem) {
            setTabWidth(this.frame);
            return;
        }
        if (source == this.frame.viewIoTypeItem) {
            TL50.ladderEditor.setShowAddresses(!TL50.ladderEditor.showAddresses);
            return;
        }
        if (source == this.frame.compileOnlyItem) {
            // The compile result is not used here, unlike Write Compiled Code above.
            this.frame.compiler.compile(1);
            return;
        }
        // The three run commands share runSimulation and differ only by the mode passed: 1 for run
        // with all reset, 2 for run with reset, 0 for continue.
        if (source == this.frame.runAllResetItem) {
            this.frame.runSimulation(1);
            return;
        }
        if (source == this.frame.runResetItem) {
            this.frame.runSimulation(2);
            return;
        }
        if (source == this.frame.continueRunItem) {
            this.frame.runSimulation(0);
            return;
        }
        if (source == this.frame.resetAllIoItem) {
            // The display is repainted after the PLC state is reset so the view shows the cleared
            // values.
            TL50.plcState.reset(1);
            TL50.ladderEditor.repaint();
            return;
        }
        if (source == this.frame.insertCommentItem) {
            TL50.ladderEditor.insertCommentLine();
            return;
        }
        if (source == this.frame.insertCircuitItem) {
            TL50.ladderEditor.insertEmptyLine();
            return;
        }
        if (source == this.frame.appendCircuitItem) {
            TL50.ladderEditor.selectLast();
            return;
        }
        if (source == this.frame.moveCircuitItem) {
            TL50.ladderEditor.beginMark();
            return;
        }
        // This last branch has no return because nothing follows it.
        if (source == this.frame.deleteCircuitItem) {
            TL50.ladderEditor.deleteSelection();
        }
    }

    /**
     * Reuses the frame's single help dialog. The page is set to "content" and the font is 12
     * points plus the global increment. The educational flag picks which about text is shown. Any
     * exception is swallowed, and the dialog may then not appear.
     */
    private void showAbout(TL50 mainFrame) {
        try {
            HelpDialog helpDialog;
            (helpDialog = mainFrame.helpDialog).helpPage = "content";
            helpDialog.textArea.setFont(new Font(Resources.dialogFontName, 0, 12 + Resources.fontIncrement));
            if (helpDialog.mainFrame.educational) {
                helpDialog.textArea.setText(Resources.aboutEducationalText);
            } else {
                helpDialog.textArea.setText(Resources.aboutInternetText);
            }
            helpDialog.setVisible(true);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    private void showPrintWindow(TL50 mainFrame) {
        // Only when commitEdit reports that an edit was committed is the scroll range reset to one
        // past the line count.
        if (TL50.ladderEditor.commitEdit(true)) {
            TL50.ladderEditor.setScrollMax(TL50.ladderEditor.lineCount + 1);
        }
        // The print window is created once and reused on later calls.
        if (mainFrame.printWindow == null) {
            mainFrame.printWindow = new SettingsDialog(mainFrame);
        }
        mainFrame.printWindow.window.show();
    }

    private void showFindDialog(TL50 mainFrame) {
        // Any edit in progress is committed first so the search sees the current text.
        if (TL50.ladderEditor.editing) {
            TL50.ladderEditor.commitEdit(true);
        }
        ModeSelectDialog modeSelectDialog;
        (modeSelectDialog = new ModeSelectDialog(mainFrame, mainFrame, Resources.findPopupTitle, true)).addItem(Resources.findLadderTitle);
        modeSelectDialog.addItem(Resources.findTextTitle);
        modeSelectDialog.layoutBounds();
        modeSelectDialog.itemList.select(0);
        modeSelectDialog.setVisible(true);
    }

    /**
     * When already connected and logged in the PLC ID selection opens; after a fresh successful
     * connect nothing further happens on this call.
     */
    private void selectController(TL50 mainFrame) {
        // With no connection and a failed refresh, checkConnection(false) is called. When a
        // connection already exists but is not authenticated, nothing happens.
        if (!mainFrame.connection.isConnected()) {
            mainFrame.refreshConnection();
            if (!mainFrame.connection.isConnected()) {
                mainFrame.checkConnection(false);
                return;
            }
        } else if (mainFrame.connection.authenticated) {
            mainFrame.connection.applyLogonSettings();
            return;
        }
    }

    private void transferProgram(TL50 mainFrame) {
        // The simulator is closed and a save offered before any connection work, so both happen
        // even when the transfer is later refused.
        TL50.simulatorWindow.shutDown();
        mainFrame.promptToSave();
        // An existing connection must be authenticated or the call returns silently. A connection
        // made here by refreshConnection skips that check and goes on to the access-level test.
        if (!mainFrame.connection.isConnected()) {
            mainFrame.refreshConnection();
            if (!mainFrame.connection.isConnected()) {
                mainFrame.checkConnection(false);
                return;
            }
        } else if (!mainFrame.connection.authenticated) {
            return;
        }
        // Above access level 1 the access violation dialog shows and the transfer stops.
        if (mainFrame.accessLevel > 1) {
            MessageDialog2 exceptionDialog;
            (exceptionDialog = new MessageDialog2(mainFrame, true, Resources.accessViolationTitle, Resources.accessLevelMessage, Resources.programNotPermittedMessage, "")).setVisible(true);
            return;
        }
        MessageDialog messageDialog;
        (messageDialog = new MessageDialog(mainFrame, Resources.programTransferMessage, true)).line1Label.setText(Resources.transferOverwriteQuestion);
        messageDialog.resizeLayout(300, 100);
        messageDialog.setVisible(true);
        if (messageDialog.confirmed) {
            ProgramTransfer programTransfer = mainFrame.programTransfer;
            DeviceCheckThread deviceCheckThread = new DeviceCheckThread(programTransfer);
            try {
                deviceCheckThread.start();
                return;
            } catch (Exception exception) {
                return;
            }
        }
    }

    private void showRtcDialog(TL50 mainFrame) {
        DateTimeDialog dateTimeDialog;
        (dateTimeDialog = new DateTimeDialog(mainFrame)).setVisible(true);
    }

    /**
     * The dialog is prefilled with the current tab size. Only a positive integer replaces it. For
     * example "4" sets tabSize to 4, "0" or "-2" leave it unchanged, and text such as "abc" or "
     * 4" makes parseInt throw, which prints a console message.
     */
    private void setTabWidth(TL50 mainFrame) {
        NumberInputDialog inputDialog;
        (inputDialog = new NumberInputDialog(mainFrame)).setTitle("Set TAB character width");
        inputDialog.promptLabel.setText("Enter TAB Width ");
        inputDialog.inputField.setBounds(150, 24, 40, 24);
        inputDialog.inputField.setText(String.valueOf(mainFrame.tabSize));
        inputDialog.setModal(true);
        inputDialog.setVisible(true);
        try {
            int tabWidth;
            if ((tabWidth = Integer.parseInt(inputDialog.inputField.getText())) > 0) {
                mainFrame.tabSize = tabWidth;
                return;
            } else {
                return;
            }
        } catch (Exception exception) {
            System.out.println("Tab Size not acceptable");
            return;
        }
    }
}
