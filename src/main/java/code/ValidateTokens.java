package code;

import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.FacebookEndpoints;
import com.restfb.Version;
import com.restfb.exception.FacebookOAuthException;
import com.restfb.types.User;

import design.AcceptTokens;
import design.AlbumFrame;

import java.awt.EventQueue;

/**
 * Validates a token by fetching its user. On success the token window closes and the main window
 * opens for that user; on failure the token window says so and can be used again.
 */
public class ValidateTokens extends Thread 
{
    private AcceptTokens acceptTokens = null;
    private String token = null;
    
    public ValidateTokens(AcceptTokens acceptTokens, String token) 
    {
        this.acceptTokens = acceptTokens;
        this.token = token;
    }
    
    public void run()
    {
        try
        {
            final FacebookClient facebookClient = createClient(token);
            final User user = facebookClient.fetchObject("me", User.class);
            
            // The windows are swapped on the event thread.
            EventQueue.invokeLater(new Runnable() 
            {
                public void run() 
                {
                    new AlbumFrame(facebookClient, user).setVisible(true);
                    acceptTokens.dispose();
                }
            });
        }
        catch(Exception e)
        {
            // Facebook refuses a bad token with an OAuth error; anything else, such as no
            // connection, is told apart.
            if(e instanceof FacebookOAuthException)
            {
                AcceptTokens.errorLabel.setText("invalid token! please check it and try again");
            }
            else
            {
                e.printStackTrace();
                AcceptTokens.errorLabel.setText("could not reach Facebook! please try again");
            }
            AcceptTokens.validateButtonStatic.setEnabled(true);
        }
    }
    
    /**
     * A client for the token. The system property graph.endpoint, when set, takes the place of
     * Facebook's Graph API address, e.g. the address of the stand-in in stubs/.
     */
    public static FacebookClient createClient(String token)
    {
        DefaultFacebookClient facebookClient = new DefaultFacebookClient(token, Version.LATEST);
        final String endpoint = System.getProperty("graph.endpoint");
        
        if(endpoint != null)
        {
            facebookClient.setFacebookEndpointUrls(new FacebookEndpoints() 
            {
                public String getGraphEndpoint()
                {
                    return endpoint;
                }
            });
        }
        return facebookClient;
    }
}
