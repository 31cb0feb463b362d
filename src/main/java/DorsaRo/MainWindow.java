/*
 * Print control window with a row of Print, Page Setup and Preview buttons, a choice of what to
 * print plus an option field, and a From/To range holding a hidden Export button. All four buttons
 * report to actionPerformed, which may first raise the range under protection, then exports,
 * prints through a PrinterJob, edits the page format, or previews. Print and preview both build a
 * Book from one of three printables picked by the choice index, with pages counted against the
 * stored page format. A ModeSelectionListener on the owner watches the choice.
 */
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
 * Print control window. Its widgets are stored on the owner SettingsDialog, and buildBook and
 * actionPerformed read them back from there.
 */
final class MainWindow extends JFrame implements ActionListener {
  /**
   * Shared by the three top buttons and scaled by Resources.fontIncrement.
   */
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
    Container contentPane = getContentPane();
    JPanel buttonPanel = new JPanel();
    printButton = new JButton(Resources.printButtonLabel);
    printButton.setFont(buttonFont);
    buttonPanel.add(printButton);
    printButton.addActionListener(this);
    pageSetupButton = new JButton(Resources.pageSetupButtonLabel);
    pageSetupButton.setFont(buttonFont);
    buttonPanel.add(pageSetupButton);
    pageSetupButton.addActionListener(this);
    previewButton = new JButton(Resources.printPreviewButtonLabel);
    previewButton.setFont(buttonFont);
    buttonPanel.add(previewButton);
    previewButton.addActionListener(this);
    // Export is created hidden and placed at the end of the range row, and is wired to this
    // listener like the other buttons.
    SettingsDialog.setExportButton(owner, new JButton("Export"));
    SettingsDialog.getExportButton(owner).setVisible(false);
    SettingsDialog.getExportButton(owner).addActionListener(this);
    owner.choicePanel = new JPanel();
    sourceLabel = new Label(Resources.printButtonLabel + ":");
    sourceLabel.setAlignment(Label.RIGHT);
    owner.choicePanel.add(sourceLabel);
    // Item order fixes the indexes buildBook and actionPerformed test: 0 circuits, 1 I/O tables, 2
    // custom functions.
    SettingsDialog.setPrintChoice(owner, new Choice());
    SettingsDialog.getPrintChoice(owner).add("Ladder Circuits");
    SettingsDialog.getPrintChoice(owner).add("I/O Tables");
    SettingsDialog.getPrintChoice(owner).add("Custom Functions");
    owner.choicePanel.add(SettingsDialog.getPrintChoice(owner));
    SettingsDialog.setOptionLabel(owner, new Label("No. of Contacts"));
    SettingsDialog.getOptionLabel(owner).setAlignment(Label.RIGHT);
    // Defaults to 10. For circuits it is the third CircuitPrinter argument; for custom functions
    // it becomes owner.tabWidth.
    SettingsDialog.setOptionField(owner, new TextField("10"));
    owner.choicePanel.add(SettingsDialog.getOptionLabel(owner));
    owner.choicePanel.add(SettingsDialog.getOptionField(owner));
    owner.rangePanel = new JPanel();
    fromLabel = new Label("From:");
    toLabel = new Label("To:");
    SettingsDialog.setStartField(owner, new TextField("1"));
    SettingsDialog.setEndField(owner, new TextField("1"));
    // To defaults to lineCount - 1 when that is at least 1, otherwise it stays 1; for example, 12
    // lines gives To 11.
    int lastCircuit = TL50.ladderEditor.lineCount - 1;
    if (lastCircuit >= 1) {
      SettingsDialog.getEndField(owner).setText(String.valueOf(lastCircuit));
    }
    owner.rangePanel.add(fromLabel);
    owner.rangePanel.add(SettingsDialog.getStartField(owner));
    owner.rangePanel.add(toLabel);
    owner.rangePanel.add(SettingsDialog.getEndField(owner));
    owner.rangePanel.add(SettingsDialog.getExportButton(owner));
    contentPane.add(buttonPanel, "North");
    // Added without a constraint, the choice row goes to the center of the content pane's default
    // BorderLayout.
    contentPane.add(owner.choicePanel);
    contentPane.add(owner.rangePanel, "South");
    ModeSelectionListener sel = new ModeSelectionListener(owner);
    SettingsDialog.getPrintChoice(owner).addItemListener(sel);
  }

  /**
   * Letter size in points (612 by 792) with a 36-point margin on every side. This leaves 612 - 72
   * = 540 by 792 - 72 = 720 printable.
   */
  private void applyDefaultPageFormat() {
    SettingsDialog.setPageFormat(owner, new PageFormat());
    Paper paper;
    (paper = SettingsDialog.getPageFormat(owner).getPaper()).setSize(612.0D, 792.0D);
    paper.setImageableArea(36.0D, 36.0D, 540.0D, 720.0D);
    // The changed Paper is set back on the format so its size and area apply.
    SettingsDialog.getPageFormat(owner).setPaper(paper);
  }

  /**
   * Creates the page format on first use. Each branch stores its page count in owner.pageCount and
   * appends exactly that many pages.
   */
  private Book buildBook() {
    if (SettingsDialog.getPageFormat(owner) == null) {
      applyDefaultPageFormat();
    }
    Book book = new Book();
    if (SettingsDialog.getPrintChoice(owner).getSelectedIndex() == 0) {
      CircuitPrinter circuitPrinter = new CircuitPrinter(owner, SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getOptionField(owner).getText()));
      // The page count comes from a layout pass with this window's Graphics, and the same count
      // sizes the Book entry.
      owner.pageCount = circuitPrinter.paginate((Graphics2D)getGraphics(), SettingsDialog.getPageFormat(owner));
      book.append(circuitPrinter, SettingsDialog.getPageFormat(owner), owner.pageCount);
    } else {
      if (SettingsDialog.getPrintChoice(owner).getSelectedIndex() == 1) {
        IoListPrintable ioListPrinter = new IoListPrintable(owner, SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()));
        owner.pageCount = ioListPrinter.getPageCount((Graphics2D)getGraphics(), SettingsDialog.getPageFormat(owner));
        book.append(ioListPrinter, SettingsDialog.getPageFormat(owner), owner.pageCount);
      } else {
        PagePrinter pagePrinter = new PagePrinter(owner, SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()), SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()));
        owner.pageCount = pagePrinter.layoutPages((Graphics2D)getGraphics(), SettingsDialog.getPageFormat(owner));
        // For custom functions the third field goes to owner.tabWidth, set only after layoutPages has
        // already counted the pages.
        owner.tabWidth = SettingsDialog.parseIntOrOne(SettingsDialog.getOptionField(owner).getText());
        book.append(pagePrinter, SettingsDialog.getPageFormat(owner), owner.pageCount);
      }
    }
    return book;
  }

  /**
   * Every source is compared by identity with the four buttons; any other source does nothing
   * after the range check.
   */
  public final void actionPerformed(ActionEvent ae) {
    Object obj = ae.getSource();
    // Runs before any button is handled. When protection is on (menuPanel.isAuthorized()) and circuits are chosen,
    // From and To values below menuPanel.page are raised to page+2, the first circuit after the protected ones.
    if (owner.program.menuPanel.isAuthorized()) {
      if (SettingsDialog.getPrintChoice(owner).getSelectedIndex() == 0) {
        if (SettingsDialog.parseIntOrOne(SettingsDialog.getStartField(owner).getText()) < owner.program.menuPanel.page) {
          // A value equal to page is not raised: with page 4, From 2 becomes 6, but From 4 stays
          // 4.
          SettingsDialog.getStartField(owner).setText(String.valueOf(owner.program.menuPanel.page + 2));
        }
        if (SettingsDialog.parseIntOrOne(SettingsDialog.getEndField(owner).getText()) < owner.program.menuPanel.page) {
          SettingsDialog.getEndField(owner).setText(String.valueOf(owner.program.menuPanel.page + 2));
        }
      }
    }
    // Export acts only for I/O tables and custom functions, does nothing for circuits, and returns
    // before the print branches either way.
    if (obj == SettingsDialog.getExportButton(owner)) {
      if (SettingsDialog.getPrintChoice(owner).getSelectedIndex() == 1) {
        owner.exportIoTable();
      } else {
        if (SettingsDialog.getPrintChoice(owner).getSelectedIndex() == 2) {
          owner.exportCustomFunctions();
        }
      }
      return;
    }
    if (obj == printButton) {
      PrinterJob job;
      (job = PrinterJob.getPrinterJob()).setPageable(buildBook());
      // Printing runs only if the print dialog is confirmed; an exception from print is shown in a
      // message box instead of propagating.
      if (job.printDialog()) {
        try {
          job.print();
        } catch (Exception exp) {
          JOptionPane.showMessageDialog(this, exp);
        }
      }
    } else {
      if (obj == pageSetupButton) {
        // The page dialog starts from the stored format, built with defaults on first use, and its
        // result becomes the stored format.
        PrinterJob job = PrinterJob.getPrinterJob();
        if (SettingsDialog.getPageFormat(owner) == null) {
          applyDefaultPageFormat();
        }
        SettingsDialog.setPageFormat(owner, job.pageDialog(SettingsDialog.getPageFormat(owner)));
      } else {
        if (obj == previewButton) {
          // Preview builds a fresh Book, so range and option edits made since the last print are
          // picked up.
          BookPreviewDialog preview;
          (preview = new BookPreviewDialog(buildBook())).show();
        }
      }
    }
  }
}
