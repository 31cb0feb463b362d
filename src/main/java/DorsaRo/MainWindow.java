package DorsaRo;

import java.awt.Choice;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Print control window. Its widgets are stored on the owner SettingsDialog, and buildPrintable and
 * actionPerformed read them back from there.
 */
final class MainWindow extends JFrame implements ActionListener {
  private Font buttonFont = new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement);
  private JButton printButton;
  private JButton pageSetupButton;
  private JButton previewButton;
  private Label sourceLabel;
  private Label fromLabel;
  private Label toLabel;
  private final SettingsDialog owner;
  public MainWindow(SettingsDialog owner) {
    this.owner = owner;
    setTitle(Resources.printingTitle);
    setLocation(50, 50);
    setSize(400, 180);
    setResizable(false);
    setTitle(Resources.printControlPanelTitle);
    addWindowListener(new WindowCloseAdapter3(this));
    Container cp = getContentPane();
    JPanel pnlMain = new JPanel();
    printButton = new JButton(Resources.printButtonLabel);
    printButton.setFont(buttonFont);
    pnlMain.add(printButton);
    printButton.addActionListener(this);
    pageSetupButton = new JButton(Resources.pageSetupButtonLabel);
    pageSetupButton.setFont(buttonFont);
    pnlMain.add(pageSetupButton);
    pageSetupButton.addActionListener(this);
    previewButton = new JButton(Resources.printPreviewButtonLabel);
    previewButton.setFont(buttonFont);
    pnlMain.add(previewButton);
    previewButton.addActionListener(this);
    SettingsDialog.setApplyButton(owner, new JButton("Export"));
    SettingsDialog.getApplyButton(owner).setVisible(false);
    SettingsDialog.getApplyButton(owner).addActionListener(this);
    owner.buttonPanel = new JPanel();
    sourceLabel = new Label(Resources.printButtonLabel + ":");
    sourceLabel.setAlignment(Label.RIGHT);
    owner.buttonPanel.add(sourceLabel);
    SettingsDialog.setFunctionChoice(owner, new Choice());
    // The order of these items is the index tested elsewhere: 0 ladder circuits, 1 I/O tables, 2
    // custom functions.
    SettingsDialog.getFunctionChoice(owner).add("Ladder Circuits");
    SettingsDialog.getFunctionChoice(owner).add("I/O Tables");
    SettingsDialog.getFunctionChoice(owner).add("Custom Functions");
    owner.buttonPanel.add(SettingsDialog.getFunctionChoice(owner));
    SettingsDialog.setStatusLabel(owner, new Label("No. of Contacts"));
    SettingsDialog.getStatusLabel(owner).setAlignment(Label.RIGHT);
    SettingsDialog.setTextField(owner, new TextField("10"));
    owner.buttonPanel.add(SettingsDialog.getStatusLabel(owner));
    owner.buttonPanel.add(SettingsDialog.getTextField(owner));
    owner.diagramPanel = new JPanel();
    fromLabel = new Label("From:");
    toLabel = new Label("To:");
    SettingsDialog.setStartField(owner, new TextField("1"));
    SettingsDialog.setEndField(owner, new TextField("1"));
    // The To field defaults to lineCount - 1 when that is at least 1; otherwise it stays "1".
    int TERMINALS = TL50.ladderEditor.lineCount - 1;
    if (TERMINALS >= 1) {
      SettingsDialog.getEndField(owner).setText(String.valueOf(TERMINALS));
    }
    owner.diagramPanel.add(fromLabel);
    owner.diagramPanel.add(SettingsDialog.getStartField(owner));
    owner.diagramPanel.add(toLabel);
    owner.diagramPanel.add(SettingsDialog.getEndField(owner));
    owner.diagramPanel.add(SettingsDialog.getApplyButton(owner));
    cp.add(pnlMain, "North");
    cp.add(owner.buttonPanel);
    cp.add(owner.diagramPanel, "South");
    ModeSelectionListener sel = new ModeSelectionListener(owner);
    SettingsDialog.getFunctionChoice(owner).addItemListener(sel);
  }

  /**
   * US Letter in points, 612x792 (8.5x11 in), with 36pt (half-inch) margins, leaving 540x720
   * imageable.
   */
  private void applyDefaultPageFormat() {
    SettingsDialog.setPageFormat(owner, new PageFormat());
    Paper p;
    (p = SettingsDialog.getPageFormat(owner).getPaper()).setSize(612.0D, 792.0D);
    p.setImageableArea(36.0D, 36.0D, 540.0D, 720.0D);
    SettingsDialog.getPageFormat(owner).setPaper(p);
  }

  /**
   * Creates the page format on first use. Each branch stores its page count in owner.index and
   * appends exactly that many pages.
   */
  private Book buildPrintable() {
    if (SettingsDialog.getPageFormat(owner) == null) {
      applyDefaultPageFormat();
    }
    Book xbook = new Book();
    if (SettingsDialog.getFunctionChoice(owner).getSelectedIndex() == 0) {
      // Fields are read through parseIntOrOne.
      CircuitPrinter circuitPrinter = new CircuitPrinter(owner, SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getTextField(owner).getText()));
      owner.index = circuitPrinter.paginate((Graphics2D)getGraphics(), SettingsDialog.getPageFormat(owner));
      xbook.append(circuitPrinter, SettingsDialog.getPageFormat(owner), owner.index);
    } else {
      if (SettingsDialog.getFunctionChoice(owner).getSelectedIndex() == 1) {
        IoListPrintable ioListPrinter = new IoListPrintable(owner, SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()));
        owner.index = ioListPrinter.getPageCount((Graphics2D)getGraphics(), SettingsDialog.getPageFormat(owner));
        xbook.append(ioListPrinter, SettingsDialog.getPageFormat(owner), owner.index);
      } else {
        PagePrinter pagePrinter = new PagePrinter(owner, SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()));
        owner.index = pagePrinter.layoutPages((Graphics2D)getGraphics(), SettingsDialog.getPageFormat(owner));
        // For custom functions the third field goes to owner.depth, set only after layoutPages has
        // already counted the pages.
        owner.depth = SettingsDialog.parseIntOrOne(SettingsDialog.getTextField(owner).getText());
        xbook.append(pagePrinter, SettingsDialog.getPageFormat(owner), owner.index);
      }
    }
    return xbook;
  }

  public final void actionPerformed(ActionEvent ae) {
    Object obj = ae.getSource();
    // Runs before any button is handled. When protection is on (menuPanel.isAuthorized()) and circuits are chosen,
    // From and To values below menuPanel.page are raised to page+2, the first circuit after the protected ones.
    if (owner.program.menuPanel.isAuthorized()) {
      if (SettingsDialog.getFunctionChoice(owner).getSelectedIndex() == 0) {
        if (SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()) < owner.program.menuPanel.page) {
          SettingsDialog.getStartField(owner).setText(String.valueOf(owner.program.menuPanel.page + 2));
        }
        if (SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()) < owner.program.menuPanel.page) {
          SettingsDialog.getEndField(owner).setText(String.valueOf(owner.program.menuPanel.page + 2));
        }
      }
    }
    if (obj == SettingsDialog.getApplyButton(owner)) {
      if (SettingsDialog.getFunctionChoice(owner).getSelectedIndex() == 1) {
        owner.exportIoTable();
      } else {
        if (SettingsDialog.getFunctionChoice(owner).getSelectedIndex() == 2) {
          owner.exportCustomFunctions();
        }
      }
      // Export returns before the print buttons are checked; with choice 0 it does nothing.
      return;
    }
    if (obj == printButton) {
      PrinterJob job;
      (job = PrinterJob.getPrinterJob()).setPageable(buildPrintable());
      // Prints only when the user confirms the dialog; any exception is shown in a message box.
      if (job.printDialog()) {
        try {
          job.print();
        } catch (Exception exp) {
          JOptionPane.showMessageDialog(this, exp);
        }
      }
    } else {
      if (obj == pageSetupButton) {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (SettingsDialog.getPageFormat(owner) == null) {
          applyDefaultPageFormat();
        }
        // pageDialog returns the format passed in when cancelled, so the stored format is kept.
        SettingsDialog.setPageFormat(owner, job.pageDialog(SettingsDialog.getPageFormat(owner)));
      } else {
        if (obj == previewButton) {
          BookPreviewDialog pv;
          (pv = new BookPreviewDialog(buildPrintable())).show();
        }
      }
    }
  }
}
