/*
 * Builds the main window for one validated client and user, then hands its thumbnail panel, the
 * selection map, the download button and the loader menu to a CallToDisplayTaggedPhotos thread,
 * which fills the panel in the background. The download button reads the same map to choose
 * between a whole-album download and a selection download, and each download runs on its own
 * LoadPhotosFromAlbum thread. The constructor makes one DownloadsFrame, and the menu only shows it
 * again. Components must exist before the loader thread starts, because it gets them as arguments.
 */
package design;

import code.CallToDisplayTaggedPhotos;
import code.LoadPhotosFromAlbum;

import com.restfb.FacebookClient;
import com.restfb.types.User;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * Main window: the photos the user is tagged in, as thumbnails loaded page by page, and the button
 * that downloads them all or only the selected ones.
 */
public class AlbumFrame extends JFrame 
{
    /**
     * Kept so that every download thread started from the button uses the same client as the
     * thumbnail loader.
     */
    private FacebookClient facebookClient = null;
    /**
     * Only the id is kept; the name is used once, for the title.
     */
    private String userId = null;
    
    //maps the id of each selected photo to its thumbnail button
    private Map selectedPhotos = new HashMap();
    
    /**
     * Made once in the constructor, so each press of Show Downloads shows the same frame with its
     * earlier rows.
     */
    private DownloadsFrame downloadsFrame = null;
    
    /**
     * ValidateTokens calls this from an invokeLater task, so it runs on the event thread.
     */
    public AlbumFrame(FacebookClient facebookClient, User user) 
    {
        this.facebookClient = facebookClient;
        this.userId = user.getId();
        
        // initComponents calls pack, and customChanges centres the window by its size, so this
        // order is needed for the window to be centred.
        initComponents();
        setIcon();
        customChanges();
        // The title ends with the user's name; ProgramTest checks for that suffix.
        setTitle("The Albums Downloader - " + user.getName());
        
        // The one downloads window, hidden until asked for; creating it sets the statics that
        // downloads report to.
        downloadsFrame = new DownloadsFrame();
        
        // Started last, once every component it is given exists. ProgramTest's grid check shows
        // that 6 and 10 are the x and y of the first thumbnail: thumbnail i sits at (6 + 160 * (i
        // % 6), 10 + 160 * (i / 6)).
        new CallToDisplayTaggedPhotos(facebookClient, userId, AlbumPanel, 6, 10, "-1", selectedPhotos, downloadButton, loader).start();
    }
    
    //set icon image for the JFrame
    public void setIcon()
    {
        // When the resource is absent, getResource gives null and the ImageIcon constructor throws
        // on it; the empty catch then leaves the default window icon.
        try
        {
            URL iconURL = getClass().getResource("/resources/icon_32.png");
            ImageIcon icon = new ImageIcon(iconURL);
            setIconImage(icon.getImage());
        }
        catch(Exception e){}
    }
    
    public void customChanges()
    {
        getContentPane().setBackground(new Color(102, 102, 102));
        // A null argument centres the window on the screen; this is correct only after pack has
        // set the size.
        setLocationRelativeTo(null);
    }
    
    private void initComponents() 
    {
        AlbumScroll = new JScrollPane();
        AlbumPanel = new JPanel();
        downloadButton = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        loader = new JMenu();

        // Closing the main window calls System.exit, which also ends any download thread still
        // running.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        AlbumScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        AlbumScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // No layout manager: the loading threads place each thumbnail themselves.
        AlbumPanel.setLayout(null);
        AlbumPanel.setBackground(new Color(255, 255, 255));
        // A height of 170 fits one row of thumbnails (10 + 160 * 1 in ProgramTest's formula); the
        // loader makes it taller as rows are added.
        AlbumPanel.setPreferredSize(new Dimension(993, 170));
        AlbumScroll.setViewportView(AlbumPanel);

        downloadButton.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        downloadButton.setText("Download Album");
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadButtonActionPerformed(evt);
            }
        });

        jMenu1.setText("Downloads");

        // Ctrl+D opens the downloads window as well as the menu item does.
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        jMenuItem1.setText("Show Downloads");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);
        jMenuBar1.add(jMenu1);

        // Hidden by CallToDisplayTaggedPhotos after the last page.
        loader.setText("loading photos ...");
        // A disabled menu is used only as a status text in the menu bar; it cannot be clicked.
        loader.setEnabled(false);
        jMenuBar1.add(loader);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(AlbumScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(downloadButton))
                .addContainerGap())
        );
        // The scroll pane has a fixed height of 560 pixels, so taller content scrolls with the
        // scrollbar that is always shown.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(AlbumScroll, GroupLayout.PREFERRED_SIZE, 560, GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8)
                .addComponent(downloadButton)
                .addContainerGap())
        );

        pack();
    }

    /**
     * With photos selected only those are downloaded, otherwise the user's whole album.
     */
    private void downloadButtonActionPerformed(ActionEvent evt) 
    {
        // An empty map means nothing is selected, so the whole album of userId is downloaded.
        if(selectedPhotos.size() == 0)
        {
            new LoadPhotosFromAlbum(facebookClient, userId).start();
        }
        else
        {
            // The keys are copied into a new list, so clicks made while the download runs do not
            // change which photos that download saves.
            new LoadPhotosFromAlbum(facebookClient, userId, new ArrayList(selectedPhotos.keySet())).start();
        }
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) 
    {
        // Only shows the frame; it is hidden again by its Close button and never disposed here.
        downloadsFrame.setVisible(true);
    }

    private JScrollPane AlbumScroll;
    private JPanel AlbumPanel;
    private JButton downloadButton;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenu loader;
}
