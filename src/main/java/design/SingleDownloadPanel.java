/*
 * Represents one download as a row with a title, a progress bar and a "downloaded/total" count.
 * The caller seeds the count through updateBottomLabel, sets the bar maximum with setLimit, and
 * then calls updateProgressBar once per finished item. When the count reaches total, the panel
 * removes itself through DownloadsFrame.removePanel.
 */
package design;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

public class SingleDownloadPanel extends JPanel {
      
    /**
     * Count of finished items. It is seeded by updateBottomLabel and incremented by
     * updateProgressBar.
     */
    private int downloaded = 0;
    
    private int total = 0;
    
    /**
     * This stays null until updateTopLabel has been called, and it is passed to the completion
     * dialog.
     */
    private String albumName = null;

    public SingleDownloadPanel() {
        initComponents();
        
        customChanges();
    }
    
    public void customChanges(){
        //set the lower limit for the progress bar
        progressBar.setMinimum(0);    
    }
    
    public void updateTopLabel(String topLabel){
        mainInfo.setText(topLabel);
        
        // The album name is the text before the first "-". For example, "New York City -  Sample
        // User" gives "New York City " with its trailing space. A title without "-" makes indexOf
        // return -1 and substring throw.
        albumName = topLabel.substring(0, topLabel.indexOf("-"));
    }
    
    public void updateBottomLabel(String bottomLabel){
        //bottomLabel is of the format downloaded/total
        String[] split = bottomLabel.split("/");
        
        
        //set the variables downloaded and total
        downloaded = Integer.parseInt(split[0]);
        
        // For example, "12/183" sets downloaded to 12 and total to 183. Text without "/" or with
        // non-numeric parts throws instead.
        total = Integer.parseInt(split[1]);
        
        //show the label text as given
        count.setText(bottomLabel);
        
    }
    
    /**
     * Synchronized so that concurrent callers on the same panel do not lose increments of
     * downloaded.
     */
    public synchronized void updateProgressBar(){
        //increment downloaded by 1
        downloaded++;
        
        progressBar.setValue(downloaded);
        count.setText(downloaded + "/" + total);
        
        // For example, with total 183 the call that moves downloaded from 182 to 183 removes the
        // panel. If total was never set, it is 0, and the first call removes the panel.
        if(downloaded >= total){
            DownloadsFrame.removePanel(this, total, albumName);
        }
    }
    
    /**
     * This sets only the bar's maximum. Completion is decided by total, which updateBottomLabel
     * sets separately.
     */
    public void setLimit(int limit){
        progressBar.setMaximum(limit);
    }

    private void initComponents() {

        mainInfo = new JLabel();
        progressBar = new JProgressBar();
        count = new JLabel();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 153, 255)));
        setEnabled(false);

        mainInfo.setFont(new Font("Segoe UI", Font.BOLD, 12));
        mainInfo.setForeground(new Color(102, 102, 102));
        mainInfo.setText("New York City -  Sample User");

        count.setFont(new Font("Segoe UI", Font.BOLD, 11));
        count.setForeground(new Color(153, 153, 153));
        // These texts are placeholders that the update methods replace.
        count.setText("12/183");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(count)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(mainInfo, GroupLayout.DEFAULT_SIZE, 941, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mainInfo)
                .addGap(6, 6, 6)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(count)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private JLabel count;
    private JLabel mainInfo;
    private JProgressBar progressBar;
    
}
