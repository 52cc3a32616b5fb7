/*
 * Starts the application: the constructor builds the menu canvas, the logo screen and a timer
 * running the Schedule task every 100 ms; the logo shows first, then hideLogo switches to the
 * menu.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Boxit extends MIDlet {
    private Timer time;                   // main timer
    private Schedule schedule;    // that is run by the timer task
    private Main main;
	private LogoScreen logo;

    public Boxit() {
        main=new Main(this, 0);
        logo=new LogoScreen(this);
        schedule=new Schedule(this);		// that is run by the timer
        time= new Timer();
        time.schedule(schedule, 100, 100); 		// delay and period both 100 msecs
    }
     
    protected  void startApp() throws MIDletStateChangeException{
    	Displayable d = Display.getDisplay(this).getCurrent();
    	// No screen is current on first start, so the logo goes up; on later starts the current
    	// screen is restored.
    	if (d == null) {
            Display.getDisplay(this).setCurrent(logo);
    	} else {
            Display.getDisplay(this).setCurrent(d);
    	}
      }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      }
    
    /**
     * Pause the midlet
     */
    protected void pauseApp() {
      }
    
    public void exitRequested() {
    	try {
			destroyApp(false);
	    	notifyDestroyed();
    	} catch (MIDletStateChangeException  e) {
    		// too bad
    		;
    	}
    }

    public void hideLogo() {
        Display.getDisplay(this).setCurrent(main);
		// The timer work ends here; schedule is left null, so hideLogo must run only once.
		schedule.cancel();
		time.cancel();
		time=null;
		logo=null;
		schedule=null;
		System.gc();
    }
}
