/*
 * A MIDlet that shows a bowling canvas at start-up, reads the application descriptor properties
 * into static fields, then starts a thread that repeatedly runs the canvas game loop until the
 * static running flag is cleared, after which it saves the sound setting and exits. loadProperties
 * turns the sflags property and the presence of zedid and pg_url into two flags that choose which
 * entry replaces BowlingCanvas.menuItems[0], and builds server URLs through buildUrl. State is
 * shared with BowlingCanvas through public static fields.
 */
package veldator.bowling;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet implements Runnable{

		public static GameMIDlet instance;
	    Display display = Display.getDisplay(this);
	    Thread thread;
	    public static BowlingCanvas canvas;
	    
	    public static boolean soundOn = false;
	    
	    /**
	     * Target codes for buildUrl: 0 selects the mi path and 1 the dg path.
	     */
	    static short TO_MI = 0;
	    static short TO_DG = 1;
	           
	    public static int mode = 0;
	    public static boolean running = true;
	    public static String serverUrl;
	    
	    public static boolean firstFlag = false;
		public static boolean secondFlag = true;
	    
	    public static String miUrl;
	    public static String zedId;
		private static String SOURCE_COUNTRY;
		private static String SOURCE_ID;
		private static String RAPS_CODE;
		public static String infoUrl = ""; 
		public static String customerCode = "";
		
		private static StringBuffer contactInfo = new StringBuffer("");
		
		/**
		 * The canvas built here is held in a local variable, so the static canvas field stays null
		 * until run creates one on the new thread. Properties are loaded before the thread starts,
		 * so the game loop sees the flags and menu entry already set.
		 */
		public GameMIDlet(){
			BowlingCanvas canvas = new BowlingCanvas(this, true);
			BowlingCanvas.laughAudio=false;
			display.setCurrent(canvas);
			canvas.repaint();
			
			
		    display.setCurrent(canvas); 	
		    loadProperties(this);
		    getAppProperty("MIDlet-Version");
		    thread = new Thread(this);
		    thread.start();
		}
		protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		}
	 	/**
	 	 * Stores soundOn as the text 1 or 0 under the record name son, then notifies the platform
	 	 * that the MIDlet is finished.
	 	 */
	 	protected final void exitApp() {
	        try {
	        	 String s = soundOn ? "1" : "0";
		         byte recData[] = s.getBytes();
		         BowlingCanvas.writeRecord("son",recData,0);
	            destroyApp(true);
	            notifyDestroyed();
	        } catch (MIDletStateChangeException mide) {
	            mide.printStackTrace();
	        }
	    }
		    
		public void pauseApp() {
			if (canvas != null) {
				canvas.hideNotify();
			}
		}
	
		public void startApp() {
			// Only the first call sets the shared instance, so later resumes keep the same
			// reference.
			if (instance == null) {
				instance = this;
			}
			if (canvas != null) {
				display.setCurrent(canvas);
			}
		}
		public void run() {
			// If runGameLoop returns while running is still true, the loop calls it again on the
			// same canvas.
			while (running) {
				if (canvas == null) {
					canvas = new BowlingCanvas(this);
					display.setCurrent(canvas);
				}
				canvas.runGameLoop();
			}
			exitApp();
		}
		
		public static void loadProperties(MIDlet m) {
			zedId     = m.getAppProperty("zedid");
			GameMIDlet.serverUrl   = m.getAppProperty("pg_url");
			customerCode = m.getAppProperty("pw_cu"); 
			
			if (customerCode == null) {
				customerCode = "NONE";
			}
			
			String sFlags = m.getAppProperty("sflags");
			SOURCE_ID = m.getAppProperty("sourceid");
			RAPS_CODE = m.getAppProperty("rapscode");
			SOURCE_COUNTRY = m.getAppProperty("sourcecountry");
	
			infoUrl = m.getAppProperty("mg_infourl");
			if (infoUrl == null) {
				infoUrl = "WWW.GAMEINFO.EXAMPLE";
			}
			
			// Each of the first three characters counts as on only when it is 1; with fewer than
			// three characters, firstFlag and secondFlag keep their defaults of false and true.
			if ((sFlags != null) && (sFlags.length() >= 3)) {
				firstFlag = (sFlags.charAt(0) == '1');
				secondFlag  = (sFlags.charAt(1) == '1');
				boolean thirdFlag  = (sFlags.charAt(2) == '1');
			}
	
			// A missing zedid or pg_url clears firstFlag whatever sflags said.
			if (zedId == null) {
				firstFlag = false;
			}
	
			if (serverUrl == null) {
				firstFlag = false;
			}
			miUrl = GameMIDlet.buildUrl(TO_MI);
			String dgUrl = buildUrl(TO_DG);
	
			// pick the first menu entry from the flag combination; both flags set keeps it unchanged
			if (!firstFlag && !secondFlag) {
				BowlingCanvas.menuItems[0] = BowlingCanvas.menuItems[13];
			} else if (firstFlag && !secondFlag) {
				BowlingCanvas.menuItems[0] = BowlingCanvas.menuItems[14];
			} else if (!firstFlag && secondFlag) {
				BowlingCanvas.menuItems[0] = BowlingCanvas.menuItems[15];
			}
		}
	
		public static String buildUrl(int target) {
			StringBuffer sb = new StringBuffer("http://");
			sb.append(serverUrl);
			sb.append("/pg/");
	
			switch (target) {
			case 0:
				sb.append("mi");
				break;
			case 1:
				sb.append("dg");
				break;
	        default:
	                break;
			}
		  
			return sb.toString();
		}




}
