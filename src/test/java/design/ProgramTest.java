/*
 * Starts GraphStub in a separate JVM on a free loopback port, points the program at it through the
 * graph.endpoint property, and sets user.dir to a temporary folder holding two lib entries. The
 * tests then drive the real windows: they click buttons on the event thread through onEdt and poll
 * for results with waitFor, because validation, loading and downloads run on their own threads.
 * The main window is opened once by albumFrame() and reused, so tests share its selection map and
 * the statics of AcceptTokens, DownloadsFrame and DirectoryChooser, and each test leaves nothing
 * selected. The helpers find windows and components by type and text, read and close the
 * completion dialog, and work the file chooser as a user would.
 */
package design;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import code.LoadPhotosFromAlbum;
import code.ValidateTokens;

import com.alee.extended.list.WebFileList;
import com.alee.laf.WebLookAndFeel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the program through its own windows and threads against the Graph API stand-in
 * in stubs/. Needs a display (the README runs it under Xvfb).
 */
class ProgramTest
{
    /**
     * Resolved once, when the class loads, before startStubAndLayOutLib changes user.dir.
     */
    static final File DATA = new File("stubs/data").getAbsoluteFile();
    /**
     * Kept so that stopStub can end the process after the last test.
     */
    static Process stub;
    /**
     * Created lazily by albumFrame() and shared by every test that needs the main window.
     */
    static AlbumFrame albumFrame;
    @TempDir
    static Path tmp;

    /**
     * A condition for waitFor; throwing counts as not yet true.
     */
    interface Check
    {
        boolean ok() throws Exception;
    }

    @BeforeAll
    static void startStubAndLayOutLib() throws Exception
    {
        // Port 0 makes the system choose a free port; the socket is closed so that the stub
        // process can bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The java launcher runs the single source file directly; the arguments are port, data
        // folder and a page size of 2, so the tagged photos arrive over several pages.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File("stubs/GraphStub.java").getAbsolutePath(), "" + port, DATA.getPath(), "2").inheritIO().start();
        // Set before any client is made, since ValidateTokens.createClient reads this property on
        // every call.
        System.setProperty("graph.endpoint", "http://127.0.0.1:" + port);
        // A refused connection throws, which waitFor treats as not yet ready, so this returns once
        // the stub is listening.
        waitFor(() -> new Socket("127.0.0.1", port).isConnected());
        // Two lib entries: the token-window test shows that this gives checkFiles 0.
        System.setProperty("user.dir", appFolder(2).getPath());
    }

    @AfterAll
    static void stopStub()
    {
        // Ends the stub process so that it does not outlive the test JVM.
        stub.destroy();
    }

    /** The splash, then the token window in WebLaF, and the lib check's branches. */
    @Test
    void startShowsSplashThenTokenWindowInWebLaf() throws Exception
    {
        AcceptTokens window = openTokenWindow();
        assertTrue(UIManager.getLookAndFeel() instanceof WebLookAndFeel);
        assertTrue(window.getIconImage() != null);
        assertTrue(((JLabel) window.getContentPane()).getIcon() != null);
        // With the two-entry folder from startStubAndLayOutLib, checkFiles gives 0.
        assertEquals(0, window.checkFiles());

        String dir = System.getProperty("user.dir");
        System.setProperty("user.dir", appFolder(1).getPath());
        // One lib entry and a folder with no lib at all both give 1.
        assertEquals(1, window.checkFiles());
        System.setProperty("user.dir", Files.createTempDirectory(tmp, "app").toString());
        assertEquals(1, window.checkFiles());
        // Restored so that later tests open the token window with the two-entry folder.
        System.setProperty("user.dir", dir);
        onEdt(window::dispose);
    }

    /** A blank token starts nothing; a wrong one, sent by Enter, is refused and the button usable again. */
    @Test
    void tokenWindowRefusesBlankAndWrongTokens() throws Exception
    {
        AcceptTokens window = openTokenWindow();
        // The token window's only text field.
        JTextField field = (JTextField) find(window, JTextField.class, null);
        // Spaces only count as blank. The message is asserted right after invokeAndWait returns,
        // so the blank check runs within the click, before any thread starts.
        onEdt(() -> { field.setText("   "); AcceptTokens.validateButtonStatic.doClick(); });
        assertEquals("Please enter a token value!", AcceptTokens.errorLabel.getText());
        assertTrue(AcceptTokens.validateButtonStatic.isEnabled());

        // Enter is sent straight to the field, to show that it starts validation as the button
        // does; the button is disabled until ValidateTokens re-enables it, which waitFor polls
        // for.
        onEdt(() -> { field.setText("wrong-token"); field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')); });
        waitFor(() -> AcceptTokens.validateButtonStatic.isEnabled());
        // The stub answers an unknown token with an OAuthException, so the invalid-token text is
        // expected, not the connection one.
        assertTrue(AcceptTokens.errorLabel.getText().startsWith("invalid token!"));
        assertTrue(window.isShowing());
        onEdt(window::dispose);
    }

    /** A valid token closes the token window and opens the main window for its user. */
    @Test
    void validTokenOpensMainWindowForItsUser() throws Exception
    {
        // The title suffix is the name that the stub returns for the user of alice-token.
        assertTrue(albumFrame().getTitle().endsWith("Alice Sample"));
    }

    /** Every tagged photo, over several pages, on the 160-pixel grid with its real thumbnail. */
    @Test
    void mainWindowShowsEveryTaggedPhoto() throws Exception
    {
        JButton thumbnails[] = thumbnails();
        File photos[] = photos();
        // One thumbnail for each file in the user's data folder, in the same newest-first order as
        // photos().
        assertEquals(photos.length, thumbnails.length);
        for(int i = 0; i < photos.length; i++)
        {
            assertTrue(thumbnails[i].getText().endsWith(":" + photos[i].getName().replace(".png", "")));
            // For example, i = 7 gives column 1 and row 1, so the bounds are (166, 170, 150, 150).
            assertEquals(new Rectangle(6 + 160 * (i % 6), 10 + 160 * (i / 6), 150, 150), thumbnails[i].getBounds());
            File photo = photos[i];
            JButton thumbnail = thumbnails[i];
            // The icon is scaled, so single pixels are compared rather than bytes; the check needs
            // the image's centre to have the colour of its top-left pixel.
            waitFor(() -> centre(thumbnail.getIcon()) == ImageIO.read(photo).getRGB(0, 0));
        }
        // The row count is rounded up: 7 photos give (7 + 5) / 6 = 2 rows, so a height of 10 + 320
        // = 330.
        assertEquals(10 + 160 * ((photos.length + 5) / 6), thumbnails[0].getParent().getPreferredSize().height);
    }

    /** A click selects, a second click unselects, and the button tells which download it starts. */
    @Test
    void clickingThumbnailsTogglesSelection() throws Exception
    {
        JButton thumbnails[] = thumbnails();
        JButton download = (JButton) find(albumFrame(), JButton.class, "Download Album");
        onEdt(thumbnails[0]::doClick);
        // A selected thumbnail shrinks by 5 pixels on each side, from (6, 10, 150, 150) to (11,
        // 15, 140, 140).
        assertEquals(new Rectangle(11, 15, 140, 140), thumbnails[0].getBounds());
        assertEquals("Download Selected Photos", download.getText());
        onEdt(() -> { thumbnails[1].doClick(); thumbnails[0].doClick(); });
        assertEquals(new Rectangle(6, 10, 150, 150), thumbnails[0].getBounds());
        // Thumbnail 1 is still selected, so the text keeps saying selected photos; it changes back
        // only when none is selected.
        assertEquals("Download Selected Photos", download.getText());
        // This leaves nothing selected, which the later tests rely on.
        onEdt(thumbnails[1]::doClick);
        assertEquals("Download Album", download.getText());
    }

    /** The download button saves the selected photos, or with none selected the whole album. */
    @Test
    void downloadButtonSavesSelectedPhotosOrWholeAlbum() throws Exception
    {
        JButton thumbnails[] = thumbnails();
        JButton download = (JButton) find(albumFrame(), JButton.class, "Download Album");
        // A Vector, because the listener adds on the event thread while the test thread reads.
        List events = new Vector();
        // One download should add exactly one row when it starts and remove it when it ends.
        DownloadsFrame.DownloadsPanelStatic.addContainerListener(new ContainerAdapter()
        {
            public void componentAdded(ContainerEvent e)
            {
                events.add("added");
            }
            public void componentRemoved(ContainerEvent e)
            {
                events.add("removed");
            }
        });
        File selected = Files.createTempDirectory(tmp, "selected").toFile();
        // A destination chosen in advance, so no folder chooser opens.
        DirectoryChooser.path = selected.getPath();
        // All three clicks run in one event-thread task, so the download starts with exactly
        // photos 0 and 2 selected.
        onEdt(() -> { thumbnails[0].doClick(); thumbnails[2].doClick(); download.doClick(); });
        assertEquals("2 photos from Selected Photos downloaded, successfully!", closeDialog());
        assertFolderHolds(selected, photos()[0], photos()[2]);
        assertEquals(Arrays.asList("added", "removed"), events);
        assertTrue(DownloadsFrame.DownloadProgressStatic.isVisible());

        File all = Files.createTempDirectory(tmp, "all").toFile();
        DirectoryChooser.path = all.getPath();
        // Clicking 0 and 2 again unselects them, so the map is empty and this press downloads the
        // whole album.
        onEdt(() -> { thumbnails[0].doClick(); thumbnails[2].doClick(); download.doClick(); });
        assertEquals(photos().length + " photos from All Photos downloaded, successfully!", closeDialog());
        assertFolderHolds(all, photos());
    }

    /** Many downloads make the window scroll; the destination changes only on an approved choice; Close hides it. */
    @Test
    void downloadsWindowChoosesDestinationAndHides() throws Exception
    {
        // The menu item sits in the Downloads menu's popup, which find searches.
        onEdt(((AbstractButton) find(albumFrame(), AbstractButton.class, "Show Downloads"))::doClick);
        DownloadsFrame downloads = (DownloadsFrame) showing(DownloadsFrame.class, null);
        SingleDownloadPanel rows[] = new SingleDownloadPanel[12];
        // Twelve rows are added on the event thread; the panel's preferred height must then cover
        // them all, so the window can scroll.
        onEdt(() -> { for(int i = 0; i < rows.length; i++) { rows[i] = new SingleDownloadPanel(); rows[i].updateTopLabel("Row - " + i); DownloadsFrame.addPanel(rows[i]); } });
        assertTrue(DownloadsFrame.DownloadsPanelStatic.getPreferredSize().height >= rows.length * rows[0].getPreferredSize().height);
        for(SingleDownloadPanel row : rows)
        {
            // Each removal is queued without waiting, so the test thread is free; closeDialog then
            // waits for the completion dialog and dismisses it.
            EventQueue.invokeLater(() -> DownloadsFrame.removePanel(row, 0, "Row "));
        }
        closeDialog();
        AbstractButton destination = (AbstractButton) find(downloads, AbstractButton.class, "Download Destination");
        File last = Files.createTempDirectory(tmp, "last").toFile();
        File next = Files.createTempDirectory(tmp, "next").toFile();
        DirectoryChooser.path = last.getPath();

        // The chooser opens in a dialog, so the click is queued and not awaited; chooser() then
        // polls for the dialog.
        EventQueue.invokeLater(destination::doClick);
        JFileChooser chooser = chooser();
        // The chooser opens on the destination held in DirectoryChooser.path.
        waitFor(() -> last.equals(chooser.getCurrentDirectory()));
        onEdt(chooser::cancelSelection);

        waitFor(() -> showing(Dialog.class, null) == null);
        // Cancelling leaves the destination unchanged.
        assertEquals(last.getPath(), DirectoryChooser.path);

        EventQueue.invokeLater(destination::doClick);
        choose(next);
        waitFor(() -> next.getPath().equals(DirectoryChooser.path));

        onEdt(((AbstractButton) find(downloads, AbstractButton.class, "Close"))::doClick);
        // Close only hides the frame.
        assertFalse(downloads.isVisible());
    }

    /** A whole album by id, started with no folder chosen yet: the chooser asks first, then every page is saved there. */
    @Test
    void albumByIdAsksForFolderThenSavesEveryPage() throws Exception
    {
        // Makes sure the main window exists, because its constructor creates the DownloadsFrame
        // whose statics the download reports to.
        albumFrame();
        File folder = Files.createTempDirectory(tmp, "album").toFile();
        // With no destination, the download must ask for a folder before saving.
        DirectoryChooser.path = null;
        // User 1001 is the folder that photos() reads, so the saved files can be compared with
        // those files.
        new LoadPhotosFromAlbum(ValidateTokens.createClient("alice-token"), "1001").start();
        choose(folder);
        assertEquals(photos().length + " photos from All Photos downloaded, successfully!", closeDialog());
        assertFolderHolds(folder, photos());
    }

    /** A photo that fails is still counted, so the panel goes and the dialog shows. */
    @Test
    void failedPhotoStillCounts() throws Exception
    {
        albumFrame();
        File folder = Files.createTempDirectory(tmp, "failed").toFile();
        DirectoryChooser.path = folder.getPath();
        // 9999 is an id with no file under DATA, so the stub refuses it; the count still reaches 2
        // while only 2001.png is saved.
        new LoadPhotosFromAlbum(ValidateTokens.createClient("alice-token"), "1001", Arrays.asList("9999", "2001")).start();
        assertEquals("2 photos from Selected Photos downloaded, successfully!", closeDialog());
        assertFolderHolds(folder, new File(DATA, "1001/2001.png"));
        // No download stays registered once the last photo has been counted.
        assertTrue(DownloadsFrame.downloads.isEmpty());
    }

    static AcceptTokens openTokenWindow() throws Exception
    {
        AcceptTokens.main(new String[0]);
        // First the splash must appear, then it must be gone with the token window showing.
        waitFor(() -> showing(Splash.class, null) != null);
        waitFor(() -> showing(Splash.class, null) == null && showing(AcceptTokens.class, null) != null);
        return (AcceptTokens) showing(AcceptTokens.class, null);
    }

    static synchronized AlbumFrame albumFrame() throws Exception
    {
        if(albumFrame == null)
        {
            AcceptTokens window = openTokenWindow();
            onEdt(() -> { ((JTextField) find(window, JTextField.class, null)).setText("alice-token"); AcceptTokens.validateButtonStatic.doClick(); });
            // Done when the main window shows and the token window has been disposed, which makes
            // it no longer displayable.
            waitFor(() -> showing(AlbumFrame.class, null) != null && !window.isDisplayable());
            albumFrame = (AlbumFrame) showing(AlbumFrame.class, null);
        }
        return albumFrame;
    }

    /** The main window's thumbnails, once the loader is gone. */
    static JButton[] thumbnails() throws Exception
    {
        // The loader menu is hidden after the last page, and only then do all the thumbnails
        // exist.
        Component loader = find(albumFrame().getJMenuBar(), JMenu.class, "loading photos ...");
        waitFor(() -> !loader.isVisible());
        JPanel panel = (JPanel) ((JScrollPane) find(albumFrame(), JScrollPane.class, null)).getViewport().getView();
        // Every child of the panel is taken to be a JButton; any other child would make toArray
        // throw ArrayStoreException.
        return Arrays.asList(panel.getComponents()).toArray(new JButton[0]);
    }

    /** The stand-in's photos of the user, newest first. */
    static File[] photos()
    {
        File photos[] = new File(DATA, "1001").listFiles();
        // Files sort by path name, so the reverse order puts the higher ids first, as the stub's
        // listing does.
        Arrays.sort(photos, Collections.reverseOrder());
        return photos;
    }

    static File appFolder(int libEntries) throws Exception
    {
        File dir = Files.createTempDirectory(tmp, "app").toFile();
        for(int i = 0; i < libEntries; i++)
        {
            // Each entry is made as a directory named i.jar; only the number of entries under lib
            // is varied by the tests.
            new File(dir, "lib/" + i + ".jar").mkdirs();
        }
        return dir;
    }

    static void assertFolderHolds(File folder, File... photos) throws Exception
    {
        // Counting first makes any extra file fail the check; then each photo must match byte for
        // byte.
        assertEquals(photos.length, folder.list().length);
        for(File photo : photos)
        {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder, photo.getName()).toPath()));
        }
    }

    /** Closes the completion dialog and returns its message. */
    static String closeDialog() throws Exception
    {
        waitFor(() -> showing(Dialog.class, "Download Complete!") != null);
        Window dialog = showing(Dialog.class, "Download Complete!");
        // The completion dialog's message is taken to be a String.
        String message = (String) ((JOptionPane) find(dialog, JOptionPane.class, null)).getMessage();
        onEdt(dialog::dispose);
        return message;
    }

    static JFileChooser chooser() throws Exception
    {
        // Found inside whichever dialog is showing, since the chooser opens in one without a known
        // title.
        waitFor(() -> find(showing(Dialog.class, null), JFileChooser.class, null) != null);
        return (JFileChooser) find(showing(Dialog.class, null), JFileChooser.class, null);
    }

    /** Picks the folder in the open chooser's file view and presses Open, as a user does. */
    static void choose(File folder) throws Exception
    {
        JFileChooser chooser = chooser();
        // Opens the parent, so the folder is listed in the chooser's view.
        onEdt(() -> chooser.setCurrentDirectory(folder.getParentFile()));
        WebFileList view = (WebFileList) find(chooser, WebFileList.class, null);
        // The selection is set again on every poll until the chooser reports the folder as its
        // selected file.
        waitFor(() -> { onEdt(() -> view.setSelectedFile(folder)); return folder.equals(chooser.getSelectedFile()); });
        onEdt(((AbstractButton) find(chooser, AbstractButton.class, "Open"))::doClick);
    }

    static Window showing(Class type, String title)
    {
        for(Window window : Window.getWindows())
        {
            // A title is read only through a Dialog cast, so a title may be given only for dialog
            // types.
            if(type.isInstance(window) && window.isShowing() && (title == null || title.equals(((Dialog) window).getTitle())))
            {
                return window;
            }
        }
        return null;
    }

    /** The first component of the type, and with the text when one is given, menus included. */
    static Component find(Container container, Class type, String text)
    {
        // Copied into a Vector because Arrays.asList has a fixed size and the popup menu may need
        // to be added.
        List children = new Vector(Arrays.asList(container.getComponents()));
        if(container instanceof JMenu)
        {
            // The items of a JMenu belong to its popup menu, not to the menu's own children.
            children.add(((JMenu) container).getPopupMenu());
        }
        for(Object child : children)
        {
            // The text is read through an AbstractButton cast, so a text may be given only for
            // button types.
            if(type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
            {
                return (Component) child;
            }
            // Depth first: the first match in component order wins.
            Component found = child instanceof Container ? find((Container) child, type, text) : null;
            if(found != null)
            {
                return found;
            }
        }
        return null;
    }

    static int centre(Icon icon)
    {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        // A 150x150 icon gives the pixel at (75, 75).
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }

    static void onEdt(Runnable runnable) throws Exception
    {
        // Blocks until the task has run on the event thread; an exception thrown inside comes back
        // wrapped in InvocationTargetException.
        EventQueue.invokeAndWait(runnable);
    }

    static void waitFor(Check check) throws Exception
    {
        // 200 tries with 100 ms pauses give about 20 seconds before giving up.
        for(int i = 0; i < 200; i++)
        {
            try
            {
                if(check.ok())
                {
                    return;
                }
            }
            catch(Exception e) {}
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }
}
