/*
 * Shows a java.awt.print Book one page at a time in a PagePreviewPanel, with a page counter and
 * Previous, Next and Close buttons along the bottom. The dialog listens to its own buttons. Next
 * and Previous ask the panel to move by one page and then rebuild the "Page n/N" label from the
 * panel's pageIndex. Close only hides the window.
 */
package DorsaRo;

import java.awt.Container;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

final class BookPreviewDialog extends JDialog implements ActionListener
{
    /**
     * Kept only to read the total page count whenever the counter label is rebuilt.
     */
    private Book book;
    private Font font;
    private JButton nextButton;
    private JButton prevButton;
    private JButton closeButton;
    private PagePreviewPanel pageView;
    private Label pageLabel;
    
    public BookPreviewDialog(final Book book) {
        // Button font: the dialog font at 12 points plus the shared size increment.
        this.font = new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement);
        this.book = book;
        this.setSize(400, 400);
        final Container contentPane = this.getContentPane();
        this.pageView = new PagePreviewPanel(book);
        contentPane.add(this.pageView, "Center");
        final JPanel panel = new JPanel();
        this.pageLabel = new Label();
        // The counter begins as "Page 1/N", where N is the book's page count.
        this.pageLabel.setText(new StringBuffer().append("Page 1/").append(book.getNumberOfPages()).toString());
        panel.add(this.pageLabel);
        this.prevButton = new JButton(Resources.previousButtonLabel);
        this.prevButton.setFont(this.font);
        panel.add(this.prevButton);
        this.prevButton.addActionListener(this);
        this.nextButton = new JButton(Resources.nextButtonLabel);
        this.nextButton.setFont(this.font);
        panel.add(this.nextButton);
        this.nextButton.addActionListener(this);
        this.closeButton = new JButton(Resources.closeButtonLabel);
        this.closeButton.setFont(this.font);
        panel.add(this.closeButton);
        this.closeButton.addActionListener(this);
        contentPane.add(panel, "South");
        this.setTitle(Resources.printPreviewButtonLabel);
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        final Object source;
        // Buttons are told apart by reference. The label is rebuilt after movePage so that it
        // shows pageIndex as the panel left it, one-based; for example, index 2 of 5 reads "Page
        // 3/5".
        if ((source = actionEvent.getSource()) == this.nextButton) {
            this.pageView.movePage(1);
            this.pageLabel.setText(new StringBuffer().append("Page ").append(this.pageView.pageIndex + 1).append("/").append(this.book.getNumberOfPages()).toString());
        }
        else if (source == this.prevButton) {
            this.pageView.movePage(-1);
            this.pageLabel.setText(new StringBuffer().append("Page ").append(this.pageView.pageIndex + 1).append("/").append(this.book.getNumberOfPages()).toString());
        }
        else if (source == this.closeButton) {
            this.setVisible(false);
        }
    }
}
