package design;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Plain splash window shown while the program starts. It closes itself after a moment, and the
 * constructor returns then.
 */
public class Splash extends JDialog 
{
    public Splash()
    {
        initComponents();
        setLocationRelativeTo(null);
        
        // A Swing timer closes the window. Being modal, it keeps the caller waiting till then while
        // the event thread goes on dispatching.
        Timer timer = new Timer(2000, new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
        setVisible(true);
    }
    
    private void initComponents() 
    {
        jLabel1 = new JLabel();

        jLabel1.setFont(new Font("Segoe UI Light", Font.PLAIN, 40));
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setBackground(new Color(45, 60, 90));
        jLabel1.setOpaque(true);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("The Albums Downloader");

        setModal(true);
        setUndecorated(true);
        getContentPane().add(jLabel1);
        setSize(500, 200);
    }
    private JLabel jLabel1;
}
