import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The real MainMidlet started headless in MicroEmulator, as the phone starts it (a fresh phone,
 * RecordStores in memory), driven by keys. The game's classes live in the emulator's own class
 * loader, so their state is read and set by reflection.
 */
final class Phone {
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, RIGHT = -4;

   final MIDlet midlet;
   final Object game;
   private final DisplayAccess display;

   private Phone() {
      Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
            "--appclasspath", "target/classes", "--propertiesjad", "target/HolyDragon.jad", "MainMidlet"});
      midlet = MIDletBridge.getCurrentMIDlet();
      display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      game = get(midlet.getClass(), "menu");
   }

   /** Started, waiting at the splash's sound prompt. */
   static Phone atSoundPrompt() {
      Phone p = new Phone();
      p.await("the sound prompt", () -> p.is("StarSplashCanvas") && (Boolean) p.get(p.cls("StarSplashCanvas"), "selectionActive"), 10000);
      return p;
   }

   /** Started, sound prompt answered with the left soft key, at the main menu. */
   static Phone atMenu() {
      Phone p = atSoundPrompt();
      p.press(LEFT_SOFT);
      p.awaitMenu();
      return p;
   }

   void awaitMenu() {
      await("the main menu", () -> state() == 3 && ((Number) get("subState")).intValue() == 3 && is("GameScreen"), 20000);
   }

   /** From the main menu: new game, first plane, until stage 1 is in play. */
   void newGameToPlay() {
      press(LEFT_SOFT);
      awaitState(4);
      press(SELECT);
      awaitState(7);
   }

   void press(int key) {
      hold(key, 0);
   }

   /** Holds a key down, then waits until the phone has handled its events or ended the MIDlet. */
   void hold(int key, long ms) {
      display.keyPressed(key);
      pause(ms);
      display.keyReleased(key);
      CountDownLatch handled = new CountDownLatch(1);
      display.getDisplay().callSerially(handled::countDown);
      await("key " + key + " to be handled", () -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet, 5000);
   }

   Displayable current() {
      return display.getCurrent();
   }

   boolean is(String displayable) {
      Displayable d = current();
      return d != null && d.getClass().getName().equals(displayable);
   }

   int state() {
      return ((Number) get("state")).intValue();
   }

   void awaitState(int s) {
      await("game state " + s, () -> state() == s, 30000);
   }

   Class<?> cls(String name) {
      try {
         return Class.forName(name, true, midlet.getClass().getClassLoader());
      } catch (ClassNotFoundException e) {
         throw new IllegalStateException(e);
      }
   }

   /** A field of the GameScreen, or a static field of the game's GameScreen class. */
   Object get(String field) {
      return get(game, field);
   }

   void set(String field, Object value) {
      set(game, field, value);
   }

   int num(String field) {
      return ((Number) get(field)).intValue();
   }

   /** Whether any of the game's flags in this array is set. */
   boolean any(String flags) {
      for (boolean b : (boolean[]) get(flags)) {
         if (b) {
            return true;
         }
      }
      return false;
   }

   /** Puts enemy bullet 0 on the player's plane. */
   void shootAtPlane() {
      ((int[]) get("enemyBulletX"))[0] = num("playerX") * 10;
      ((int[]) get("enemyBulletY"))[0] = num("playerY") * 10;
      ((int[]) get("enemyBulletVx"))[0] = 0;
      ((int[]) get("enemyBulletVy"))[0] = 0;
      ((int[]) get("enemyBulletType"))[0] = 0;
      ((boolean[]) get("enemyBulletActive"))[0] = true;
   }

   Object call(String method) {
      try {
         Method m = game.getClass().getDeclaredMethod(method);
         m.setAccessible(true);
         return m.invoke(game);
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   static Object get(Object owner, String field) {
      try {
         return field(owner, field).get(owner instanceof Class ? null : owner);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   static void set(Object owner, String field, Object value) {
      try {
         field(owner, field).set(owner instanceof Class ? null : owner, value);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   private static Field field(Object owner, String name) {
      Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
      try {
         Field f = c.getDeclaredField(name);
         f.setAccessible(true);
         return f;
      } catch (NoSuchFieldException e) {
         throw new IllegalStateException(e);
      }
   }

   void await(String what, BooleanSupplier condition, long ms) {
      long end = System.currentTimeMillis() + ms;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         pause(20);
      }
   }

   static void pause(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   /** Ends the MIDlet's threads so the next test starts a fresh phone. */
   void close() {
      try {
         MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
      } catch (Exception e) {
      }
   }
}
