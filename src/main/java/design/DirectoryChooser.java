/*
 * Asks the user for a download folder and keeps it in the static path field that the rest of the
 * program reads. Building the frame shows a directories-only open dialog right away and disposes
 * the frame once the dialog closes.
 */
package design;

import java.awt.Color;
import java.io.File;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class DirectoryChooser extends JFrame 
{      
    /**
     * Null until the first chooser is built, and non-null from then on.
     */
    public static String path = null;
    
    public DirectoryChooser() 
    {
        initComponents();
        setIcon();
        customChanges();
        intelligence();
    }

    public void setIcon()
    {
        try
        {
            URL iconURL = getClass().getResource("/resources/icon_32.png");
            ImageIcon icon = new ImageIcon(iconURL);
            setIconImage(icon.getImage());
        }
        catch (Exception e){}        
    }
    
    public void customChanges()
    {
        getContentPane().setBackground(new Color(255, 255, 255));
        setLocationRelativeTo(null);
    }
    
    public void intelligence()
    {
        
        // Reuses the last folder as the starting point. On first use, path is seeded with the
        // chooser's default directory, so cancelling still leaves a folder that
        // LoadPhotosFromAlbum then writes into.
        if(path != null)
        {
            jFileChooser1.setCurrentDirectory( new File(path));
        }
        else
        {
            File currentFile = jFileChooser1.getCurrentDirectory();
            path = currentFile.getAbsolutePath();
        }

        // showOpenDialog blocks until the user picks a folder or cancels; only an approval changes
        // path here.
        int result = jFileChooser1.showOpenDialog(this);
        if(result == JFileChooser.APPROVE_OPTION)
        {
            File selected = jFileChooser1.getSelectedFile();
            path = selected.getAbsolutePath();
        }
        dispose();
    }
         
    private void initComponents() 
    {
        jFileChooser1 = new JFileChooser();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jFileChooser1, GroupLayout.DEFAULT_SIZE, 744, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jFileChooser1, GroupLayout.DEFAULT_SIZE, 451, Short.MAX_VALUE));

        pack();
    }
    private JFileChooser jFileChooser1;
}
