import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules play rests on: damage, lives, kills, score and extra lives, items. */
public class RulesTest {
   private Phone phone;

   @Before
   public void play() {
      phone = Phone.atMenu();
      phone.newGameToPlay();
      phone.await("the plane to take control", () -> !(Boolean) phone.get("entering") && phone.num("invincibleTimer") == 0, 10000);
   }

   @After
   public void close() {
      phone.close();
   }

   /** Puts enemy slot 0 of the given type at (x, y), standing still. */
   private void enemy(int type, int x, int y, int hp) {
      ((int[]) phone.get("enemyType"))[0] = type;
      ((int[]) phone.get("enemyX"))[0] = x;
      ((int[]) phone.get("enemyY"))[0] = y;
      ((int[]) phone.get("enemyVx"))[0] = 0;
      ((int[]) phone.get("enemyVy"))[0] = 0;
      ((int[]) phone.get("enemyW"))[0] = 40;
      ((int[]) phone.get("enemyH"))[0] = 40;
      ((int[]) phone.get("enemyHp"))[0] = hp;
      ((int[]) phone.get("enemyMaxHp"))[0] = hp;
      ((int[]) phone.get("enemyDrop"))[0] = 99;
      ((boolean[]) phone.get("enemyActive"))[0] = true;
   }

   private int enemyHp() {
      return ((int[]) phone.get("enemyHp"))[0];
   }

   @Test
   public void contactAndBulletsDamageThePlaneAndTheLastHitCostsALife() {
      phone.set("powerLevel", 3);
      enemy(40, phone.num("playerX"), phone.num("playerY"), 10000);
      phone.await("contact damage", () -> phone.num("health") <= 115, 2000);
      ((boolean[]) phone.get("enemyActive"))[0] = false;
      assertEquals(2, phone.num("powerLevel"));
      assertTrue(phone.num("hitCooldown") > 0);
      assertEquals(3, phone.num("lives"));

      phone.set("health", 20);
      phone.set("hitCooldown", 0);
      phone.shootAtPlane();
      phone.await("the life to be lost", () -> !(Boolean) phone.get("alive"), 2000);
      assertEquals(2, phone.num("lives"));
      assertEquals(1, phone.num("powerLevel"));
      phone.await("a new plane", () -> (Boolean) phone.get("alive"), 5000);
      assertEquals(160, phone.num("health"));
      assertEquals(3, phone.num("bombs"));
   }

   @Test
   public void shotsAndBombsKillEnemiesAndScoreEarnsExtraLives() {
      phone.set("hitCooldown", 1000000);
      enemy(20, phone.num("playerX"), phone.num("playerY") - 80, 10000);
      phone.await("shots to hit", () -> enemyHp() < 10000, 2000);
      assertEquals(0, (10000 - enemyHp()) % 10);

      int hp = enemyHp();
      phone.press('0');
      phone.await("the bomb to hit", () -> hp - enemyHp() >= 100, 3000);

      phone.set("score", 199000);
      enemy(20, phone.num("playerX"), phone.num("playerY") - 80, 100);
      ((int[]) phone.get("enemyHp"))[0] = 10;
      phone.await("the kill", () -> !((boolean[]) phone.get("enemyActive"))[0], 2000);
      assertTrue(phone.num("score") >= 200000);
      assertEquals(4, phone.num("lives"));
   }

   @Test
   public void itemsPowerUpThePlane() {
      phone.set("hitCooldown", 1000000);
      phone.set("powerLevel", 1);
      for (int type = 0; type < 4; type++) {
         ((int[]) phone.get("itemType"))[type] = type;
         ((int[]) phone.get("itemX"))[type] = phone.num("playerX");
         ((int[]) phone.get("itemY"))[type] = phone.num("playerY");
         ((int[]) phone.get("itemLife"))[type] = 500;
         ((boolean[]) phone.get("itemActive"))[type] = true;
      }
      phone.await("the pickups", () -> !phone.any("itemActive"), 2000);
      assertEquals(2, phone.num("powerLevel"));
      assertEquals(4, phone.num("bombs"));
      assertEquals(4, phone.num("lives"));
      assertEquals(7, phone.num("shootDelay"));
   }
}
