/*
 * Splash canvas and menu hub: the canvas shows a centred splash image until any key, then hands
 * over to an implicit menu list for good. Menu choices start a new Game, open the level list, high
 * scores, instructions or about screens, or exit through the MIDlet. loadLevels reads how many
 * levels are unlocked from the record store and builds the level list with that many entries. Once
 * the splash is gone, whenever this canvas is shown again it drops the game and forwards to the
 * menu.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class Main extends FullCanvas implements CommandListener {

    private static final String[] MENU_ITEMS = { 
        "New game", 
        "Choose level", 
        "High scores", 
        "Instructions", 
        "About",
        "Exit" 
    };

    /**
     * These indices must follow the order of MENU_ITEMS, since the selected index is matched
     * against them and also picks the icon column in the strip.
     */
    private static final int MENU_NEW_GAME = 0; 
    private static final int MENU_CHOOSE_LEVEL = 1; 
    private static final int MENU_HIGH_SCORES = 2; 
    private static final int MENU_INSTRUCTIONS = 3; 
    private static final int MENU_ABOUT = 4; 
    private static final int MENU_EXIT = 5; 
	
    private Boxit midlet;
    private Display display;
    
    private List menuList;
    private List levelList;
    private Form instructionsForm;
    private Form aboutForm;
    private Image splashImage;
    private Image iconImage;
    private int screenWidth;
	private int screenHeight;
	
	private Image bkImage;

	private Command exitCommand;
    private Command backCommand;
    private Game game;
    public HighScore highScores;
    private int mode;
    private boolean showingSplash;
    private Graphics bkGraphics;
    
    /**
     * Number of unlocked levels, set by loadLevels and clamped to Game.MAX_LEVEL; the level list
     * has exactly this many entries.
     */
    public static byte levelscleared;
    
    public Main(Boxit midlet, int mode) {
		this.midlet = midlet;
		this.mode = mode;
		this.showingSplash = true;
		
        // set up the screen
		DeviceControl.setLights(0, 100);
        screenWidth = getWidth();
        screenHeight = getHeight();

		setup();

        // The icon strip must load before the menu list is built below, since every entry's icon
        // is cut from it.
        try {
            splashImage = Image.createImage("/images/128x128/splash.png");
            iconImage = Image.createImage("/images/128x128/icons.png");
        } catch (IOException e) {
        	System.out.println("######### IOException caught: " + e.toString());
			e.printStackTrace();
        } 
        
        // set up commands and forms
        initscreen();
        backCommand = new Command("Back", Command.BACK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        // backCommand must already exist here, because loadLevels attaches it to the level list.
        loadLevels();
        
        instructionsForm = new Form("Instructions");
        instructionsForm.append("Use arrow keys or keys 4, 6, 2, 8 (left, right, up, down) to move Barkley. Use Barkley to push the boxes over the red markers. Try to use as few steps as possible. And watch out for the time! Use fire button or key 5 to step back. Only 8 last moves can be stepped back. " +
        						"Push * to pause game or restart level.");
        instructionsForm.addCommand(backCommand);
        instructionsForm.setCommandListener(this);
                
        aboutForm = new Form("About");
        aboutForm.append("Box it! v" + midlet.getAppProperty("MIDlet-Version") + 
				"\nCopyright (c) 2003 Sample Games Inc.\n" + 
            	"For support, email support@boxgames.example\nCheck out more of our games at www.boxgames.example");
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        
        menuList = new List("Menu", List.IMPLICIT);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            menuList.append(MENU_ITEMS[i], createIcon(iconImage, i, 0, 12, 12, 0, 0));
        }
        menuList.addCommand(exitCommand);
        menuList.setCommandListener(this);
        
        // The menu list is passed as the screen the high score canvas goes back to on a key press.
        highScores = new HighScore(midlet, menuList);
    }
    
    private void setup() {
	}

	/**
	 * Record 1 of the levels store holds a single byte. On first run the store is empty, so a
	 * record with 1 is written and only level 1 is unlocked; otherwise the stored byte is used,
	 * and if the store fails buf keeps its default of 1. For example a stored 3 lists Level 1 to
	 * Level 3.
	 */
	public void loadLevels() {
    	byte [] buf;
    	buf=new byte[1]; buf[0]=1;
    	levelList = null;
        try {
        	// creating listing just for levels
            RecordStore rsL;
            rsL = RecordStore.openRecordStore("levels", true);
            if (rsL.getNumRecords() == 0) {
                rsL.addRecord(buf, 0, 1);	// save as byte array
            } else {
                buf = rsL.getRecord(1);
            }
            rsL.closeRecordStore();
        } catch (Exception e) {
            System.out.println("######### Exception caught: " + e.toString());
            e.printStackTrace();
        }
    	levelscleared = buf[0];
    	// Clearing the last level stores MAX_LEVEL+1, which has no level file.
    	if (levelscleared > Game.MAX_LEVEL) levelscleared = Game.MAX_LEVEL;
    	levelList = new List("Select Level", List.IMPLICIT);
        for (int i = 0; i < levelscleared; i++) {
            levelList.append("Level " + Integer.toString(i+1), null); // skip icon for level
        }
        levelList.addCommand(backCommand);
        levelList.setCommandListener(this);
    }
    
	/**
	 * One backCommand is shared by the level list and both forms, so any Back lands on the menu.
	 */
	public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(menuList);
        } else if (command == List.SELECT_COMMAND) {
        	if (displayable == menuList) {
	            switch (menuList.getSelectedIndex()) {
	            case MENU_NEW_GAME:
                    // Assigning the new Game drops the previous one, so the collection that
                    // follows can reclaim it before initgame runs.
                    game=new Game(midlet,this);
                    System.gc();
                    game.initgame(1);
                    game.start();
                    Display.getDisplay(midlet).setCurrent(game);
	            	break;
	            case MENU_CHOOSE_LEVEL:
	                Display.getDisplay(midlet).setCurrent(levelList);
	                break;
	            case MENU_HIGH_SCORES:
	            	highScores.showHighScores(menuList);
	                break;
	            case MENU_INSTRUCTIONS:
	                Display.getDisplay(midlet).setCurrent(instructionsForm);
	                break;
	            case MENU_ABOUT:
	                Display.getDisplay(midlet).setCurrent(aboutForm);
	                break;
	            case MENU_EXIT:
	                midlet.exitRequested();
	                break;
	            }
	            
        	} else if (displayable == levelList) {
                game=new Game(midlet,this);
                try {
                	System.gc();
                } catch(Exception e) {	;	}
                game.initgame(levelList.getSelectedIndex()+1);
                game.start();
                Display.getDisplay(midlet).setCurrent(game);
        	}
        } else if (command == exitCommand) {
            midlet.exitRequested();
        }
    }

    /**
     * Cuts one cell out of an icon strip: the strip is drawn into a blank width by height image
     * shifted left by col*width and up by row*height, so only that cell falls inside. With col 2
     * and width 12 it lands at x=-24, showing strip pixels 24 to 35. The result is returned as an
     * immutable copy.
     */
    private Image createIcon(Image icons, int col, int row, int width, int height, int iconx, int icony) {
    	Image icon = Image.createImage(width, height);
        icon.getGraphics().drawImage(icons, iconx - col * width, icony - row * height, Graphics.TOP | Graphics.LEFT);
      	return Image.createImage(icon);
    }

    /**
     * Only after the splash has been dismissed: returning to this canvas releases the game and
     * sends the user on to the menu.
     */
    protected void showNotify() {
        if (!showingSplash) {
			game=null;
			System.gc();
            Display.getDisplay(midlet).setCurrent(menuList);
        }
    }
    
    /**
     * Any key ends the splash for good and frees its image; paint then draws nothing here.
     */
    protected void keyPressed (int keyCode)
    {
        if (!(midlet == null)) {
            Display.getDisplay(midlet).setCurrent(menuList);
            splashImage = null;
            showingSplash = false;
            System.gc();
        }
    }

   
    protected void paint (Graphics g)
    {
       	if (showingSplash==true) {
	       	int cx = splashImage.getWidth();
			int cy = splashImage.getHeight();
            int sx = (screenWidth-cx)/2;
            int sy = (screenHeight-cy)/2;
            
           	g.setColor(0);
           	g.fillRect(0, 0, screenWidth, screenHeight);
           	g.drawImage(splashImage, sx, sy, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void initscreen()
    {
       	// set up the screen	
        repaint();
    }
    
}
