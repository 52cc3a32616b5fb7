/*
 * Timer task recording the current time each run while the game isn't paused.
 */
import java.util.TimerTask;

public class GameLoop extends TimerTask implements Consts {
	Game 		game;

	long time;

	public GameLoop(Game game) {
		this.game=game;
	}
	
	public synchronized void run() {
		if (!game.gamePaused) {
			time=System.currentTimeMillis();
		}
	}
}
