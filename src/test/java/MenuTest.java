import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The main menu's entries: continue, rankings, help, about, more games, sound, exit. */
public class MenuTest {
   private static final List<String> messages = new CopyOnWriteArrayList<>();
   private Phone phone;

   @BeforeClass
   public static void listen() {
      Message.addListener((level, title, text, e) -> messages.add(text));
   }

   @After
   public void close() {
      phone.close();
   }

   private void choose(int entry) {
      while (phone.num("menuCursor") != entry) {
         phone.press(Phone.DOWN);
      }
      phone.press(Phone.SELECT);
   }

   private boolean dialog(String flag) {
      return (Boolean) Phone.get(phone.cls("GameScreen"), flag);
   }

   /** Saves the flag that a game is saved, through the game's own save code. */
   private void saved() {
      Phone.set(phone.cls("GameScreen"), "hasSaveGame", true);
      phone.call("saveSaveFlag");
   }

   @Test
   public void continueStartsTheSavedStageOrSaysThereIsNone() {
      phone = Phone.atMenu();
      choose(1);
      assertTrue(dialog("showNoSaveDialog"));
      phone.press(Phone.LEFT_SOFT);
      assertTrue(dialog("showNoSaveDialog"));
      phone.press(Phone.RIGHT_SOFT);
      assertFalse(dialog("showNoSaveDialog"));

      phone.set("stage", (byte) 3);
      phone.call("saveLevel");
      phone.set("stage", (byte) 1);
      saved();
      phone.press(Phone.SELECT);
      phone.awaitState(4);
      phone.press(Phone.SELECT);
      phone.awaitState(7);
      assertEquals(3, phone.num("stage"));
   }

   @Test
   public void newGameOverASaveAsksToClearIt() {
      phone = Phone.atMenu();
      saved();
      phone.press(Phone.SELECT);
      assertTrue(dialog("showClearDialog"));
      phone.press(Phone.RIGHT_SOFT);
      assertFalse(dialog("showClearDialog"));
      assertTrue(dialog("hasSaveGame"));
      assertEquals(3, phone.state());

      phone.press(Phone.SELECT);
      assertTrue(dialog("showClearDialog"));
      phone.press(Phone.LEFT_SOFT);
      assertFalse(dialog("showClearDialog"));
      phone.awaitState(4);
      Phone.set(phone.cls("GameScreen"), "hasSaveGame", true);
      phone.call("loadSaveFlag");
      assertFalse(dialog("hasSaveGame"));
   }

   @Test
   public void rankingsHelpAndAboutShowAndGoBack() throws Exception {
      phone = Phone.atMenu();
      choose(2);
      assertEquals(11, phone.state());
      assertArrayEquals(new int[5], (int[]) phone.get("highScores"));
      phone.press(Phone.RIGHT_SOFT);
      phone.awaitMenu();

      choose(3);
      assertEquals(8, phone.state());
      String[] help = (String[]) phone.get("helpText");
      assertEquals("游戏帮助", help[0]);
      Method wrap = phone.cls("GameScreen").getDeclaredMethod("wrapText", String.class, Font.class, int.class, char.class);
      wrap.setAccessible(true);
      Font font = (Font) Phone.get(phone.cls("GameScreen"), "smallFont");
      Vector<?> lines = (Vector<?>) wrap.invoke(null, help[1], font, 220, '^');
      assertTrue(lines.size() >= help[1].split("\\^").length);
      for (Object line : lines) {
         assertTrue(font.stringWidth((String) line) <= 220);
         assertFalse(((String) line).contains("^"));
      }
      phone.press(Phone.RIGHT_SOFT);
      phone.awaitMenu();

      choose(4);
      assertEquals(6, phone.state());
      assertTrue(((String[]) phone.get("aboutText"))[1].contains("HolyDragon"));
      phone.press(Phone.RIGHT_SOFT);
      phone.awaitMenu();
   }

   @Test
   public void theMenuCursorWrapsBothWays() {
      phone = Phone.atMenu();
      phone.press(Phone.UP);
      assertEquals(7, phone.num("menuCursor"));
      phone.press('8');
      assertEquals(0, phone.num("menuCursor"));
   }

   @Test
   public void soundPromptAndSoundSwitchTurnTheMusicOnAndOff() {
      phone = Phone.atSoundPrompt();
      phone.press(Phone.RIGHT_SOFT);
      phone.awaitMenu();
      Player music = (Player) phone.get("bgmPlayer");
      assertFalse((Boolean) phone.get("musicOn"));
      assertFalse(music.getState() == Player.STARTED);
      choose(6);
      assertTrue((Boolean) phone.get("musicOn"));
      phone.await("the music to play", () -> music.getState() == Player.STARTED, 3000);
      phone.press(Phone.SELECT);
      assertFalse((Boolean) phone.get("musicOn"));
      phone.await("the music to stop", () -> music.getState() != Player.STARTED, 3000);
   }

   private void assertDestroyed(boolean store) {
      phone.await("the MIDlet to end", () -> Phone.get(phone.midlet.getClass(), "instance") == null, 5000);
      assertFalse((Boolean) phone.get("running"));
      String url = (String) Phone.get(phone.midlet.getClass(), "storeUrl");
      Phone.pause(300);
      assertEquals(store, messages.stream().anyMatch(m -> m.contains(url)));
   }

   @Test
   public void moreGamesExitsToTheStore() {
      messages.clear();
      phone = Phone.atMenu();
      choose(5);
      assertTrue((Boolean) Phone.get(phone.midlet.getClass(), "openStoreOnExit"));
      assertDestroyed(true);
   }

   @Test
   public void exitAsksThenEndsWithoutTheStore() {
      messages.clear();
      phone = Phone.atMenu();
      choose(7);
      assertEquals(75, phone.state());
      phone.press(Phone.RIGHT_SOFT);
      phone.awaitMenu();
      choose(7);
      phone.press(Phone.LEFT_SOFT);
      assertEquals(76, phone.state());
      phone.press(Phone.RIGHT_SOFT);
      assertDestroyed(false);
   }

   @Test
   public void exitAnsweredYesEndsAtTheStore() {
      messages.clear();
      phone = Phone.atMenu();
      choose(7);
      phone.press(Phone.SELECT);
      assertEquals(76, phone.state());
      phone.press(Phone.LEFT_SOFT);
      assertDestroyed(true);
   }
}
