import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class StartTest {
   private Phone phone;

   @After
   public void close() {
      phone.close();
   }

   @Test
   public void splashAndSoundPromptLeadToTheMainMenu() {
      phone = Phone.atSoundPrompt();
      assertTrue(phone.is("StarSplashCanvas"));
      assertEquals(1, phone.state());
      phone.press(Phone.LEFT_SOFT);
      phone.awaitMenu();
      assertTrue((Boolean) phone.get("musicOn"));
      Player music = (Player) phone.get("bgmPlayer");
      phone.await("the music to play", () -> music.getState() == Player.STARTED, 3000);
      assertEquals(0, phone.num("menuCursor"));
      phone.press(Phone.DOWN);
      assertEquals(1, phone.num("menuCursor"));
   }
}
