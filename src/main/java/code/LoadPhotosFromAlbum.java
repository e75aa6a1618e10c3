package code;

import com.restfb.Connection;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.types.NamedFacebookType;
import com.restfb.types.Photo;

import design.DirectoryChooser;
import design.DownloadsFrame;
import design.SingleDownloadPanel;

import java.awt.EventQueue;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Downloads every photo of an album, or only the given photos, into DirectoryChooser.path, with a
 * progress panel in the downloads window.
 */
public class LoadPhotosFromAlbum extends Thread 
{
    private FacebookClient facebookClient = null;
    private String albumId = null;
    /**
     * The ids of the photos to download; null means every photo of the album.
     */
    private List photoIds = null;
    
    /**
     * The client and album id are kept as given; neither is checked.
     */
    public LoadPhotosFromAlbum(FacebookClient facebookClient, String albumId) 
    {
        this.facebookClient = facebookClient;
        this.albumId = albumId;
    }
    
    public LoadPhotosFromAlbum(FacebookClient facebookClient, String albumId, List photoIds) 
    {
        this(facebookClient, albumId);
        this.photoIds = photoIds;
    }
    
    public void run()
    {
        try
        {
            String whose = facebookClient.fetchObject(albumId, NamedFacebookType.class).getName();
            
            if(photoIds != null)
            {
                download("Selected Photos - " + whose);
                return;
            }
            photoIds = new ArrayList();
            String until = null;
            
            // Pages are asked for the way CallToDisplayTaggedPhotos does: with the until value of
            // the next-page URL, until there is no next page or it has no until value.
            do
            {
                Connection<Photo> albumPhotos = (until == null) ? facebookClient.fetchConnection(albumId + "/photos", Photo.class, Parameter.with("limit", 100)) : facebookClient.fetchConnection(albumId + "/photos", Photo.class, Parameter.with("limit", 100), Parameter.with("until", until));
                
                Iterator itr = albumPhotos.getData().iterator();
                while(itr.hasNext())
                {
                    photoIds.add(((Photo) itr.next()).getId());
                }
                
                String nextURL = albumPhotos.getNextPageUrl();
                until = (nextURL == null || !nextURL.matches(".*[?&]until=.*")) ? null : nextURL.replaceFirst(".*[?&]until=([^&#]*).*", "$1").replace("%3D", "=");
            }
            while(until != null);
            
            download("All Photos - " + whose);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Saves the largest image of each photo in photoIds into DirectoryChooser.path, named by the
     * photo id, and counts each photo on a new panel of the downloads window, a failed one too, so
     * that the last one removes the panel. label reads "what - whose".
     */
    private void download(String label) throws Exception
    {
        if(DirectoryChooser.path == null)
        {
            // The chooser's modal dialog is built and shown on the event thread; this thread waits.
            EventQueue.invokeAndWait(new Runnable() 
            {
                public void run() 
                {
                    new DirectoryChooser();
                }
            });
        }
        File folder = new File(DirectoryChooser.path);
        
        final SingleDownloadPanel panel = new SingleDownloadPanel();
        panel.updateTopLabel(label);
        panel.updateBottomLabel("0/" + photoIds.size());
        panel.setLimit(photoIds.size());
        
        // Shown windows are changed on the event thread only.
        EventQueue.invokeAndWait(new Runnable() 
        {
            public void run() 
            {
                DownloadsFrame.addPanel(panel);
                SwingUtilities.getWindowAncestor(panel).setVisible(true);
            }
        });
        
        Iterator itr = photoIds.iterator();
        while(itr.hasNext())
        {
            String photoId = (String) itr.next();
            
            try
            {
                Photo photo = facebookClient.fetchObject(photoId, Photo.class);
                Photo.Image largest = null;
                
                for(Photo.Image image : photo.getImages())
                {
                    if(largest == null || image.getWidth() * image.getHeight() > largest.getWidth() * largest.getHeight())
                    {
                        largest = image;
                    }
                }
                URL source = new URL(largest.getSource());
                String name = photoId + source.getPath().substring(source.getPath().lastIndexOf('.'));
                
                InputStream in = source.openStream();
                Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                in.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            EventQueue.invokeAndWait(new Runnable() 
            {
                public void run() 
                {
                    panel.updateProgressBar();
                }
            });
        }
    }
}
