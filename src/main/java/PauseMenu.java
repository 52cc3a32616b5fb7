/*
 * In-game pause list: Back returns to the game canvas, restart and exit-level call into the Game
 * before showing it again, and the exit choice shuts the application down through the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PauseMenu extends List implements CommandListener {


    private static final String[] MENU_ITEMS = { 
        "Restart level", "Exit level", "Exit Game"
    };

    private static final int MENU_RESTART = 0; 
    private static final int MENU_EXIT_LEVEL = 1; 
    private static final int MENU_EXIT_GAME = 2; 
    private static final int MENU_NEW_LEVEL = 3; 

	private Command 	backCommand;
    private Boxit 		midlet;
    private Game game;

    /**
     * The title and list type go straight to List; items are appended in MENU_ITEMS order, so each
     * entry's index matches its MENU_ constant.
     */
    public PauseMenu(Boxit midlet, Game game, String s, int i) {
    	super(s, i);
    	this.midlet = midlet;
    	this.game=game;

		backCommand = new Command("Back", Command.BACK, 1);

    	for (int index = 0; index < MENU_ITEMS.length; index++) {
            append(MENU_ITEMS[index], null);
        }
       	addCommand(backCommand);
        setCommandListener(this);
    }
    
	/**
	 * Restart and exit-level first change the game's state and then show the game canvas; exit
	 * game ends through exitRequested without switching screens.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			Display.getDisplay(midlet).setCurrent(game);
        } else if (command == List.SELECT_COMMAND) {
        	switch (getSelectedIndex()) {
            case MENU_RESTART:     //restart chosen
                game.restartLevel();
                Display.getDisplay(midlet).setCurrent(game);
                break;
            case MENU_EXIT_LEVEL:    //exit level chosen
                game.quitLevel();
                Display.getDisplay(midlet).setCurrent(game);
            	break;
            case MENU_EXIT_GAME:
                midlet.exitRequested();
                break;
            case MENU_NEW_LEVEL:
            	game.nextLevel();
            	Display.getDisplay(midlet).setCurrent(game);
                break;
            }
    	}
    }
    
}
