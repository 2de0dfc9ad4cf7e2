import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** New game, the four stages with their bosses, the ending, game over, options and pause. */
public class PlayTest {
   private Phone phone;

   @After
   public void close() {
      phone.close();
   }

   private boolean anyBullet(int type) {
      boolean[] active = (boolean[]) phone.get("bulletActive");
      int[] types = (int[]) phone.get("bulletType");
      for (int i = 0; i < active.length; i++) {
         if (active[i] && types[i] == type) {
            return true;
         }
      }
      return false;
   }

   private void awaitControl() {
      phone.await("the plane to take control", () -> !(Boolean) phone.get("entering") && phone.num("invincibleTimer") == 0, 10000);
   }

   @Test
   public void newGameSelectsAPlaneAndPlaysStageOne() {
      phone = Phone.atMenu();
      phone.press(Phone.LEFT_SOFT);
      phone.awaitState(4);
      phone.press(Phone.RIGHT);
      phone.await("the second plane", () -> phone.num("selectedPlayer") == 2 && !(Boolean) phone.get("slidingIn"), 5000);
      phone.press(Phone.SELECT);
      phone.awaitState(5);
      phone.awaitState(7);
      assertEquals(1, phone.num("stage"));
      assertEquals(3, phone.num("lives"));
      assertEquals(1, phone.num("weaponType"));
      awaitControl();

      int x = phone.num("playerX");
      phone.hold(Phone.RIGHT, 400);
      assertTrue(phone.num("playerX") > x);
      x = phone.num("playerX");
      phone.hold('4', 400);
      assertTrue(phone.num("playerX") < x);
      int y = phone.num("playerY");
      phone.hold('2', 400);
      assertTrue(phone.num("playerY") < y);

      phone.await("the first weapon's shots", () -> anyBullet(2), 2000);
      phone.press('7');
      assertEquals(2, phone.num("weaponType"));
      phone.await("the second weapon's shots", () -> anyBullet(1), 2000);

      phone.hold('5', 1600);
      phone.await("the charged volley", () -> anyBullet(14), 2000);
      assertEquals(135, phone.num("gaugeEnergy"));

      phone.press('0');
      assertEquals(2, phone.num("bombs"));
      assertTrue(anyBullet(5));

      phone.await("an enemy wave from the script", () -> phone.any("enemyActive"), 20000);
   }

   @Test
   public void bossesClearTheFourStagesUpToTheEnding() {
      phone = Phone.atMenu();
      phone.newGameToPlay();
      for (int stage = 1; stage <= 4; stage++) {
         phone.awaitState(7);
         assertEquals(stage, phone.num("stage"));
         phone.set("hitCooldown", 1000000);
         phone.await("the spawn script", () -> (Boolean) phone.get("scriptReady"), 5000);
         phone.set("scriptIndex", ((int[]) phone.get("spawnScript")).length);
         phone.await("the boss", () -> (Boolean) phone.get("bossActive"), 5000);
         Object boss = phone.get("boss");
         assertEquals(stage, ((Number) Phone.get(boss, "type")).intValue());
         phone.await("the danger sign", () -> ((Number) Phone.get(phone.cls("GameScreen"), "dangerCounter")).intValue() > 40, 5000);
         phone.await("the boss to fight", () -> (Boolean) Phone.get(boss, "started"), 15000);
         phone.await("the boss's attack", () -> ((Number) Phone.get(boss, "patternIndex")).intValue() > 0, 15000);
         int health = ((Number) Phone.get(boss, "health")).intValue();
         Phone.set(boss, "health", 30);
         phone.await("the boss to die", () -> !(Boolean) Phone.get(boss, "visible"), 30000);
         assertTrue(phone.num("score") >= health - 30);
         phone.await("the stage to clear", () -> phone.state() != 7, 20000);
         if (stage < 4) {
            assertEquals(5, phone.state());
            assertTrue((Boolean) phone.get("hasSaveGame"));
            phone.set("stage", (byte) 0);
            phone.call("loadLevel");
            assertEquals(stage + 1, phone.num("stage"));
         }
      }
      assertEquals(9, phone.state());
      int score = phone.num("score");
      phone.press(Phone.SELECT);
      phone.awaitMenu();
      assertEquals(score, ((int[]) phone.get("highScores"))[0]);
   }

   @Test
   public void losingTheLastLifeShowsGameOverThenTheMenu() {
      phone = Phone.atMenu();
      phone.newGameToPlay();
      awaitControl();
      phone.set("score", 4321);
      phone.set("lives", 1);
      phone.set("health", 1);
      phone.set("hitCooldown", 0);
      phone.shootAtPlane();
      phone.await("the last life to be lost", () -> phone.num("lives") == 0 && !(Boolean) phone.get("alive"), 3000);
      phone.await("the game-over screen", () -> phone.num("gameOverTimer") >= 40, 5000);
      phone.awaitMenu();
      phone.await("the score in the rankings", () -> ((int[]) phone.get("highScores"))[0] == 4321, 5000);
      phone.set("highScores", new int[5]);
      phone.call("loadRankings");
      assertEquals(4321, ((int[]) phone.get("highScores"))[0]);
      for (int score : new int[] {10000, 5000, 6000, 7000, 8000, 9000}) {
         phone.set("score", score);
         phone.call("insertScore");
      }
      phone.set("highScores", new int[5]);
      phone.call("loadRankings");
      assertArrayEquals(new int[] {10000, 9000, 8000, 7000, 6000}, (int[]) phone.get("highScores"));
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      phone.press(Phone.SELECT);
      assertEquals(11, phone.state());
   }

   @Test
   public void optionsAndPauseStopPlayUntilResumed() {
      phone = Phone.atMenu();
      phone.newGameToPlay();
      phone.press(Phone.LEFT_SOFT);
      assertEquals(10, phone.state());
      int tick = phone.num("tick");
      Phone.pause(300);
      assertEquals(tick, phone.num("tick"));

      boolean music = (Boolean) phone.get("musicOn");
      phone.press(Phone.DOWN);
      phone.press(Phone.SELECT);
      assertNotEquals(music, phone.get("musicOn"));
      phone.press(Phone.DOWN);
      phone.press(Phone.DOWN);
      phone.press(Phone.SELECT);
      assertTrue((Boolean) phone.get("showHelp"));
      phone.press(Phone.RIGHT_SOFT);
      assertFalse((Boolean) phone.get("showHelp"));
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      phone.press(Phone.SELECT);
      assertEquals(7, phone.state());
      phone.await("play to go on", () -> phone.num("tick") > tick, 2000);

      phone.press(Phone.RIGHT_SOFT);
      assertEquals(14, phone.state());
      phone.press(Phone.RIGHT_SOFT);
      assertEquals(7, phone.state());

      phone.call("hideNotify");
      assertEquals(10, phone.state());
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      phone.press(Phone.SELECT);
      assertTrue((Boolean) phone.get("showQuit"));
      phone.press(Phone.RIGHT_SOFT);
      assertFalse((Boolean) phone.get("showQuit"));
      assertEquals(10, phone.state());
      phone.press(Phone.SELECT);
      phone.press(Phone.LEFT_SOFT);
      phone.awaitMenu();
   }
}
