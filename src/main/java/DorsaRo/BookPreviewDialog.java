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

/**
 * Pages through a java.awt.print.Book one page at a time in a PagePreviewPanel; the label shows
 * the 1-based page and the total.
 */
final class BookPreviewDialog extends JDialog implements ActionListener
{
    private Book book;
    private Font font;
    private JButton nextButton;
    private JButton prevButton;
    private JButton closeButton;
    private PagePreviewPanel pageView;
    private Label pageLabel;
    
    public BookPreviewDialog(final Book book) {
        this.font = new Font(Resources.dialogFontName, 0, 12 + Resources.fontIncrement);
        this.book = book;
        final Book book2 = book;
        final BookPreviewDialog bookPreviewDialog = this;
        bookPreviewDialog.setSize(400, 400);
        final Container contentPane = bookPreviewDialog.getContentPane();
        bookPreviewDialog.pageView = new PagePreviewPanel(book2);
        contentPane.add(bookPreviewDialog.pageView, "Center");
        final JPanel panel = new JPanel();
        bookPreviewDialog.pageLabel = new Label();
        // Assumes the panel opens on index 0; an empty book still reads "Page 1/0".
        bookPreviewDialog.pageLabel.setText(new StringBuffer().append("Page 1/").append(book2.getNumberOfPages()).toString());
        panel.add(bookPreviewDialog.pageLabel);
        bookPreviewDialog.prevButton = new JButton(Resources.previousButtonLabel);
        bookPreviewDialog.prevButton.setFont(bookPreviewDialog.font);
        panel.add(bookPreviewDialog.prevButton);
        bookPreviewDialog.prevButton.addActionListener(bookPreviewDialog);
        bookPreviewDialog.nextButton = new JButton(Resources.nextButtonLabel);
        bookPreviewDialog.nextButton.setFont(bookPreviewDialog.font);
        panel.add(bookPreviewDialog.nextButton);
        bookPreviewDialog.nextButton.addActionListener(bookPreviewDialog);
        bookPreviewDialog.closeButton = new JButton(Resources.closeButtonLabel);
        bookPreviewDialog.closeButton.setFont(bookPreviewDialog.font);
        panel.add(bookPreviewDialog.closeButton);
        bookPreviewDialog.closeButton.addActionListener(bookPreviewDialog);
        contentPane.add(panel, "South");
        bookPreviewDialog.setTitle(Resources.printPreviewButtonLabel);
    }
    
    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        final Object source;
        if ((source = actionEvent.getSource()) == this.nextButton) {
            // The label is rebuilt from pageView.pageIndex after the move rather than counted
            // here, so it always matches the page the panel shows.
            this.pageView.movePage(1);
            this.pageLabel.setText(new StringBuffer().append("Page ").append(this.pageView.pageIndex + 1).append("/").append(this.book.getNumberOfPages()).toString());
        }
        else if (source == this.prevButton) {
            this.pageView.movePage(-1);
            this.pageLabel.setText(new StringBuffer().append("Page ").append(this.pageView.pageIndex + 1).append("/").append(this.book.getNumberOfPages()).toString());
        }
        else if (source == this.closeButton) {
            // Only hides the dialog, it is not disposed.
            this.setVisible(false);
        }
    }
}
