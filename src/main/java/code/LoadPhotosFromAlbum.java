package code;

import com.restfb.FacebookClient;

public class LoadPhotosFromAlbum extends Thread 
{
    private FacebookClient facebookClient = null;
    private String albumId = null;
    
    /**
     * The client and album id are kept as given; neither is checked.
     */
    public LoadPhotosFromAlbum(FacebookClient facebookClient, String albumId) 
    {
        this.facebookClient = facebookClient;
        this.albumId = albumId;
    }
    
    public void run()
    {
        
    }
}
