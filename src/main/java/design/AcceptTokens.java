/*
 * Shows the start window where the user enters a token and starts its validation on a background
 * thread. main installs the WebLaF look and feel and builds the frame on the event thread. The
 * constructor exits the program when the lib folder check fails. Otherwise it shows the splash,
 * builds a GroupLayout form, moves the form's components onto a background-image label, and
 * publishes the validate button and message label through static fields. The Validate button and
 * the Enter key run the same check: a blank trimmed token only sets a message, and anything else
 * disables the button and starts ValidateTokens with this frame.
 */
package design;

import code.ValidateTokens;

import com.alee.laf.WebLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AcceptTokens extends JFrame 
{
    /**
     * Set by assignStaticVariables from the most recently built frame; null until one is built.
     */
    public static JLabel errorLabel = null;
    public static JButton validateButtonStatic = null;

    public AcceptTokens()
    {
        // The check runs before any window is built; on failure the process exits with status 0
        // once the message dialog closes.
        if(checkFiles() != 0)
        {
            JOptionPane.showMessageDialog(null, "lib folder missing! Please make sure the application is in the same path as the lib folder.\nOtherwise Download the application again.", "Folder Missing", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        
        // The order matters: customChanges and assignStaticVariables both use the components that
        // initComponents creates.
        splash();
        initComponents();
        setIcon();
        customChanges();
        assignStaticVariables();
    }
    
    /**
     * Returns 0 only when user.dir contains a "lib" folder holding exactly two entries; otherwise
     * returns 1.
     */
    public int checkFiles()
    {
        String dir = System.getProperty("user.dir");
        dir = dir + File.separator + "lib";
        
        File currDir = new File(dir);
        
        boolean check = false;
        
        if(currDir.exists())
        {
            String files[] = currDir.list();
            if(files.length == 2)
            {
                check = true;
            }
            else
            {
                check = false;
            }
        }
        else
        {
            check = false;
        }
        
        if(check)
        {
            return 0;
        }
        return 1;
    }
    
    public void splash()
    {
        new Splash();
    }

     public void setIcon()
    {
        try
        {
            URL iconURL = getClass().getResource("/resources/icon_32.png");
            ImageIcon icon = new ImageIcon(iconURL);
            // If the icon resource is missing, the failure is ignored and the default window icon
            // stays.
            setIconImage(icon.getImage());
        }
        catch (Exception e){}
    }
    
    public void customChanges()
    {
        // The background label becomes the content pane after pack() has laid out the form under
        // the GroupLayout on the old content pane. The label lays nothing out itself, so the
        // components re-added below keep the positions and sizes pack() gave them and are drawn
        // over the image.
        setContentPane(new JLabel(new ImageIcon(AcceptTokens.class.getClassLoader().getResource("resources/back.jpg"))));
        
        // Centers the frame on screen at its packed size.
        setLocationRelativeTo(null);
        
        add(jLabel1);
        add(jLabel2);
        add(tokenValue);
        add(validateButton);
        add(jSeparator1);
        add(jLabel3);
        add(jLabel4);
        add(errorMsg);
    }
    
    public void assignStaticVariables()
    {
        // Each new frame replaces these references, so code that reads them sees the latest
        // frame's widgets.
        validateButtonStatic = validateButton;
        errorLabel = errorMsg;
    }
    
    private void initComponents() 
    {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        tokenValue = new JTextField();
        validateButton = new JButton();
        jSeparator1 = new JSeparator();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        error = new JLabel();
        errorMsg = new JLabel();

        // Closing this window ends the program.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("The Albums Downloader");
        setResizable(false);

        jLabel1.setFont(new Font("Segoe UI Light", Font.PLAIN, 75)); // NOI18N
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setText("hi! enter");

        jLabel2.setFont(new Font("Segoe UI Light", Font.PLAIN, 75)); // NOI18N
        jLabel2.setForeground(new Color(255, 255, 255));
        jLabel2.setText("token value");

        tokenValue.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tokenValueKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                tokenValueKeyTyped(evt);
            }
        });

        validateButton.setFont(new Font("Segoe UI", Font.PLAIN, 12)); // NOI18N
        validateButton.setText("Validate");
        validateButton.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                validateButtonMouseClicked(evt);
            }
        });
        validateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                validateButtonActionPerformed(evt);
            }
        });

        jLabel3.setBackground(new Color(255, 255, 255));
        jLabel3.setFont(new Font("Segoe UI", Font.BOLD, 12));
        jLabel3.setForeground(new Color(51, 51, 51));
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Created with love by Alex Sample");

        jLabel4.setFont(new Font("Segoe UI", Font.BOLD, 12));
        jLabel4.setForeground(new Color(51, 51, 51));
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("The Albums Downloader v1.0");

        error.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        error.setForeground(new Color(255, 255, 255));

        errorMsg.setFont(new Font("Segoe UI", Font.BOLD, 11));
        errorMsg.setForeground(new Color(255, 255, 255));
        errorMsg.setText("enter the token value obtained via the web app");

        // This layout belongs to the content pane that customChanges later replaces; its job is to
        // let pack() below size the frame and place the components.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSeparator1).addComponent(tokenValue).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(error, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE).addComponent(errorMsg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(validateButton)).addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel2)).addGap(0, 166, Short.MAX_VALUE)).addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(95, 95, 95).addComponent(jLabel1).addGap(0, 0, 0).addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(tokenValue, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE).addGap(8, 8, 8).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(validateButton).addComponent(error).addComponent(errorMsg)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 228, Short.MAX_VALUE).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5).addComponent(jLabel4).addGap(0, 0, 0).addComponent(jLabel3).addGap(24, 24, 24)));

        pack();
    }

    private void validateButtonMouseClicked(MouseEvent evt) {}

    /**
     * errorFlag counts failed checks, and the only check is a blank token after trimming, so "  "
     * is refused just like "".
     */
    private void validateButtonActionPerformed(ActionEvent evt) 
    {
        int errorFlag = 0;
        
        String tokenValue = this.tokenValue.getText();
        tokenValue = tokenValue.trim();
        
        if(tokenValue.length() <= 0)
        {
            errorFlag++;
        }
                
        if(errorFlag != 0)
        {
            errorMsg.setText("Please enter a token value!");
            return;
        }
        else 
        {
            errorMsg.setText("working ...");
            // The button is disabled before the thread starts, and tokenValueKeyPressed checks
            // that state before starting anything itself.
            validateButton.setEnabled(false);
            new ValidateTokens(this, tokenValue).start();
        }
    }

    private void tokenValueKeyTyped(KeyEvent evt) {}

    /**
     * Enter repeats the button's check and start, but does nothing while the validate button is
     * disabled, which is the state right after a validation has started.
     */
    private void tokenValueKeyPressed(KeyEvent evt) 
    {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
            if(!validateButton.isEnabled())
            {
                return;
            }
            int errorFlag = 0;
        
            String tokenValue = this.tokenValue.getText();
            tokenValue = tokenValue.trim();

            if(tokenValue.length() <= 0)
            {
                errorFlag++;
            }

            if(errorFlag != 0)
            {
                errorMsg.setText("Please enter a token value!");
                return;
            }
            else 
            {
                errorMsg.setText("working ...");
                validateButton.setEnabled(false);
                new ValidateTokens(this, tokenValue).start();
            }
        }
    }

    public static void main(String args[]) 
    {
        try
        {
            // If installing the look and feel fails, the error is ignored and the default look and
            // feel stays.
            WebLookAndFeel.install();
        }
        catch(Exception ex){}

        // The frame is built and shown on the event thread.
        java.awt.EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                new AcceptTokens().setVisible(true);
            }
        });
    }
    private JLabel error;
    private JLabel errorMsg;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSeparator jSeparator1;
    private JTextField tokenValue;
    private JButton validateButton;
}
