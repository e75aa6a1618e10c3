/*
 * Fills a panel with one placeholder thumbnail button per photo the user is tagged in, and lets
 * clicks toggle photos in and out of a selection map. It runs on its own thread and fetches one
 * page of up to 100 photos. It lays that page out in a grid that continues from the x and y it was
 * given, then hands its buttons to CallToDisplayCoverPhotos. When the next-page URL carries an
 * until value, it starts a new instance with the same panel, selection map, download button and
 * loader menu, plus the updated position, so every page of the chain shares that state.
 */
package code;

import com.restfb.Connection;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.types.Photo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CallToDisplayTaggedPhotos extends Thread implements ActionListener 
{
    private FacebookClient facebookClient = null;
    private String userId = null;
    private JPanel AlbumPanel = null;
    private Connection<Photo> albumPhotos = null;
    private List photos = null;
    private Iterator itr = null;
    private List buttons = new ArrayList();    
    /**
     * Grid position of the next thumbnail in the panel, carried from one page's instance to the
     * next.
     */
    private double x = 6, y = 10;
    /**
     * "-1" marks the first page, which is fetched without an until parameter.
     */
    private String until = "-1";
    
    private Map selectedPhotos = null;
    private JButton downloadButton = null;
    
    private JMenu loader = null;
    
    public CallToDisplayTaggedPhotos(FacebookClient facebookClient, String userId , JPanel AlbumPanel, double x, double y, String until, Map selectedPhotos, JButton downloadButton, JMenu loader) 
    {
        this.facebookClient = facebookClient;
        this.userId = userId;
        this.AlbumPanel = AlbumPanel;
        this.x = x;
        this.y = y;
        this.until = until;
        this.selectedPhotos = selectedPhotos;
        this.downloadButton = downloadButton;
        
        this.loader = loader;
    } 
    
    public void run()
    {
        String nextURL = null;
        
        try
        {
            if(until.equals("-1"))
            {
                albumPhotos = facebookClient.fetchConnection(userId + "/photos", Photo.class, Parameter.with("type", "tagged"), Parameter.with("limit", 100));
            }
            else
            {
                albumPhotos = facebookClient.fetchConnection(userId + "/photos", Photo.class, Parameter.with("type", "tagged"), Parameter.with("limit", 100), Parameter.with("until", until));
            }

            nextURL = albumPhotos.getNextPageUrl();
            photos = albumPhotos.getData();
            itr = photos.iterator();


            while(itr.hasNext())
            {
                Photo photo = (Photo) itr.next();
                String photoId = photo.getId();
                // The button text carries the photo id as its third colon-separated field, which
                // actionPerformed reads back; the size-0 font keeps that text from showing over
                // the icon.
                JButton thumbnail = new JButton("bogus:bogus:"+photoId);
                
                thumbnail.setSize(150,150);
                
                thumbnail.setFont(new Font("Arial", Font.PLAIN, 0));
                
                
                thumbnail.setLocation((int)Math.floor(x), (int)Math.floor(y));
                thumbnail.addActionListener(this);
                
                buttons.add(thumbnail);
                // Cells are 160 apart for 150-wide buttons. From x = 6 the buttons land at 6, 166,
                // 326, 486, 646 and 806; after 806, x becomes 966, and 966 + 160 > 976, so the row
                // wraps to x = 6.33 one cell lower, giving six per row.
                x += 160;
                
                if(x + 160 > 976)
                {
                    x = 6.33;
                    y += 160;
                }
                
                ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/resources/photo.png")));
                thumbnail.setIcon(icon);
                
                thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
                thumbnail.setVerticalTextPosition(SwingConstants.CENTER);
                
                AlbumPanel.add(thumbnail);
                AlbumPanel.repaint();
                AlbumPanel.setPreferredSize(new Dimension(993, (int)y));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "could not load all the tagged photos! please try again", "Loading Failed!", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {            
            // A row that was started but not filled (x not at the 6.33 wrap value) still needs its
            // 160 of height; for example, y = 330 with x = 326 gives 490.
            double height = y;
            
            if(x != 6.33)
            {
                height += 160;
            }
            AlbumPanel.setPreferredSize(new Dimension(993, (int)height));
            
            // This runs even after a failed fetch, with whatever buttons this page made.
            new CallToDisplayCoverPhotos(facebookClient, buttons).start();       
            
            try
            {
                // With no next page, or no until value in it, the chain ends here and the loader
                // menu is hidden; a failure while parsing the URL ends it the same way.
                if(nextURL == null || !nextURL.matches(".*[?&]until=.*"))
                {
                    loader.setVisible(false);
                }
                else 
                {
                    // The next page is asked for with the value of the next-page URL's until
                    // parameter, with %3D decoded back to "=".
                    String until = nextURL.replaceFirst(".*[?&]until=([^&#]*).*", "$1");
                    until = until.replace("%3D", "=");

                    // The next page continues the grid at this page's x and y and shares the same
                    // selection map.
                    new CallToDisplayTaggedPhotos(facebookClient, userId, AlbumPanel, x, y, until, selectedPhotos, downloadButton , loader).start();
                }
            }
            catch(Exception e)
            {
                loader.setVisible(false);
            }
        }
    }

    /**
     * Toggles a thumbnail's selection, keyed by photo id in the shared map. Selecting shrinks the
     * button from 150 to 140 and moves it 5 right and 5 down so it stays centered in its cell;
     * deselecting undoes both. The download button's text names the download that applies:
     * selected photos while the map has entries, the whole album once it is empty.
     */
    public void actionPerformed(ActionEvent e) 
    {
        JButton selectedButton = (JButton) e.getSource();
        String photoId = selectedButton.getText().split(":")[2];
        
        if(selectedPhotos.containsKey(photoId))
        {
            JButton thumbnail = (JButton) selectedPhotos.get(photoId);
            int x = thumbnail.getLocation().x;
            int y = thumbnail.getLocation().y;

            x = x - 5;
            y = y - 5;

            thumbnail.setSize(150, 150);
            thumbnail.setLocation(x, y);  

            selectedPhotos.remove(photoId);
            
            if(selectedPhotos.size() == 0)
            {
                downloadButton.setText("Download Album");
            }
        }
        else
        {
            int x = selectedButton.getLocation().x;
            int y = selectedButton.getLocation().y; 
        
            x = x + 5;
            y = y + 5;

            selectedButton.setSize(140, 140);
            selectedButton.setLocation(x, y);  

            selectedPhotos.put(photoId, selectedButton);
            
            downloadButton.setText("Download Selected Photos");
        }
    }
}
