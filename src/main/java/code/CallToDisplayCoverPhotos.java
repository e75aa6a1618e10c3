package code;

import com.restfb.FacebookClient;
import com.restfb.types.Photo;

import java.awt.Image;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Replaces the placeholder icon of each thumbnail button of one page with the photo itself, scaled
 * to the 150x150 thumbnail. A photo that fails keeps its placeholder.
 */
public class CallToDisplayCoverPhotos extends Thread 
{
    private FacebookClient facebookClient = null;
    private List buttons = null;
    
    public CallToDisplayCoverPhotos(FacebookClient facebookClient, List buttons) 
    {
        this.facebookClient = facebookClient;
        this.buttons = buttons;
    }
    
    public void run()
    {
        Iterator itr = buttons.iterator();
        
        while(itr.hasNext())
        {
            JButton button = (JButton) itr.next();
            
            try
            {
                // The photo id is the third ":"-separated field of the button's text.
                String photoId = button.getText().split(":")[2];
                Photo photo = facebookClient.fetchObject(photoId, Photo.class);
                
                Image image = ImageIO.read(new URL(photo.getPicture()));
                button.setIcon(new ImageIcon(image.getScaledInstance(150, 150, Image.SCALE_SMOOTH)));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
