/*
 * A box-pushing puzzle canvas that loads each level from a resource map and runs a timed state
 * machine on its own thread. Every 50 ms `updateState` draws the current screen into an offscreen
 * image, and `paint` then copies that image to the display. Key handlers only set `bKey` and
 * `bStepBackKey`; `updateObjects` reads them to start player and box moves, and `checkBoxesHit`
 * with `levelCleared` decides when a level is won. Play runs from the start screen to play and
 * then to the end-of-level or game-over screen, with a bonus screen before levels 8 and 15 and a
 * finale after the last level. `initgame` must run before `start`, since `run` relies on
 * `firstrun` to load the tile graphics once.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class Game extends FullCanvas implements Runnable, Consts{
	
	/**
	 * Levels are numbered 1 to MAX_LEVEL; clearing level 20 leads to the finale instead of loading
	 * a level 21 map.
	 */
	static final int MAX_LEVEL=20;
    /**
     * Tile size in pixels, used both for the grid layout and for centring the level on screen.
     */
    private static final int TILE_W = 14;
    private static final int TILE_H = 14;
    /**
     * Minimum length of one game-loop tick; `run` yields until this many milliseconds have passed
     * since the tick started.
     */
    private static final int TICK_MS = 50;
    private static final int ONE_SECOND = 1000;
    private Boxit boxit;
    private Main main;
    private Timer timer;
    private GameLoop gameLoop;

    // Screen width and height
    private int iWidth;
    private int iHeight;

    // Level offset X, Y
    private int x;
    private int y;

    // Level columns, rows, current level #
    private int iCols;
    private int iRows;
    private int iLevel;

    // Number of boxes in the level
    private int iBoxes;
    private int score;
    private int timeLeft;
    private int great;
    private int good;
    /**
     * Time of the last one-second decrement of `timeLeft` during play.
     */
    private long countdownTimer;
    /**
     * Start time of the current screen; every timed state measures its display time from here, and
     * key releases move it back to shorten a screen.
     */
    private long stateTimer;
    /**
     * Start time of the short highlight shown once on the start and end screens.
     */
    private long fadeTimer;
    private long repaintTimer;
    private long animTimer;
    private long now;
    /**
     * `fading` is true while the highlight shows; `faded` stops it from showing again until a
     * state change clears both.
     */
    private boolean fading;
    private boolean faded;
    /**
     * True when the game-over screen follows a timeout, false when it follows `quitLevel`;
     * `gameOver` moves its layout by this flag.
     */
    private boolean timeUp;
    /**
     * Decide whether the bonus screens before levels 8 and 15 appear and pay out; set by
     * `initgame` from the starting level.
     */
    private boolean bonusA;
    private boolean bonusB;
    private boolean bonusC;

    // Box objects
    private Box boxes[];

    // marker objects
    private Marker markers[];

    // Player object
    private Player player;

    // Tilemap for levels
    private byte bTiles[];

    // Animation frame for the bonus screens
    private int iAnimFrame;
    // current page of the game completed screen
    private int bonus;
    private PauseMenu pausemenu;
	private volatile Thread gameThread = null;
	// the fonts we will be using
	private Font fnt;
	private Font fnt3;
	private Font fnt2;
	// game graphics
	private Image image[];     // array with the tiles
	private Image box[];
	private Image img;	// offscreen buffer
	private Graphics g;	// graphics context for the offscreen buffer
	private boolean firstrun;	// true if this is the first time the game is loaded
    /**
     * Current screen; read by the key handlers and switched in `updateState`.
     */
    public int GAME_STATE;
	public boolean gamePaused;
	public boolean gameRunning;
    /**
     * Direction key currently held, or 0; it stays set until release, so holding a key keeps
     * starting new steps.
     */
    private byte bKey;
    /**
     * 1 while the undo key is held, which makes `updateObjects` try a step back on each tick that
     * the player is idle.
     */
    private byte bStepBackKey;
    private byte bStepBackPressed;
    
	
	/**
	 * Only `image[7]` and `image[9]` are loaded here, because the loading screen drawn first in
	 * `run` needs them; the tile images come later from `loadGraphics`. A failed load is swallowed
	 * and leaves its slot null.
	 */
	public Game(Boxit boxit, Main main) {
		this.boxit=boxit;
	    this.main=main;
	      
		iWidth = getWidth();
		iHeight = getHeight();
		pausemenu = new PauseMenu(boxit, this , "Game paused", List.IMPLICIT);
		init();
		
		
		// create the fonts
		fnt = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fnt2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fnt3 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// create the offscreen buffer
		img = Image.createImage(iWidth, iHeight);
		g = img.getGraphics();
		image = new Image[10];
		box = new Image[2];
		try
		{
			image[7] = Image.createImage("/images/128x128/boxittext.png");
			image[9] = Image.createImage("/images/128x128/level_clear_02.png");
		}
		catch(Exception e) {}
	}
	/**
	 * Clears per-level state before a map is read; the 60-second time limit is only a default that
	 * `loadLevelData` replaces with the map's value.
	 */
	protected void init()
		{
			
			iCols = iRows = 0;
			bKey = bStepBackKey = bStepBackPressed = 0;
			iBoxes = 0;
			timeLeft = 60;	// 60 seconds
			countdownTimer = 0;
			repaintTimer = 0;
			player = null;
			boxes = null;
			markers = null;
			bTiles = null;
			iBoxes = 0;
			gamePaused = false;
		}

	/**
	 * Bonus eligibility depends on where play starts. Level 1 allows both bonuses, levels 2 to 7
	 * allow only the level-15 one, and 8 or later allow neither. Example: l=5 gives bonusA false
	 * and bonusB true, so reaching 8 skips the 500 screen, but reaching 15 shows it and adds 1500.
	 * `gamePaused` starts true until `showNotify` runs.
	 */
	public void initgame(int l)
		{
			GAME_STATE = GA_STARTLEVEL;
			score = 0;
			firstrun = true;
			gamePaused=true;
			if(l==1)
				{bonusA = true; bonusB = true;}
			else
			{
				if(l<8){
					bonusA=false;
					bonusB=true;
				}
				else{
					bonusA=false;
					bonusB=false;
				}
			}
			initlevel(l);
		}
	
	public void initlevel(int l)
		{init();
		 // The player must exist before `loadLevelData`, which calls `player.init` with the map's
		 // start position.
		 player = new Player();
		 iLevel = l;
		 loadLevelData(l);
		 System.gc();
		 // Restarts the clock that `updateState` uses to hold the start screen for 4 seconds.
		 stateTimer = System.currentTimeMillis();
		}
	
	/**
	 * Takes a digit count, not a value, and returns the zeros that bring a number of that length
	 * up to six characters. Example: num=3 gives "000". Counts of 6 or 7, and any count outside 1
	 * to 7, give an empty string.
	 */
	protected String padZero(int num)
	         {
	        	 StringBuffer b = new StringBuffer("");
	       		 switch(num){
	       		 case 1:
	       		 b = new StringBuffer("00000");
	       		 break;
	       		 case 2:
	       		 b = new StringBuffer("0000");
	       		 break;
	       		 case 3:
	       		 b = new StringBuffer("000");
	       		 break;
	       		 case 4:
	       		 b = new StringBuffer("00");
	       		 break;
	       		 case 5:
	       		 b = new StringBuffer("0");
	       		 break;
	       		 case 6:
	       		 b = new StringBuffer("");
	       		 break;
	       		 case 7:
	       		 b = new StringBuffer("");
	       		 break;
	       		 }
	       		 return b.toString();
	         }
	
	/**
	 * Draws the intro for a level: its number, the time limit and the two step targets read from
	 * the map, and the running score.
	 */
	protected void startLevel(Graphics g)
	         {
		 String []text = new String[4];
		 String []digit = new String[4];
		 text[0] = "Time limit:";
		 text[1] = "Great steps:";
		 text[2] = "Good steps:";
		 text[3] = "Score:";
		 digit[0] = new StringBuffer(String.valueOf(timeLeft)).toString();
		 digit[1] = new StringBuffer(String.valueOf(great)).toString();
		 digit[2] = new StringBuffer(String.valueOf(good)).toString();
		 digit[3] = new StringBuffer("$").append(String.valueOf(score)).toString();
		 String s = new StringBuffer(String.valueOf(iLevel)).toString();
		 g.setColor(0, 0, 0);
		 g.fillRect(0, 0, iWidth ,iHeight );
		 g.setColor(56, 56, 56);
		 g.fillRect(0,0 , iWidth , 49);
		 
		 // Each clip-then-draw pair shows one piece of the `image[9]` sheet. Drawing the sheet at
		 // x=-63 with the clip at 17..53 shows sheet columns 80..116 at the left of the header.
		 g.setClip(17,0,36,49);
		 g.drawImage(image[9], -63, 0, g.TOP|g.LEFT);
		 
		 g.setClip(iWidth - 56, 1, 54 , 49);
		 g.drawImage(image[9], iWidth-56 , 1 , g.TOP|g.LEFT );
		 
		 
		 // One second into the screen an extra strip of image[9] shows for 1.5 s. faded then keeps
		 // it from repeating until a state change resets both flags.
		 if(java.lang.System.currentTimeMillis() - stateTimer >ONE_SECOND && faded!=true && fading!=true)
	   	 {fadeTimer = java.lang.System.currentTimeMillis();
	   	  fading = true;
	   	 }	
	   	 
	   	 if(fading)
	   	 {if(java.lang.System.currentTimeMillis()-fadeTimer < 1500)
	   	 	 {
	   	 	g.setClip(17, 10, 55, 40);
	   	 	g.drawImage(image[9], -183, 10, g.TOP|g.LEFT);
	   	 	 }
	   	 	 else
	   	 	 {fading = false;
	   	 	  faded = true;
	   	 	 }
	   	 }
	   	   g.setClip(0,0,iWidth,iHeight);
	   	   
			int k;
			// Each branch gives `k = 21 - width`, so the level number is centred in a 21-pixel
			// span starting at iWidth-39. Example: a 14-pixel-wide number gives k=7 and is drawn
			// at x=iWidth-36.
			if(iLevel<10)k=21-fnt2.stringWidth(s);
			else if(iLevel<100)k=21-fnt2.stringWidth(s); 
			else if(iLevel<1000)k=21-fnt2.stringWidth(s); 
			else if(iLevel<10000)k=21-fnt2.stringWidth(s); 
			else k=21-fnt2.stringWidth(s); 
			g.setFont(fnt2); // set font
			g.setColor(11403181);
			g.drawString(s, (iWidth-39)+k/2, 28, g.TOP|g.LEFT);	// draw the level number

			// draw some grid lines (line xy, line x2y2)
			g.setColor(16651030);
			g.drawLine(0, 49, iWidth, 49);
			g.drawLine(0, 96, iWidth, 96);
			g.drawLine(0, 98, iWidth, 98);
			g.drawLine(0, 124, iWidth, 124);
			g.drawLine(0, 126, iWidth, 126);

			// set font, color and draw the strings
			g.setFont(fnt);
			g.setColor(11403181);
			// Labels start 5 pixels from the left edge, and their values are right-aligned 5
			// pixels from the right edge.
			int s2 =5;
			int s3 = iWidth -5;
			
			int uu,yy,hh;
			// Rows sit 14 pixels apart at 55, 69 and 83, and the score row sits 21 lower at 104 in
			// the larger font.
			uu=55;
			yy=uu+14;
			hh=yy+14;
			int hh2=hh+21;
			g.drawString(text[0], s2, uu, g.TOP|g.LEFT);
			g.drawString(digit[0], s3, uu, g.TOP|g.RIGHT);
			g.drawString(text[1], s2, yy, g.TOP|g.LEFT);
			g.drawString(digit[1], s3, yy, g.TOP|g.RIGHT);
			g.drawString(text[2], s2, hh, g.TOP|g.LEFT);
			g.drawString(digit[2], s3, hh, g.TOP|g.RIGHT);
			g.setFont(fnt2);
			g.drawString(text[3], s2, hh2, g.TOP|g.LEFT);
			g.drawString(digit[3], s3, hh2, g.TOP|g.RIGHT);
			
			// The strings are rebuilt on every frame, so the arrays are dropped and a collection
			// is requested each time.
			text = null;
			digit = null;
			System.gc();
	         }		
	/**
	 * Shows the same bonus breakdown that `updateState` already added to `score` when the level
	 * cleared; nothing here changes the score. Example: level 3, 25 s left, 40 steps with great=35
	 * and good=45 gives 300 + 50 + 180 = $530.
	 */
	protected void endLevel(Graphics g)
		{
		 String []text = new String[5];
		 String []digit = new String[4];
		 g.setColor(0, 0, 0);
		 g.fillRect(0, 0, iWidth ,iHeight );
		 int h1,f1,h2,h3,h4,h5;
		 
		 int g1=iLevel * 100;
		 h1=timeLeft *2;
		 int total;
		 // Step bonus: at most `great` steps earns 400, at most `good` steps earns 180, and
		 // anything more earns 50.
		 if(player.getSteps()<=great)
		 f1 = 400;
		 else{
		 if(player.getSteps()<=good)
		 f1 = 180;
		 else
		 f1 = 50;
		 }
		 text[0] = new StringBuffer("Steps: ").append(player.getSteps()).append("  Time: ").append(timeLeft).toString();
		 text[1] = "Clear bonus:";
		 text[2] = "Time bonus:";
		 text[3] = "Step bonus:";
		 text[4] = "Total bonus:";
		 digit[0] = new StringBuffer("$").append(String.valueOf(g1)).toString();
		 digit[1] = new StringBuffer("$").append(String.valueOf(h1)).toString();
		 digit[2] = new StringBuffer("$").append(String.valueOf(f1)).toString();
		 digit[3] = new StringBuffer("$").append(h1 + g1 + f1).toString();
		 // `h1` is reused as the first row's y once `digit[1]` already holds the time bonus text;
		 // the rows follow at 69, 83, 97 and 114.
		 h1=52;
		 h2=h1+17;
		 h3=h2+14;
		 h4=h3+14;
		 h5=h4+17;
		 g.setColor(56, 56, 56);
		 g.fillRect(0,0 , iWidth , 49);
		 g.setClip(17,0,36,49);
		 g.drawImage(image[9], -63, 0, g.TOP|g.LEFT);
		 
   		 g.setClip(iWidth - 64, 12, 52 , 25);
		 g.drawImage(image[9], iWidth - 180 , 12 , g.TOP|g.LEFT );
		 
		 // Extra header pieces mark a great or good step count; great draws two pieces, good draws
		 // one.
		 if(player.getSteps()<=great)
		 {
			 g.setClip(0,0,27,49);
			 g.drawImage(image[9], -173, 0, g.TOP|g.LEFT);
		 g.setClip(28, 28, 11, 9);
		 g.drawImage(image[9], -172, -12, g.TOP|g.LEFT);
		 }
		 else
		 {
		 if(player.getSteps()<=good)
		 {g.setClip(28, 28, 11, 9);
	   	 g.drawImage(image[9], -172, -12, g.TOP|g.LEFT);
		 }
		 }
		 
		 if(java.lang.System.currentTimeMillis() - stateTimer >ONE_SECOND && faded!=true && fading!=true)
	   	 {fadeTimer = java.lang.System.currentTimeMillis();
	   	  fading = true;
	   	 }	
	   	 
	   	 if(fading)
	   	 {if(java.lang.System.currentTimeMillis()-fadeTimer < 250)
	   	 	 {
		 		g.setClip(41, 25, 6, 9);
		 		g.drawImage(image[9], -208, -15, g.TOP|g.LEFT);
	   	 	 }
	   	 	 else
	   	 	 {fading = false;
	   	 	  faded = true;
	   	 	 }
	   	 }
	   	   g.setClip(0,0,iWidth,iHeight);
	   	 
		 // draw some grid lines (line xy, line x2y2)
		 g.setColor(16651030);
		 g.drawLine(0, 49, iWidth, 49);
		 g.drawLine(0, 63, iWidth, 63);
		 g.drawLine(0, 110, iWidth, 110);
		 g.drawLine(0, 125, iWidth, 125);
		 g.drawLine(0, 127, iWidth, 127);
			
		 g.setColor(11403181);

			// set font, color and draw the strings
		 g.setFont(fnt);
		 int t = fnt.stringWidth(text[0]);
		 int k=h1;
		 // The summary line is centred by its measured width in the small font.
		 int j=(iWidth-t)/2;
		 g.drawString(text[0], j, k, g.TOP|g.LEFT);
		 int aa2=5;
		 int aa3=iWidth-5;
		 g.drawString(text[1], aa2, h2, g.TOP|g.LEFT);
		 g.drawString(digit[0], aa3, h2, g.TOP|g.RIGHT);
		 g.drawString(text[2], aa2, h3, g.TOP|g.LEFT);
		 g.drawString(digit[1], aa3, h3, g.TOP|g.RIGHT);
		 g.drawString(text[3], aa2, h4, g.TOP|g.LEFT);
		 g.drawString(digit[2], aa3, h4, g.TOP|g.RIGHT);
		 g.drawString(text[4], aa2, h5, g.TOP|g.LEFT);
		 g.drawString(digit[3], aa3, h5, g.TOP|g.RIGHT);
		 
		 text = null;
		 digit = null;
		 System.gc();
		}		
	protected void runLevel()
		{
		}
	protected  void gameDone(Graphics g)
		{
		String []text = new String[12];
		text[0] = "CONGRATULATIONS!";
		text[1] = "You helped Barkley";
		text[2] = "doing all his work!";
		text[3] = "Barkley got promoted";
		text[4] = "as the CEO of Box it!";
		text[5] = "For more games from";
		text[6] = "Example Games Studio,";
		text[7] = "check out our WEB site:";
		text[8] = "www.studio.example";
		text[9] = new StringBuffer("Your score: $").append(String.valueOf(score)).toString();
		text[10] = "You got a new hiscore";
		text[11] = "(Try to beat the hiscore?)";
		
		int imgx, sw, xt;
		sw = xt = 0;
			// select animation from sprite frame (sub image from larger image)
		 	switch(iAnimFrame)
			{
			case 0:
				imgx = 0;		// sub image x part
				sw = 41;		// sub image width
				break;
			case 1:
				imgx = 41;		// sub image x part
				sw = 27;		// sub image width
				break;
			case 2:
				imgx = 68;		// sub image x part
				sw = 35;		// sub image width
				xt = -1;		// sub image x adjustment
				break;
			case 3:
				imgx = 103;		// sub image x part
				sw = 35;		// sub image width
				xt = 1;		// sub image x adjustment
				break;
			case 4:
				imgx = 138;		// sub image x part
				sw = 26;		// sub image width
				break;
			default:
				imgx = 0;
				sw = 32;
				break;
			}
			
		int x=0;
		// The sheet is shifted left by `imgx` so the chosen frame lands at the centred clip x2.
		// Example: iWidth=128, frame 2 gives x2 = -1 + (93/2) = 45 and x = -68 - 1 + 46 = -23.
		x = -imgx + xt + (iWidth - sw)/2;
		int y = 0;
		y = 59;
		
		 g.setColor(0, 0, 0);
		 g.fillRect(0, 0, iWidth ,iHeight );
		 g.setColor(56, 56, 56);
		 g.fillRect(0,0 , iWidth , 49);
		 g.setClip(17,0,36,49);
		 g.drawImage(image[9], -63, 0, g.TOP|g.LEFT);
		 g.setClip(0,0,27,49);
		 g.drawImage(image[9], -173, 0, g.TOP|g.LEFT);
		 g.setClip(28, 28, 11, 9);
		 g.drawImage(image[9], -172, -12, g.TOP|g.LEFT);

		 g.setClip(0,0,iWidth,iHeight);
		 // draw some grid lines (line xy, line x2y2)
		 g.setColor(16651030);
		 g.drawLine(0, 49, iWidth, 49);
		 g.drawLine(0, 126, iWidth, 126);
		 g.setColor(11403181);
	 	int x2,y2;
	 	x2 = xt + (iWidth-sw)/2 ;
	 	y2 = 59;
	 
		 if(bonus==0)
	        {
			g.setClip(iWidth - 64,12,52,25);
			g.drawImage(image[9], iWidth-180, 12, g.TOP|g.LEFT);
			// The clip height reuses y, so the frame area is 59 pixels tall, starting at y2=59.
			g.setClip(x2, y2, sw, y);
			g.drawImage(image[8], x, y, g.TOP|g.LEFT);
			g.setClip(0,0,iWidth,iHeight);
			if(java.lang.System.currentTimeMillis() - animTimer >100)
			{
		 	// Frames cycle 0 to 4, advancing once more than 100 ms have passed. showPrice shares
		 	// iAnimFrame and animTimer.
		 	iAnimFrame++;	
				if(iAnimFrame >= 5) iAnimFrame = 0;
				animTimer = java.lang.System.currentTimeMillis();
			}
		}
		 else
		 {
			 if(bonus==1)
			 {
				 g.setClip(iWidth - 64,12,52,23);
				 g.drawImage(image[9], iWidth-180, -14,g.TOP|g.LEFT);
				 g.setClip(0,0,iWidth,iHeight);
		 // draw the text
		 int i,t;
		 g.setFont(fnt);
		 g.setColor(11403181);
		 t = fnt.stringWidth(text[0]);
		 int k=60;
		 int j=(iWidth-t)/2;
		 g.drawString(text[0], j, k, 0);
	 	
			 y=60;
			for (i=1;i<5;i++)
			{
				t = fnt.stringWidth(text[i]);
				k=y+i*10+4;
				j=(iWidth-t)/2;
				g.drawString(text[i], j, k, 0);
			}
			 }
			 else
			 {
			     if(bonus==2)
				 {
			    	 g.setClip(iWidth - 64,12,52,23);
			    	 g.drawImage(image[9], iWidth-180, -14, g.TOP|g.LEFT);
			    	 g.setClip(0,0,iWidth,iHeight);
				
					 g.setFont(fnt);
					 g.setColor(11403181);
					for(int i=5;i<8;i++)
					{int t = fnt.stringWidth(text[i]);
					int k=60+((i-5)*10)+4;
					int j=(iWidth-t)/2;
					g.drawString(text[i], j, k, 0);
					}
					
					int k=98;
					g.setFont(fnt2);
					int t = fnt2.stringWidth(text[8]);
					int j=(iWidth-t)/2;
					g.drawString(text[8], j, k, 0);
				 }
			     else
			     {
			     	g.setClip(iWidth - 64,12,52,23);
			     	g.drawImage(image[9], iWidth-180, -14, g.TOP|g.LEFT);
			     	g.setClip(0,0,iWidth,iHeight);
			 		int plus=0;
			 		if(main.highScores.checkScore(score)==true)
			 		{
				 		int z2;
				 		z2 = 20;
				 		int q;
				 		q = z2;
				 		int r;
				 		r = (iWidth-20)/2;
				 		int j= -265;
				 		j=r+j;
				 		g.setClip(r, 92, q, z2);
						g.drawImage(image[8], j, 94, Graphics.TOP|Graphics.LEFT);
						
						g.setClip(0,0,iWidth,iHeight);
		 				g.setFont(fnt);
		 				int t = fnt.stringWidth(text[10]);
		 				int j2=(iWidth-t)/2;
			 		}
			 		else
			 		{
			 		plus+=10;
			 		g.setFont(fnt);
			 		int t = fnt.stringWidth(text[11]);
			 		int j2=(iWidth-t)/2;
			 		}
			    	g.setClip(0,0,iWidth,iHeight);
			    	g.setFont(fnt2);
					int t = fnt2.stringWidth(text[9]);
					int j=(iWidth-t)/2;
					g.drawString(text[9], j, 64+plus, 0);
			       }
				}
			 }
	 	// Nulling the parameter only drops this method's reference; the field `g` and its buffer
	 	// stay intact.
	 	g = null;
		System.gc();
		}
	/**
	 * Game-over screen, reached either when time runs out during play or through `quitLevel`.
	 */
	protected void gameOver(Graphics g)
		{
		String []text = new String[3];
		text[0] = "Time is up!";
		text[1] = new StringBuffer("Your score: $").append(String.valueOf(score)).toString();
		text[2] = "(You got a new hiscore)";
		
		 g.setColor(0, 0, 0);
		 g.fillRect(0, 0, iWidth ,iHeight );
		 g.setColor(56, 56, 56);
		 g.fillRect(0,0 , iWidth , 49);
		 g.setClip(17,0,28,49);
		 g.drawImage(image[9], -36, 0, g.TOP|g.LEFT);
		 g.setClip(iWidth - 64,12,52,23);
		 g.drawImage(image[9], iWidth-180, -14, g.TOP|g.LEFT);
		 g.setClip(0,0,iWidth,iHeight);
		 // draw some grid lines (line xy, line x2y2)
		 g.setColor(16651030);
		 g.drawLine(0, 49, iWidth, 49);
		 g.drawLine(0, 126, iWidth, 126);
		 g.setFont(fnt2);
		 g.setColor(11403181);
		 
		 // Base layout: heading at 56, score line at m=76 and trophy at 96. Example: after
		 // `quitLevel` with no new high score, m = 76 - 10 + 10 = 76; with a new high score, m=66
		 // and the trophy sits at 86.
		 int i=0;	// length of texts and the y pos
		 int t = fnt2.stringWidth(text[i]);
		 int k=56;
		 int h=(iWidth-t)/2;
		 int m=k+20;
		 int n=m+18;
		 int plus=0;
		 // timeUp is false after quitLevel, so the heading is skipped and the score line moves up
		 // 10. Without a new high score it moves back down 10.
		 if(timeUp==true)
		 g.drawString(text[i], h, k, 0);
		 else
		 {m-=10;
		 plus-=10;
		 }
			g.setFont(fnt);
		 
		 if(main.highScores.checkScore(score)==true)
		 {
			int z;
	 		z = 20;
	 		int q;
	 		q = z;
	 		int r;
	 		r = (iWidth-20)/2;
			int j=-265;
			j=r+j;
			g.setClip(r, 96 + plus, q, z);
			g.drawImage(image[8], j, 96 + plus, Graphics.TOP|Graphics.LEFT);
			g.setClip(0,0,iWidth,iHeight);
		 }
		 else
		 m+=10;
		 
		 // draw the string
			g.setFont(fnt2);
			t = fnt2.stringWidth(text[1]);
			h=(iWidth-t)/2;
			g.drawString(text[1], h, m, 0);
			
	 	g = null;
		System.gc();
		}		
	/**
	 * Bonus screen before level 8 ($500) or level 15 ($1500) with an animated figure. The level-8
	 * strip uses equal 20-pixel frames; the other level uses a frame table. The amount shown here
	 * was already added to `score` by `updateState`.
	 */
	protected void showPrice(Graphics g)
		{
		String []text = new String[3];
		int s, z, z2, d, pb, nl, posy, amount;
		text[0] = "GOOD WORK!";
		text[1] = "Barkley earned";
		text[2] = "extra work bonus!";
		
		if(iLevel == 8)
			{
			// The sheet column at the clip's left edge is pb - z2 = 165 + 20*frame. Example:
			// iWidth=128, frame 2 gives pb=86 and z2=-119, showing sheet columns 205..225.
			s = 20;
			z = 21;
	 		z2 = -165;
	 		z2 -= 20*iAnimFrame;
	 		z2 += (iWidth-s)/2;
	 		// add offset
	   		z2 += 32;
	 		d = 15;
	 		pb = (iWidth-s)/2; // posx
	 		pb += 32;
	 		posy = 15;
	 		amount=500;
			}	// end level==8
		else
			{// level == 15
			 int xt = 0;
			 switch(iAnimFrame)
			 {
			 case 0:
			 nl = 0;		
	 		 s = 32;	
				break;
			 case 1:
			 nl = 32;	
	 		 s = 22;	
				break;
			 case 2:
			 nl = 54;	
	 		 s = 26;	
				break;
			 case 3:
			 nl = 80;	
	 		 s = 26;	
	 		 xt = 1;
				break;
			 case 4:
			 nl = 106;	
	 		 s = 22;	
				break;
			 default:
			 nl = 0;		
	 		 s = 32;	
				break;
			}
			 // For level 15 the visible sheet column is pb - z2 = 164 + nl - xt, and drawing the
			 // sheet at y=-16 skips its top rows.
			 z = 38;
	 		 z2 = -164 - nl + xt;
	 		 z2 += (iWidth-s)/2;
	 		 // add offset
	   		 z2 += 32;
	 		 d = (-16);
	 		 pb = (iWidth-s)/2; // posx
	 		 pb += 32;
	 		 posy = 5; // posy
	 		 amount=1500;
	 		 }
		// draw all the gfx elements
		 g.setColor(0, 0, 0);
		 g.fillRect(0, 0, iWidth ,iHeight );
		 g.setColor(56, 56, 56);
		 g.fillRect(0,0 , iWidth , 49);
		 g.setClip(17,0,36,49);
		 g.drawImage(image[9], -63, 0, g.TOP|g.LEFT);
		 g.setClip(17,10,55,40);
		 g.drawImage(image[9], -183, 10, g.TOP|g.LEFT);
		 
		 // cut the animation frame from the image
		 g.setClip(pb, posy, s, z);
		 g.drawImage(image[8], z2, d, Graphics.TOP|Graphics.LEFT);
		 
		 g.setClip(0,0,iWidth,iHeight);
		 // draw some grid lines (line xy, line x2y2)
		 g.setColor(16651030);
		 g.drawLine(0, 49, iWidth, 49);
		 g.drawLine(0, 126, iWidth, 126);

		 g.setFont(fnt2);
		 g.setColor(11403181);
		 // Heading at 54, the two lines at 78 and 92, and the amount row 20 lower at 112.
		 int t,k,j;
		 t = fnt2.stringWidth(text[0]);
		 k = 54; j = (iWidth-t)/2;
		 g.drawString(text[0], j, k, 0);

		 // draw the string
			g.setFont(fnt);
			t = fnt.stringWidth(text[1]);
			j=(iWidth-t)/2;
			k+=24;
			g.drawString(text[1], j, k, 0);
		 t = fnt.stringWidth(text[2]);
		 j=(iWidth-t)/2;
		 k+=14;
		 g.drawString(text[2], j, k, 0);
		 String x5 = new StringBuffer("$").append(String.valueOf(amount)).toString();
		 g.drawString("Extra bonus:", 5, k+20,g.TOP|g.LEFT);
		 g.drawString(x5 , iWidth-5, k+20,g.TOP|g.RIGHT);
		
		 // The frame advances once more than 100 ms have passed and wraps after frame 4;
		 // `gameDone` shares `iAnimFrame` and `animTimer`.
		 if(java.lang.System.currentTimeMillis() - animTimer >100)
		 {iAnimFrame++;	
			
			if(iAnimFrame >= 5) iAnimFrame = 0;
			animTimer = java.lang.System.currentTimeMillis();
		}
	 }
	 
	 /**
	  * Reads `/levels/level<n>.map`. Its layout is one ignored byte; time limit, great and good as
	  * unsigned bytes; player x and y; a box count; x,y byte pairs for each box; then columns,
	  * rows and columns*rows tile bytes in row-major order. On any read error the message is
	  * printed and the level is left partly loaded.
	  */
	 protected void loadLevelData(int level)
	         {
	         String filename = new StringBuffer("/levels/level").append(Integer.toString(level)).append(".map").toString();
	
	         DataInputStream dis = new DataInputStream(boxit.getClass().getResourceAsStream(filename));
	        	 try {
	        		 	// the first byte is not used
	        		 	dis.readByte();
			   			// time limit, great and good step counts
			   			timeLeft = dis.readByte() & 0xFF;
			   			great = dis.readByte() & 0xFF;
			   			good = dis.readByte() & 0xFF;
			   			
			   			// get player info
			   			byte playerX = dis.readByte();
			   			byte playerY = dis.readByte();
			   			player.init(playerX, playerY, TILE_W, TILE_H, iWidth, iHeight);
					// get number of boxes to parse, and create boxes of that size
			   			iBoxes = dis.readByte();
			   			boxes = new Box[iBoxes];
	           		// markers also...
			   			markers = new Marker[iBoxes];
			   			for(int q=0; q<iBoxes; q++)
			   			{	
		   			// read positions from the map
			   				int bx = dis.readByte() & 0xFF;
			   				int by = dis.readByte() & 0xFF;
			   				boxes[q] = new Box();
			   				boxes[q].init(bx, by, TILE_W, TILE_H, iWidth, iHeight);
			   			}
	           		
	           	// now create the level tilemap array
			   			iCols = dis.readByte() & 0xFF;
			   			iRows = dis.readByte() & 0xFF;
			   			int numt = iCols*iRows;
			   			// Centres the grid, keeping one tile row free at the bottom for the status
			   			// bar. Example: 8 columns and 7 rows on a 128x128 screen give x =
			   			// (128-112)/2 = 8 and y = (128-14-98)/2 = 8.
			   			x = (iWidth - (iCols*TILE_W))/2;
			   			y = (iHeight - TILE_H - (iRows*TILE_H))/2;
	           		
	           		// read level tiles&items from the map and store them
			   			bTiles = new byte[numt];
			   			int cols=0, rows=0, cur_marker = 0;
	           		// parse the map
			   			for(int q=0; q<numt; q++)
			   			{
			   				bTiles[q] = dis.readByte();
			   				
		   			/* create markers from the map
		   			//  where IDs = 4 are markers  */
			   				if(bTiles[q] == TILE_MARKER)
			   				{
			   					markers[cur_marker] = new Marker();
		   				// add the marker
			   					markers[cur_marker].init(cols, rows);
		   				// increase counter holding number of markers
			   					cur_marker++;
		   			}	// end if marker id
			   				cols++;
			   				if(cols >= iCols)
			   				{
			   					rows++;
			   					cols = 0;
			   				}
	           		}
	           		
	           dis.close();
	           dis = null;
	           System.gc();
	       } 
	        	 catch (Exception e) {
	        		 System.out.println("############## Exception caught: "+ e.toString());
	        		 e.printStackTrace();
	        		 System.out.println("##############");
	         }
	         }
	 /**
	  * The slot number equals the tile id, because `updateScreen` indexes `image` with the raw
	  * tile byte; slots left null must not appear as non-empty tiles in a map. `image[7]` is
	  * dropped since only the loading screen used it.
	  */
	 protected void loadGraphics() 
	        {
	        try
	        {
	        	// floor tile
	        	image[0] = Image.createImage("/images/128x128/floortile_01.png");
	        	image[1] = null;
	        	image[2] = null;
	        	image[3] = null;
	        	// marker tile
	        	image[4] = Image.createImage("/images/128x128/floortile_05.png");
	        	// wall tile
	        	image[5] = Image.createImage("/images/128x128/walltile_01.png");
	        	image[6] = null;
	        	image[7] = null;
	        	image[8] = Image.createImage("/images/128x128/pokaler.png");
	        	box[0] = Image.createImage("/images/128x128/box_dark.png");
	        	box[1] = Image.createImage("/images/128x128/box_light.png");
	        }
	        catch(Exception e) 
	        	{
		   		System.out.println("############## Exception caught: "+ e.toString());
	   			e.printStackTrace();
	   			System.out.println("##############");
	        	}
	        }
	/**
	 * The number keys stand for themselves, so their KEY_NUM cases are reached even where they
	 * carry no game action; other keys give their game action.
	 */
	private int keyAction(int keyCode)
	        {
	        return (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) ? keyCode : getGameAction(keyCode);
	        }
	/**
	 * Star pauses on release during play. Releasing a direction or fire key clears the held flag,
	 * which ends repeated stepping or undo.
	 */
	protected void keyReleased(int keyCode) 
	        {
	        if(keyCode == KEY_STAR && GAME_STATE == GA_RUNLEVEL){
		   		Display.getDisplay(boxit).setCurrent(pausemenu);
				 }
			else
			{
	        if(GAME_STATE == GA_RUNLEVEL)
	         {
	        	 switch (keyAction(keyCode)) {
	        	 case UP:
	        	 case KEY_NUM2:
	        	 bKey = 0;	
	        	 break;
	        	 
	        	 case LEFT:
	        		 case KEY_NUM4:
		        	 bKey = 0;	
	        		 break;
	        	 
	        	 case RIGHT:
	        		 case KEY_NUM6:
	        		 bKey= 0;	
	        		 break;
	        	 
	        	 case DOWN:
	        		 case KEY_NUM8:
	        		 bKey= 0;	
	        		 break;
	        	 
	        	 case FIRE:
	        		 case KEY_NUM5:
	        			 bStepBackKey= 0;
	        		 break;
	         	 
	        	 }
	        }
	        else
	        {
	         switch(GAME_STATE)
	            {
	            	// Moving `stateTimer` back leaves 500 ms of the 4 s intro, 1 s of the 5 s
	            	// game-over screen, or 500 ms of the 7 s bonus screen. The end-of-level screen
	            	// and the finale cannot be shortened this way.
	            	case GA_STARTLEVEL: 
		        		stateTimer = java.lang.System.currentTimeMillis()-3500;	// shorten the remaining screen time
		        		break;
		            case GA_GAMEOVER: 
		            	stateTimer = java.lang.System.currentTimeMillis()-4000;	// shorten the remaining screen time
		            	break;
		            case GA_SHOWPRICE: 
		            	stateTimer = java.lang.System.currentTimeMillis()-6500;	// shorten the remaining screen time
		            	break;
	            }
	        }	// end else
			}
	        }
	protected void keyPressed(int keyCode) 
	        {
	        // get the gameaction from keyCode
	         if(keyCode!=KEY_STAR)
	        {
	       if(GAME_STATE == GA_RUNLEVEL)
	       {
	       	// Press only records the key; the move itself starts in `updateObjects` on the next
	       	// tick that finds the player idle.
	       	switch (keyAction(keyCode)) {
	       	case UP:
	       	case KEY_NUM2:
	       		bKey = KEY_UP;	
	       		break;
	       	case LEFT:
	       		case KEY_NUM4:
	       		bKey = KEY_LEFT;
	       		break;
	       	case RIGHT:
	       		case KEY_NUM6:
	       		bKey = KEY_RIGHT;
	       		break;
	       	case DOWN:
	       		case KEY_NUM8:
	       		bKey = KEY_DOWN;
	       		break;
	       	case FIRE:
	       		case KEY_NUM5:
	       		// FIRE asks for an undo through bStepBackKey, which stays 1 until the key is released.
	       		bStepBackKey = bStepBackPressed = 1;
	       		break;
	       	}
	       }
	       else
	       {
	       	switch(GAME_STATE)
	           {
		       		default:
		       		break;
	       }
	       }	// end else
	     }  
	     // The emulator's * button sends another key code on release, so * also pauses on its press.
	     else if(GAME_STATE == GA_RUNLEVEL) Display.getDisplay(boxit).setCurrent(pausemenu);
	    }
	/**
	 * The map is row-major, so index = tiley*iCols + tilex. Only an index outside the whole array
	 * falls back to a wall; a column just outside 0..iCols-1 on an inner row lands on a tile of
	 * the neighbouring row.
	 */
	protected byte getTile(int tilex, int tiley)
	        {
	        	int index=0;
	        	try {
	        		index = (tiley*iCols)  + (tilex);	
	             	return bTiles[index];
	         } catch (Exception e)
	         {
	             return TILE_WALL;	// out of bounds, return a wall tile
	         }
	         }
	 /**
	  * Starts at most one move per call and only while the player is idle. Undo comes first, then
	  * the held direction. Walking needs a tile id of at most TILE_FLOORS. A push also needs that
	  * id for the tile beyond the box and no box on it; otherwise nothing moves.
	  */
	 protected void updateObjects()
	         {
		 		int q=0;
		 		int cc=-1;
		 		int xby=0,yby=0;
		
		    	if(player.getAction()==true)
		    		return;
		    	
		 		int tempX = player.getPosX();
		 		int tempY = player.getPosY();
		    		
		 		// step back (undo) the last move
		 		if(bStepBackKey==1&&player.getStepBackCount()>0)
		 			{
		 				player.setAction(PLAYER_DIR_STEPBACK,true);

		 				switch(player.getStepBack()){
		 				case PLAYER_DIR_PUSHUP: for(q=0; q < iBoxes; q++)
		 				{
		 					if(boxes[q].checkHit(tempX, tempY-1))
			 					{
				 					cc = q;
				 					break;
			 					}
		 				}
		 				boxes[cc].setAction(PLAYER_DIR_PUSHDOWN, true);
		    			break;
		 				case PLAYER_DIR_PUSHDOWN: for(q=0; q < iBoxes; q++)
		 				{
		 	 				if(boxes[q].checkHit(tempX, tempY+1))
		 	    			{
		 	    				cc = q;
		 	    				break;
		 	    			}
		 				}
		 				boxes[cc].setAction(PLAYER_DIR_PUSHUP, true);
		    			break;
			 			case PLAYER_DIR_PUSHLEFT: for(q=0; q < iBoxes; q++)
			 			{
			 	 			if(boxes[q].checkHit(tempX-1, tempY))
			 	    		{
			 		    		cc = q;
			 	    			break;
			 	    		}
			 			}
			 			boxes[cc].setAction(PLAYER_DIR_PUSHRIGHT, true);
		    			break;
			 			case PLAYER_DIR_PUSHRIGHT: for(q=0; q < iBoxes; q++)
			 			{
			 	 			if(boxes[q].checkHit(tempX+1, tempY))
			 	    		{
			 	    			cc = q;
			 	    			break;
			 	    		}
			 			}
			 			boxes[cc].setAction(PLAYER_DIR_PUSHLEFT, true);
		    			break;
		 				}
		 				return;
		 		}
		 		
		 		// move left
			    if(bKey==KEY_LEFT)
		    		{
		    			tempX = player.getPosX();
		    			tempY = player.getPosY();
		    			if(getTile(tempX-1, tempY)<=TILE_FLOORS)
		    			{
		    				for(q=0; q < iBoxes; q++)
		    				{
		    					if(boxes[q].checkHit(tempX-1, tempY))
		    					{
		    						cc = q;
		    						break;
		    					}
		    				}
				    		// `cc` stays -1 when no box is on the target tile, which makes this a
				    		// plain walk.
				    		if(cc!=-1){   
		    					xby = boxes[cc].getX();
		    					yby = boxes[cc].getY();
		    					if(getTile(xby-1, yby) <= TILE_FLOORS)
		    					{
		    						// another box blocks the way
		    						for(int w=0; w < iBoxes; w++)
		    						{
		    							// A second box behind the first blocks the push, so the
		    							// method returns with neither object moving.
		    							if(boxes[w].checkHit(xby-1, yby))
		    								return;
		    						}
		    						boxes[cc].setAction(PLAYER_DIR_PUSHLEFT,true);
		    						player.setAction(PLAYER_DIR_PUSHLEFT,true);
		    					}
				    		}
				    		else player.setAction(PLAYER_DIR_WALKLEFT,true);
		    			}
		    		}
			    // move right
			    if(bKey==KEY_RIGHT)
	        		{
	        			tempX = player.getPosX();
	        			tempY = player.getPosY();
	        			if(getTile(tempX+1, tempY)<=TILE_FLOORS)
	    				{
	    					for(q=0; q < iBoxes; q++)
	    					{
	    						if(boxes[q].checkHit(tempX+1, tempY))
	    						{
	    							cc = q;
	    							break;
	    						}
	    					}
			    			if(cc!=-1){  
						 		xby = boxes[cc].getX();
								yby = boxes[cc].getY();
								if(getTile(xby+1, yby) <= TILE_FLOORS)
								{
	    							for(int w=0; w < iBoxes; w++)
	    							{
	    								if(boxes[w].checkHit(xby+1, yby))
	    									return;
	    							}
	    							boxes[cc].setAction(PLAYER_DIR_PUSHRIGHT,true);
	    							player.setAction(PLAYER_DIR_PUSHRIGHT,true);
								}
			    			}
			    			else player.setAction(PLAYER_DIR_WALKRIGHT,true);
	    				}
	        		}
			    // move up
			    if(bKey==KEY_UP)
        			{	
        				tempX = player.getPosX();
        				tempY = player.getPosY();
        				if(getTile(tempX, tempY-1)<=TILE_FLOORS)
                		{
        					for(q=0; q < iBoxes; q++)
        					{
        	 					if(boxes[q].checkHit(tempX, tempY-1))
        	    				{
        	    					cc = q;
        	    					break;
        	    				}
        					}
        		    		if(cc!=-1){  
        					 	xby = boxes[cc].getX();
	        					yby = boxes[cc].getY();
		        				if(getTile(xby, yby-1) <= TILE_FLOORS)
		                		{
				        			for(int w=0; w < iBoxes; w++)
				        			{
				        	 			if(boxes[w].checkHit(xby, yby-1))
				        	 				return;
				        			}
				        			player.setAction(PLAYER_DIR_PUSHUP,true);
				        			boxes[cc].setAction(PLAYER_DIR_PUSHUP,true);
		                		}
        		    		}
        		    		else player.setAction(PLAYER_DIR_WALKUP,true);
                		}
        			}
			    // move down
			    if(bKey==KEY_DOWN)
        			{	
        				tempX = player.getPosX();
        				tempY = player.getPosY();
        				if(getTile(tempX, tempY+1)<=TILE_FLOORS)
                		{
        					for(q=0; q < iBoxes; q++)
        					{
        	 					if(boxes[q].checkHit(tempX, tempY+1))
        	    				{
        	    			        cc = q;
        	    					break;
        	    				}
        					}
        		    		if(cc!=-1){  
			    				xby = boxes[cc].getX();
					    		yby = boxes[cc].getY();
                                if(getTile(xby, yby+1) <= TILE_FLOORS)
                                {
                        			for(int w=0; w < iBoxes; w++)
                        			{
                        	 			if(boxes[w].checkHit(xby, yby+1))
                        	 				return;
                        			}
                        			player.setAction(PLAYER_DIR_PUSHDOWN,true);
                				    boxes[cc].setAction(PLAYER_DIR_PUSHDOWN,true);
                                }
                                // The down branch returns whether or not the push went ahead, so a
                                // blocked push never falls through to a walk.
                                return;
        		    		}
        		    		player.setAction(PLAYER_DIR_WALKDOWN,true);
        		    		return;
                		}
        			}
		 }

	 
	 /**
	  * Copies one frame of a grid-arranged sheet into a new immutable image. Example:
	  * frameWidth=14, tileX=2 and xoffset=0 draw the sheet at x=-28, so sheet columns 28..41 fill
	  * the frame.
	  */
	 protected Image getFrame(Image src, int tileX,int tileY, int frameWidth, int frameHeight, int xoffset, int yoffset)
        {Image img = null;
      
	    Image img2 = Image.createImage(frameWidth,frameHeight);

	    img2.getGraphics().drawImage(src,xoffset-(tileX*frameWidth), yoffset-(tileY*frameHeight), g.TOP | g.LEFT);

		img = Image.createImage(img2); // make an immutable copy
	    img2 = null;
	      return img;
        }
	 /**
	  * True when no box is in the OFF state; a level with zero boxes counts as cleared at once.
	  */
	 protected boolean levelCleared()
	         {
		 		boolean r = true;
				for(int q=0; q<iBoxes; q++)
				{
					if(boxes[q].getState() == BOX_STATE_OFF) r = false;
				}
			
	         	return r;
	         }

	 /**
	  * Recomputes every box's state from scratch on each tick, so a box pushed off a marker goes
	  * back to OFF. Setting j to iBoxes ends the marker scan at the first match. An exception here
	  * is printed, and the boxes after the failing one keep their previous state.
	  */
	 protected void checkBoxesHit()
	         {
		// mark every box that stands on a marker as hit
							boolean hit;
				    		        try{
									for(int i=0; i<iBoxes; i++)	// boxes
									{
										// get position of box "i"
										int boxx, boxy;
										boxx = boxes[i].getX();
										boxy = boxes[i].getY();
										
										hit = false;
										for(int j=0; j<iBoxes; j++)	// go through all markers
										{
											// if the box hits any of the marker items
											if(markers[j].checkHit(boxx, boxy))
											{
												hit = true;
												j = iBoxes;
											}
										}
										
										// if the hit bool is set, mark the box as hit
										if(hit)
										{
											boxes[i].setState(BOX_STATE_ON);
										}
										else
										{
											boxes[i].setState(BOX_STATE_OFF);
										}
									}
				    		        }
				    		        catch(Exception e) {
				    		        System.out.println("############## Exception caught: "+ e.toString());
				    		        e.printStackTrace();
				    		        System.out.println("##############");
				    		        }
	         }
	 /**
	  * Draws the tile grid at the centring offset, then the boxes and the player on top, then the
	  * status bar in the bottom TILE_H pixels showing steps and time left.
	  */
	 protected synchronized void updateScreen(Graphics g2)
	         {
		 int tile;
		 int qq=0;
		 int ww=0;
		 // clear the whole screen
		 g2.setColor(0,0,0);
		 g2.fillRect(0,0,iWidth,iHeight);


		// render the level, draw the background
		 		qq=0;
		 		while(qq<iRows)
		 		{
		 			ww=0;
	    						while(ww<iCols)
	    						{
		    						tile = bTiles[qq*iCols+ww];
		    						// Empty tiles are skipped and the black fill shows through.
		    						if(tile != TILE_EMPTY)
		    						{
		    							g2.drawImage(image[tile], ww * TILE_W+x ,qq * TILE_H+y , g.TOP|g.LEFT);
		    						}
		    						ww++;
	    						}
	    						qq++;
		 		}
				for(qq=0; qq<iBoxes; qq++)
				{
					boxes[qq].draw(g2, box, x, y);
				}
				player.draw(g2, x, y);
				
				// bottom section on screen, steps and time and draw
				 g2.setColor(56, 56, 56);
				 g2.fillRect(0, iHeight-TILE_H, iWidth , iHeight-1);
				 g2.setColor(16651030);
				 g2.drawLine(0, iHeight-TILE_H, iWidth, iHeight-TILE_H);
				 g2.drawLine(0, iHeight-1, iWidth, iHeight-1);
				 g2.setFont(fnt);
				 g2.setColor(16777215);
				 int aa2=5;
				 int aa3=iWidth/2-5;
				 int aa4=iWidth/2+10;
				 int aa5=iWidth-5;
				 g2.drawString("STEPS:", aa2, iHeight-12, g.TOP|g.LEFT);
				 g2.drawString(""+player.getSteps(), aa3, iHeight-12, g.TOP|g.RIGHT);
				 g2.drawString("TIME:", aa4, iHeight-12, g.TOP|g.LEFT);
				 g2.drawString(""+timeLeft, aa5, iHeight-12, g.TOP|g.RIGHT);
	         }
	 
	 
	/**
	 * Game drawing happens only in the offscreen buffer; this just copies that buffer to the
	 * display.
	 */
	public void paint(Graphics g3)
	         {
		// this method only paints the buffered image, the game draws on the image
		 		g3.drawImage(img, 0, 0, g.TOP | g.LEFT);
	         }


	/**
	 * Runs one tick of the state machine into the offscreen buffer. Each timed state keeps drawing
	 * its screen until its time from `stateTimer` is used up, then moves on and resets
	 * `stateTimer`.
	 */
	private void updateState(Graphics g)
	         {
		 // Check the state of the game
		 if(gamePaused){return;}
		 if(!gamePaused && gameRunning)
		 {
		int i;
		switch(GAME_STATE)
					{
						case GA_STARTLEVEL:
							if(java.lang.System.currentTimeMillis() - stateTimer < 4000)	// show for 4 seconds
							{
								startLevel(g);
							}
							else
							{
								GAME_STATE = GA_RUNLEVEL; 		// start level
								runLevel();
								stateTimer = java.lang.System.currentTimeMillis();
								// Starting the countdown here means the 4-second intro does not
								// use up level time.
								countdownTimer = stateTimer;	// the countdown starts with play
								
								fading=false;
								faded=false;
							}
							break;
						case GA_RUNLEVEL:	// run level
							// The countdown runs from countdownTimer, set when the intro ends.
							// A gap of more than 1000 ms still drops only one second.
							if((now - countdownTimer) > ONE_SECOND)
							{
								countdownTimer = now;
								timeLeft--;
							}
							// Box states are computed before this tick's moves, so a box that
							// reaches its marker counts as cleared on the following tick.
							checkBoxesHit();
							updateObjects();
							player.move(now);
							for(i=0; i<iBoxes; i++)
							{
								boxes[i].move(now);
							}
							updateScreen(g);
							// check to see if the level is cleared!
							if(levelCleared())
							{
								// store the number of levels cleared
								Main.levelscleared = (byte)(iLevel+1);
								byte []a = new byte[1];
	            		    try{
														RecordStore rs = RecordStore.openRecordStore("levels", true);
														if(rs.getNumRecords() == 0)
	            						{a[0] = (byte)(iLevel+1);
															rs.addRecord(a, 0, 1);
														}
														else
														{byte[] b = rs.getRecord(1);
															if(b[0] < iLevel+1)
															{
																b[0] = (byte)(iLevel+1);
																rs.setRecord(1, b, 0, 1);
	            						}
														}
														rs.closeRecordStore();
	            		    }
	            		    catch(Exception e) 
	            		    {System.out.println("######### Exception caught: "+ e.toString());
	            		    e.printStackTrace();
	            		    }
								GAME_STATE = GA_ENDLEVEL;
								fading = false;
								faded = false;
								int clear,h1,f1;
								
								// The score gains level*100, plus 2 per second left, plus the step
								// bonus; `endLevel` shows the same figures.
								clear=iLevel * 100;
								h1=timeLeft *2;

								if(player.getSteps()<=great)
								f1 = 400;
								else{
								if(player.getSteps()<=good)
								f1 = 180;
								else
								f1 = 50;
								}
								
								score += clear+h1+f1;
								
	        						stateTimer = java.lang.System.currentTimeMillis();
	        						break;
							}
							if(timeLeft <= 0)
							{
								// game over
								GAME_STATE = GA_GAMEOVER;
								timeUp = true;
	        					stateTimer = java.lang.System.currentTimeMillis();
							}
							break;
						case GA_ENDLEVEL:		// level finished, goto next screen (now to next level)
							// stay on screen for 5 seconds
	        				if((java.lang.System.currentTimeMillis() - stateTimer) < 5000)
							{
	        					endLevel(g);
	        					break;
							}
							// The next level is loaded here, so its bonus screen and intro show
							// the new level's data.
							iLevel++;
							if(iLevel > MAX_LEVEL)
							{
								iLevel = 1;
								GAME_STATE = GA_GAMEDONE;	// go to end of game and high score table
								bonus = 0;
								// Completing all levels adds a 20000 bonus and starts the finale
								// at page 0.
								score+=20000;
							}
							else
							{
								initlevel(iLevel);
								// Without the matching bonus flag the bonus screen is skipped and
								// no bonus is added.
								if(iLevel == 8 || iLevel == 15)
								{
									GAME_STATE = GA_SHOWPRICE;
									iAnimFrame = 0;
									animTimer = java.lang.System.currentTimeMillis();
									if(iLevel == 8)
									{
										if(bonusA == true){score+=500;}
										else 
											GAME_STATE = GA_STARTLEVEL;
									}
									else
									{
										if(bonusB == true)
										{
											score+=1500;
											}
										else
											GAME_STATE = GA_STARTLEVEL;
									}
								}
								else{
								GAME_STATE = GA_STARTLEVEL;
								}
							}
							stateTimer = java.lang.System.currentTimeMillis();
	    					fading = false;
	    					faded = false;
							break;
		
						case GA_GAMEOVER:	// Game over
							// stay on screen for 5 seconds as well
	        				if(java.lang.System.currentTimeMillis() - stateTimer < 5000)
							{
								gameOver(g);
								break;
							}
			                    try
			                    {
				                    // Ends the run loop and frees the images, then opens
				                    // high-score entry when the score qualifies and the main
				                    // screen otherwise.
				                    gameRunning = false;
				                    releaseResources();
									main.loadLevels();
									if(main.highScores.checkScore(score)==true)
									 {	main.highScores.moveScores();
									Display.getDisplay(boxit).setCurrent(main.highScores.txtField);}
									else
									{Display.getDisplay(boxit).setCurrent(main);
									}
					            	stateTimer = java.lang.System.currentTimeMillis();
			                    }
			                    catch(Exception e) {System.out.println("############## Exception caught: "+ e.toString());
			                    e.printStackTrace();
			                    System.out.println("##############");}
							break;
						case GA_GAMEDONE: // game completed, do high score and back.
	        				// Pages change by elapsed time: 0 until 5 s, 1 until 10 s, 2 until 15
	        				// s and 3 until 20 s, after which the game exits as on game over. At
	        				// exactly 5000, 10000 or 15000 ms the previous page stays.
	        				if(java.lang.System.currentTimeMillis() - stateTimer < 20000)
							{if(java.lang.System.currentTimeMillis() - stateTimer > 5000&& java.lang.System.currentTimeMillis() - stateTimer < 10000)
								{bonus=1;}
							else
							{
								if(java.lang.System.currentTimeMillis() - stateTimer > 10000 && java.lang.System.currentTimeMillis() - stateTimer < 15000)
								{bonus=2;}
							else
							{if(java.lang.System.currentTimeMillis() - stateTimer > 15000 && java.lang.System.currentTimeMillis() - stateTimer < 20000)
								{bonus=3;}

								}}
								gameDone(g);
								break;
							}
				            gameRunning = false;
				            releaseResources();
				            main.loadLevels();	
				           	if(main.highScores.checkScore(score)==true)
							{	main.highScores.moveScores();
							Display.getDisplay(boxit).setCurrent(main.highScores.txtField);}
							else
							{Display.getDisplay(boxit).setCurrent(main);
							}
				            stateTimer = java.lang.System.currentTimeMillis();
							break;
		
						case GA_SHOWPRICE:	// bonus screen, showing prices
							// stay on screen for 7 seconds
	        				if(java.lang.System.currentTimeMillis() - stateTimer < 7000)
							{
								showPrice(g);
							}
						else{
							GAME_STATE = GA_STARTLEVEL;
							stateTimer = java.lang.System.currentTimeMillis();
						    }
		
						break;
	}
	}}

	/**
	 * After this the canvas cannot draw again: `image`, `box` and the buffer are null, and
	 * `loadGraphics` writes into arrays that only the constructor allocates.
	 */
	private void releaseResources(){
	    image[0] = null;
	    image[1] = null;
	    image[2] = null;
	    image[3] = null;
	    image[4] = null;
	    image[5] = null;
	    image[6] = null;
	    image[7] = null;
	    image[8] = null;
	    image[9] = null;
	    box[0] = null;
	    box[1] = null;
	    image = null;
	    box = null;
	    g = null;
	    img = null;
	    System.gc();
	}
	
	
	/**
	 * Starts a game thread only if none is recorded, so repeated calls do not start two loops.
	 */
	public synchronized void start(){
	if(gameThread==null){
	gameThread= new Thread(this);
	gameThread.start();
	}
	}
	
	/**
	 * Clearing `gameThread` makes the loop in `run` exit at its next check, because it compares
	 * itself with this field.
	 */
	public synchronized void stop(){
	if(gameThread!=null){
	gameThread=null;
	System.gc();
	}
	}
	
	/**
	 * The first run draws the loading screen, loads the tile graphics and holds for 2.5 s. After
	 * that each tick updates the state, pushes the buffer to the display and pads the tick to
	 * TICK_MS. While paused the loop only rechecks its flags. Any exception ends the thread
	 * without a message.
	 */
	public void run (){

		// get a handle to the current running thread and hold it in thisThread
		final Thread thisThread = Thread.currentThread();
		try
		{
	     if(firstrun)
	          { 
	    	 firstrun = false;
	    	 showLoading();
	    	 loadGraphics();
	        now = System.currentTimeMillis();
	        while((System.currentTimeMillis()-now)<2500)
		              {Thread.yield();
		              }
	          }
	     countdownTimer = java.lang.System.currentTimeMillis();
	     gameRunning = true;
	      now = System.currentTimeMillis();
	      stateTimer = java.lang.System.currentTimeMillis();
	     // while game is running, gameThread refreshes the screen
	     while(thisThread==gameThread && gameRunning)
	     {
	    	 if(!gamePaused){
	    	 now = java.lang.System.currentTimeMillis();
	    	 updateState(g);
	    	 if(gameRunning){
	    				 repaint();
	    				 serviceRepaints();
	    				 repaintTimer = java.lang.System.currentTimeMillis();
	    			 }
		     // The wait is measured from the tick's start, so a slow update shortens it instead of
		     // adding to it.
		     while((System.currentTimeMillis()-now) < TICK_MS)
		            {Thread.yield();
		            }
	    	 } 
	     }
		}
		catch(Exception e) 
		{
		}
	}

	/**
	 * Uses `image[7]` and `image[9]` from the constructor and flushes at once, because the game
	 * loop has not started drawing yet.
	 */
	private void showLoading() {
		// helper strings etc
		String []text = new String[2];
		
		text[0] = "Please wait";
		text[1] = "Loading game";

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, iWidth ,iHeight );
	 // draw the border of the game
		g.setColor(56, 56, 56);
		g.fillRect(0,0 , iWidth , 49);
		g.setClip(17,0,36,49);
		g.drawImage(image[9], -63, 0, g.TOP|g.LEFT);
		g.setClip(iWidth - 68, 20, 60 , 11);
		 g.drawImage(image[7], iWidth-68 , 20 , g.TOP|g.LEFT );
		 g.setClip(28, 28, 11, 9);
		 g.drawImage(image[9], -172, -12, g.TOP|g.LEFT);
		g.setClip(0,0,iWidth,iHeight);
		 g.setColor(16651030);
		 g.drawLine(0, 49, iWidth, 49);
		 g.drawLine(0, iHeight-1, iWidth, iHeight-1);
		g.setColor(11403181);
		g.setFont(fnt);
		// draw the string
		int textX,textY2,textWidth,textY;
		textY=70;
		textY2=textY+14;
		textWidth= fnt.stringWidth(text[0]);
		textX=(iWidth-textWidth)/2;
		g.drawString(text[0],textX, textY, Graphics.TOP|Graphics.LEFT);
		textWidth = fnt.stringWidth(text[1]);
		textX = (iWidth-textWidth)/2;
		g.drawString(text[1],textX, textY2, Graphics.TOP|Graphics.LEFT);	
		repaint();	// flush the offscreen buffer to the canvas
		serviceRepaints();
	}
	/**
	 * The canvas becoming visible or hidden switches `gamePaused`, which freezes both `run` and
	 * `updateState`.
	 */
	public void showNotify()
	{
		gamePaused = false;
	}
	public void hideNotify()
	{
		gamePaused = true;
	}
	/**
	 * Costs 200 points, not going below 0, then reloads the current level and starts a new thread.
	 * Example: a score of 150 becomes 0. Since `firstrun` is already false, the graphics are not
	 * reloaded.
	 */
	public void restartLevel()
	{
		gameRunning = false;
		stop();
		score=score - 200;	// deduct 200 from your points
		
		if(score < 0)score = 0;
		initlevel(iLevel);
		GAME_STATE = GA_STARTLEVEL;
		stateTimer = java.lang.System.currentTimeMillis();
		start();
	}
public void quitLevel()
{
	// Game over with timeUp cleared, so gameOver leaves out "Time is up!" and moves the score
	// line up.
	GAME_STATE = GA_GAMEOVER;	// go to game over state
	stateTimer = java.lang.System.currentTimeMillis();
	timeUp = false;	// make sure the timeout flag is removed
}
/**
 * Skips ahead without the clear bonus or a record-store update. Setting `gameRunning` false stops
 * the run loop, so the new state shows only after `start` is called again.
 */
public void nextLevel()
{
	gameRunning = false;

	iLevel++;
	if(iLevel > MAX_LEVEL)
	{
		iLevel = 1;
		GAME_STATE = GA_GAMEDONE;	// go to end of game and high score table
	}
	else
	{
		initlevel(iLevel);
		GAME_STATE = GA_STARTLEVEL;
	}
	stateTimer = java.lang.System.currentTimeMillis();
	
}

	/**
	 * Repaints the whole canvas and waits until the repaint has been serviced before returning.
	 */
	public synchronized void loopTask(long time)
	{
		repaint(0,0, getWidth(), getHeight());
		serviceRepaints();	// make sure we refresh the screen

		// switch on STATE
		switch(GAME_STATE)
		{

		}
	}
	/**
	 * Stops any existing timer first so only one runs, then schedules `gameLoop` to start after
	 * 200 ms and repeat every 100 ms.
	 */
	protected void startTimer()
	{
		stopTimer();
		gameLoop = new GameLoop(this);

		// create the loop, starts after 200 milliseconds, and runs every 100 milliseconds
		timer = new Timer();
		timer.schedule(gameLoop, 200,100);
	}
	
	/**
	 * Cancels both the task and its timer and clears the references, so `startTimer` can be called
	 * again.
	 */
	protected void stopTimer()
	{
		if(gameLoop!=null) 
			gameLoop.cancel();
		if(timer!=null) 
			timer.cancel();

		gameLoop = null;
		timer = null;
		System.gc();
	}

}
