/*
 * Shows a window that lists the active downloads and exposes them through static members so that
 * download code can add and remove rows without holding a reference to the frame. The constructor
 * builds the components, tries to set the icon, and then publishes the list panel and the "No
 * Downloads in Progress" label into static fields. addPanel adds a row, records it in the shared
 * downloads list and hides the label. removePanel takes the row out again, and once the list is
 * empty it shows the label again and opens a completion dialog.
 */
package design;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class DownloadsFrame extends javax.swing.JFrame {
   
    //holds the panels of all active downloads
    public static List downloads = new LinkedList();
    
    //other classes can access the downloads panel and instance variable downloadProgress
    public static JPanel DownloadsPanelStatic = null;
    /**
     * Both fields stay null until a DownloadsFrame has been constructed, and each new frame
     * overwrites them, so addPanel and removePanel always act on the frame that was built most
     * recently.
     */
    public static JLabel DownloadProgressStatic = null;
    
    //create a new Downloads Frame
    public DownloadsFrame() {
        initComponents();
        setIcon();
        
        // This must run after initComponents, because it reconfigures DownloadsPanel and
        // downloadProgress, and both are still null before that call.
        customChanges();
    }
    
    //set icon image for the JFrame
    public void setIcon(){
        // Any exception while loading the icon, such as a missing resource giving a null URL, is
        // swallowed, and the frame keeps its default icon.
        try{
            URL iconURL = getClass().getResource("/resources/icon_32.png");
            ImageIcon icon = new ImageIcon(iconURL);
            setIconImage(icon.getImage());
        }catch(Exception ex){
            return;
        }
    }
    
    //some manual setting of UI components
    public void customChanges(){
        getContentPane().setBackground(new Color(102, 102, 102));
        
        // Passing null centres the window on the screen, using the size that pack gave it in
        // initComponents.
        setLocationRelativeTo(null);
        
        // This replaces the GroupLayout from initComponents. downloadProgress stays a child
        // because GroupLayout added it, so BoxLayout stacks it first, with each added download
        // panel below it.
        DownloadsPanel.setLayout(new BoxLayout(DownloadsPanel, BoxLayout.Y_AXIS));
        
        // Static aliases let other classes reach this frame's components without a reference to
        // the frame itself.
        DownloadsPanelStatic = DownloadsPanel;
        DownloadProgressStatic = downloadProgress;
        
        // Only the height is forced to 720. The width stays whatever pack computed, and the frame
        // is not resizable.
        setSize(getWidth(), 720);
        // Only a lower bound: the download panels set the height, so the scroll pane scrolls once
        // they outgrow it.
        DownloadsPanel.setMinimumSize(new Dimension(991, 100));
    }
    
    /**
     * Precondition: a DownloadsFrame must already exist, otherwise DownloadsPanelStatic is null
     * and this throws. validate re-runs the BoxLayout so the new row appears right away.
     */
    public static void addPanel(JPanel panel){
        DownloadsPanelStatic.add(panel);
        DownloadsPanelStatic.validate();
        
        downloads.add(panel);
   
        // With at least one row present, the empty-state label is hidden.
        DownloadProgressStatic.setVisible(false);
    }
    
    /**
     * total and albumName are used only for the dialog, so when several downloads run, the message
     * names the last one removed.
     */
    public static void removePanel(JPanel panel, int total, String albumName){
        DownloadsPanelStatic.remove(panel);
        DownloadsPanelStatic.validate();
        DownloadsPanelStatic.repaint();
        
        downloads.remove(panel);
       
        // The list size, not the panel's child count, decides when everything is done. The label
        // and the dialog appear only when the last tracked panel goes, for example when two
        // downloads are active and the second one is removed.
        if(downloads.size() <= 0){
            DownloadProgressStatic.setVisible(true);
       
            JOptionPane.showMessageDialog(null, total + " photos from "+ albumName  + "downloaded, successfully!", "Download Complete!", JOptionPane.INFORMATION_MESSAGE, null);
        }
    }

    private void initComponents() {

        DownloadsScroll = new JScrollPane();
        DownloadsPanel = new JPanel();
        downloadProgress = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem2 = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItem1 = new JMenuItem();

        setTitle("My Downloads");
        // The fixed, non-resizable size means that only the scroll pane scrolls, which is why the
        // vertical scroll bar is always shown.
        setResizable(false);

        DownloadsScroll.setBackground(new Color(255, 255, 255));
        DownloadsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        DownloadsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        DownloadsPanel.setBackground(new Color(255, 255, 255));

        downloadProgress.setBackground(new Color(255, 255, 255));
        downloadProgress.setFont(new Font("Segoe UI", Font.BOLD, 11));
        downloadProgress.setForeground(new Color(153, 153, 153));
        downloadProgress.setHorizontalAlignment(SwingConstants.CENTER);
        downloadProgress.setText("No Downloads in Progress");
        downloadProgress.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10, new Color(255, 255, 255)));
        downloadProgress.setHorizontalTextPosition(SwingConstants.CENTER);
        downloadProgress.setOpaque(true);
        // The 940 width matches the horizontal group below. That layout is discarded later by
        // customChanges, so these sizes only shape the first pack.
        downloadProgress.setPreferredSize(new Dimension(940, 15));

        GroupLayout DownloadsPanelLayout = new GroupLayout(DownloadsPanel);
        DownloadsPanel.setLayout(DownloadsPanelLayout);
        DownloadsPanelLayout.setHorizontalGroup(
            DownloadsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(DownloadsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(downloadProgress, GroupLayout.PREFERRED_SIZE, 940, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(116, Short.MAX_VALUE))
        );
        DownloadsPanelLayout.setVerticalGroup(
            DownloadsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(DownloadsPanelLayout.createSequentialGroup()
                .addGap(36, 36, 36)
                .addComponent(downloadProgress, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(596, Short.MAX_VALUE))
        );

        // The list panel is the scrolled view, so rows added beyond the visible height scroll
        // rather than stretch the frame.
        DownloadsScroll.setViewportView(DownloadsPanel);

        jMenu1.setText("Downloads");

        // Ctrl+Shift+J triggers jMenuItem2ActionPerformed.
        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        jMenuItem2.setText("Download Destination");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);
        jMenu1.add(jSeparator1);

        // Ctrl+W triggers jMenuItem1ActionPerformed.
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        jMenuItem1.setText("Close");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(DownloadsScroll)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(DownloadsScroll, GroupLayout.DEFAULT_SIZE, 677, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the frame from the GroupLayout preferred sizes, including the 677 default
        // height of the scroll pane, before customChanges overrides the height.
        pack();
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        // Hides rather than disposes the frame. The static references stay valid, so downloads can
        // keep adding and removing rows while the frame is hidden.
        setVisible(false);
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        // A new DirectoryChooser is constructed on every click, and no reference to it is kept.
        new DirectoryChooser();
    }


    private JPanel DownloadsPanel;
    private JScrollPane DownloadsScroll;
    private JLabel downloadProgress;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JPopupMenu.Separator jSeparator1;
    
}
