package DorsaRo;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dispatches every menu item of the main frame by comparing the event source by identity; the
 * first match runs and returns, so each item maps to exactly one branch.
 */
final class MainActionListener implements ActionListener {
    private final TL50 frame;

    MainActionListener(TL50 mainFrame) {
        this.frame = mainFrame;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        Object object;
        if ((object = actionEvent.getSource()) == this.frame.newItem) {
            // The document is prepared before protection is lifted and the ladder, program data,
            // line model and mode are cleared, so a new document never inherits the old protection
            // state.
            this.frame.prepareDocument();
            this.frame.protection.setProtected(false);
            TL50.ladder.reset();
            TL50.ladder.clearDocument();
            TL50.programData.clear();
            this.frame.lineModel.reset();
            TL50.modeState.reset();
            // Line 0 is selected only after all models are reset, so the selection points into the
            // emptied document.
            TL50.ladder.selectLine(0);
            TL50.ladder.drawArea.repaint();
            return;
        }
        if (object == this.frame.openServerItem) {
            // Argument 1 opens from the server and 2 from local storage; the save-as branches
            // below use the same pair.
            this.frame.open(1);
            return;
        }
        if (object == this.frame.openLocalItem) {
            this.frame.open(2);
            return;
        }
        if (object == this.frame.saveItem) {
            this.frame.save();
            return;
        }
        if (object == this.frame.saveAsServerItem) {
            this.frame.saveAs(1);
            return;
        }
        if (object == this.frame.saveAsLocalItem) {
            this.frame.saveAs(2);
            return;
        }
        if (object == this.frame.protectItem) {
            if (this.frame.protection.isProtected()) {
                InputDialog inputDialog;
                (inputDialog = new InputDialog(this.frame, Resources.unProtectTitle, true)).inputField.setEchoChar('*');
                inputDialog.promptLabel.setText(Resources.passwordLabel);
                // The password prompt repeats until the dialog reports okEnabled or the typed text
                // matches the stored password; a wrong entry beeps and shows a message, then the
                // dialog opens again.
                while (true) {
                    inputDialog.setVisible(true);
                    // When okEnabled is set the loop ends without checking the text, leaving
                    // protection unchanged.
                    if (inputDialog.okEnabled) break;
                    if (inputDialog.inputField.getText().equals(this.frame.protection.password)) {
                        this.frame.protection.setProtected(false);
                        break;
                    }
                    inputDialog.messageLabel.setText(Resources.viewProtectWrongPassword);
                    Toolkit.getDefaultToolkit().beep();
                }
            } else {
                MessageDialog2 exceptionDialog;
                (exceptionDialog = new MessageDialog2(this.frame, Resources.viewProtectDisclaimerTitle, Resources.viewProtectDisclaimerLine1, Resources.viewProtectDisclaimerLine2, Resources.viewProtectDisclaimerLine3)).setModal(true);
                exceptionDialog.setVisible(true);
                this.frame.protection.setVisible(true);
                // The menu label and protectedFlag change only if the protection dialog actually
                // turned protection on.
                if (this.frame.protection.isProtected()) {
                    this.frame.protectItem.setLabel(Resources.unprotectMenuLabel);
                    this.frame.protectedFlag = true;
                    this.frame.prepareDocument();
                }
            }
            TL50.ladder.selectLine(0);
            return;
        }
        if (object == this.frame.accessItem) {
            // Any non-zero result from the access check shows the access error.
            if (this.frame.accessChecker.check(1) != 0) {
                TL50.accessDialog.showAccessError();
            }
            return;
        }
        if (object == this.frame.aboutItem) {
            showAbout(this.frame);
            return;
        }
        if (object == this.frame.contentItem) {
            this.frame.helpDialog.setPage("content");
            return;
        }
        if (object == this.frame.tbasicItem) {
            this.frame.helpDialog.setPage("tbasic/tbasic");
            return;
        }
        if (object == this.frame.upgradeItem) {
            this.frame.helpDialog.setPage("upgrade");
            return;
        }
        if (object == this.frame.findLadderItem) {
            this.frame.findLadder();
            return;
        }
        if (object == this.frame.unprotectItem) {
            this.frame.prepareDocument();
            if (TL50.accessDialog.confirmUnprotect()) {
                this.frame.protectedFlag = false;
            }
            TL50.ladder.selectLine(0);
            return;
        }
        if (object == this.frame.settingsItem) {
            showLadderWindow(this.frame);
            return;
        }
        if (object == this.frame.selectControllerItem) {
            this.frame.selectController();
            return;
        }
        if (object == this.frame.commitEditItem) {
            TL50.ladder.commitEdit(false);
            return;
        }
        if (object == this.frame.undoItem) {
            TL50.ladder.undo();
            return;
        }
        if (object == this.frame.cutItem) {
            TL50.ladder.cutLines();
            return;
        }
        if (object == this.frame.copyItem) {
            TL50.ladder.copyLines();
            return;
        }
        if (object == this.frame.pasteItem) {
            TL50.ladder.pasteLines();
            return;
        }
        if (object == this.frame.insertCommentItem) {
            showFindDialog(this.frame);
            return;
        }
        if (object == this.frame.resetAllIoItem) {
            this.frame.resetAllIo();
            return;
        }
        if (object == this.frame.keywordItem) {
            handleKeyword(this.frame);
            return;
        }
        if (object == this.frame.keywordHelpItem) {
            this.frame.showAboutDialog();
            return;
        }
        if (object == this.frame.programTransferItem) {
            transferProgram(this.frame);
            return;
        }
        if (object == this.frame.openKeywordItem) {
            this.frame.openKeyword();
            return;
        }
        if (object == this.frame.getPlcInfoItem) {
            // The connection is attempted only when not already connected; if it still fails the
            // frame is marked disconnected and no dialog is shown.
            if (!this.frame.accessModel.isConnected()) {
                this.frame.connect();
                if (!this.frame.accessModel.isConnected()) {
                    this.frame.setConnected(false);
                    return;
                }
            }
            if (this.frame.programTransfer.isReady()) {
                SingleButtonDialog singleButtonDialog;
                (singleButtonDialog = new SingleButtonDialog(this.frame, true)).setVisible(true);
            }
            return;
        }
        if (object == this.frame.setRtcItem) {
            showRtcDialog(this.frame);
            return;
        }
        if (object == this.frame.zhConvItem) {
            this.frame.zhConvDialog.setVisible(true);
            return;
        }
        if (object == this.frame.disconnectServerItem) {
            // When not connected this branch only calls setConnected(true) and returns; the
            // disconnect message and command run only while connected.
            if (!this.frame.accessModel.isConnected()) {
                this.frame.setConnected(true);
                return;
            }
            MessageDialog2 exceptionDialog;
            (exceptionDialog = new MessageDialog2(this.frame, Resources.serverDisconnectedMessage, Resources.dataChannelClosedMessage)).setVisible(true);
            this.frame.setConnected(false);
            // The frame is marked disconnected before the command string is sent.
            this.frame.sendCommand("1");
            return;
        }
        if (object == this.frame.insertCircuitItem) {
            this.frame.insertCircuit();
            return;
        }
        if (object == this.frame.viewIoTypeItem) {
            // The status dialog is closed and the view prepared and loaded before the info window
            // opens; refreshView runs after it is shown.
            TL50.statusDialog.close();
            this.frame.lineModel.prepareView();
            this.frame.lineModel.loadView();
            this.frame.plcInfo.setVisible(true);
            this.frame.lineModel.refreshView();
            return;
        }
        if (object == this.frame.editCusFnItem) {
            this.frame.editCusFn();
            return;
        }
        if (object == this.frame.tabWidthItem) {
            setTabWidth(this.frame);
            return;
        }
        if (object == this.frame.showAddressesItem) {
            // Toggles the current address display on the ladder.
            TL50.ladder.setShowAddresses(!TL50.ladder.showAddresses);
            return;
        }
        if (object == this.frame.connectFailureItem) {
            // The result of the access check is ignored here, unlike the access item above.
            this.frame.accessChecker.check(1);
            return;
        }
        if (object == this.frame.checkServerItem) {
            this.frame.checkServer(1);
            return;
        }
        if (object == this.frame.firewallItem1) {
            this.frame.checkServer(2);
            return;
        }
        if (object == this.frame.firewallItem2) {
            this.frame.checkServer(0);
            return;
        }
        if (object == this.frame.refreshItem) {
            TL50.modeState.setMode(1);
            TL50.ladder.repaint();
            return;
        }
        if (object == this.frame.insertNewLineItem) {
            TL50.ladder.insertNewLine();
            return;
        }
        if (object == this.frame.insertEmptyLineItem) {
            TL50.ladder.insertEmptyLine();
            return;
        }
        if (object == this.frame.selectLastItem) {
            TL50.ladder.selectLast();
            return;
        }
        if (object == this.frame.beginMarkItem) {
            TL50.ladder.beginMark();
            return;
        }
        if (object == this.frame.deleteSelectionItem) {
            TL50.ladder.deleteSelection();
        }
    }

    /**
     * Any exception while filling or showing the help text is swallowed, so the About item never
     * propagates an error.
     */
    private void showAbout(TL50 mainFrame) {
        try {
            HelpDialog helpDialog;
            (helpDialog = mainFrame.helpDialog).helpPage = "content";
            // Font size is 12 plus the global increment, e.g. 12 + 2 = 14.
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

    private void showLadderWindow(TL50 mainFrame) {
        // A successful commit may change the line count, so the scroll range is widened to
        // lineCount + 1 before the window opens.
        if (TL50.ladder.commitEdit(true)) {
            TL50.ladder.setScrollMax(TL50.ladder.lineCount + 1);
        }
        // The ladder window is created once and reused on later calls.
        if (mainFrame.ladderWindow == null) {
            mainFrame.ladderWindow = new SettingsDialog(mainFrame);
        }
        mainFrame.ladderWindow.window.show();
    }

    private void showFindDialog(TL50 mainFrame) {
        // A pending edit is committed before the dialog opens so the search sees the current text.
        if (TL50.ladder.editing) {
            TL50.ladder.commitEdit(true);
        }
        ModeSelectDialog modeSelectDialog;
        (modeSelectDialog = new ModeSelectDialog(mainFrame, mainFrame, Resources.findPopupTitle, true)).addItem(Resources.findLadderTitle);
        modeSelectDialog.addItem(Resources.findTextTitle);
        modeSelectDialog.layoutBounds();
        modeSelectDialog.itemList.select(0);
        modeSelectDialog.setVisible(true);
    }

    /**
     * When already connected and logged in the keyword window opens; after a fresh successful
     * connect nothing further happens on this call.
     */
    private void handleKeyword(TL50 mainFrame) {
        if (!mainFrame.accessModel.isConnected()) {
            mainFrame.connect();
            if (!mainFrame.accessModel.isConnected()) {
                mainFrame.setConnected(false);
                return;
            }
        } else if (mainFrame.accessModel.isLoggedIn()) {
            mainFrame.openKeyword();
            return;
        }
    }

    private void transferProgram(TL50 mainFrame) {
        TL50.statusDialog.close();
        mainFrame.prepareDocument();
        // A new connection that succeeds falls through to the checks below; an existing connection
        // also requires a login.
        if (!mainFrame.accessModel.isConnected()) {
            mainFrame.connect();
            if (!mainFrame.accessModel.isConnected()) {
                mainFrame.setConnected(false);
                return;
            }
        } else if (!mainFrame.accessModel.isLoggedIn()) {
            return;
        }
        // More than one attempt shows the access violation dialog and stops the transfer.
        if (mainFrame.attempts > 1) {
            MessageDialog2 exceptionDialog;
            (exceptionDialog = new MessageDialog2(mainFrame, true, Resources.accessViolationTitle, Resources.accessLevelMessage, Resources.programNotPermittedMessage, "")).setVisible(true);
            return;
        }
        MessageDialog messageDialog;
        (messageDialog = new MessageDialog(mainFrame, Resources.programTransferMessage, true)).line1Label.setText(Resources.transferOverwriteQuestion);
        messageDialog.resizeLayout(300, 100);
        messageDialog.setVisible(true);
        // The device check runs on its own thread only after the overwrite question is confirmed;
        // a failure to start it is ignored.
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

    private void setTabWidth(TL50 mainFrame) {
        InputDialog inputDialog;
        (inputDialog = new InputDialog(mainFrame)).setTitle("Set TAB character width");
        inputDialog.promptLabel.setText("Enter TAB Width ");
        inputDialog.inputField.setBounds(150, 24, 40, 24);
        inputDialog.inputField.setText(String.valueOf(mainFrame.tabWidth));
        inputDialog.setModal(true);
        inputDialog.setVisible(true);
        try {
            int tabWidth;
            // Only a positive integer replaces the tab width; zero or negative input is silently
            // ignored, and non-numeric input prints a message.
            if ((tabWidth = Integer.parseInt(inputDialog.inputField.getText())) > 0) {
                mainFrame.tabWidth = tabWidth;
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
