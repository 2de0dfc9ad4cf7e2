/*
 * Builds the single GameScreen when constructed, registers it as the order listener, shows it on
 * start and halts it on destroy by clearing its running flag; exitApp runs destroyApp, may open
 * the store page, then reports the MIDlet finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
	public static GameScreen menu;

	public static MainMidlet instance;

	public static OrderListener billingData;

	private static Display display;
	
	public static boolean openStoreOnExit = false;

	public static String storeUrl = "http://games.example/gamecms/go/jpgd";

public MainMidlet()
{
	instance = this;

	display = Display.getDisplay(this);

	menu = new GameScreen(this);

	billingData = menu;
}

public void pauseApp()
{

}

public void startApp()
{
	display.setCurrent(menu);
}

public void destroyApp(boolean unconditional)
{
	menu.running = false;
}

public static void openStoreUrl()
{
	// The midlet-rul application property, when present, overrides the built-in store address; a
	// failed platform request is ignored.
	if(instance.getAppProperty("midlet-rul") == null)
	{
		storeUrl="http://games.example/gamecms/go/jpgd";
	}
	else
	{
		storeUrl=instance.getAppProperty("midlet-rul");
	}
	try
    {
        instance.platformRequest(storeUrl);
        return;
    }
    catch (Exception e)
    {
    	
    	return;
    }
}

public static void exitApp()
{
    instance.destroyApp(true);
    if(openStoreOnExit)
    {
    	openStoreUrl();
    }
    instance.notifyDestroyed();							  
    instance = null;
}

}
