import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The trial and the activation screen (OrderCanvas) against the billing gateway stand-in. */
public class ActivationTest {
   private BillingGateway gateway;
   private Phone phone;

   @Before
   public void start() throws Exception {
      gateway = new BillingGateway(Integer.getInteger("http.proxyPort"));
   }

   @After
   public void close() {
      gateway.stop();
      phone.close();
   }

   /** At the main menu of a phone whose record says the game is a trial with this many plays left. */
   private void trial(int left) {
      phone = Phone.atMenu();
      Phone.set(phone.cls("GameScreen"), "isFullVersion", false);
      Phone.set(phone.cls("GameScreen"), "trialCount", left);
      phone.call("saveTrialCount");
   }

   private Object order(String field) {
      return Phone.get(phone.cls("OrderCanvas"), field);
   }

   private byte[] isBuy() throws Exception {
      Method load = phone.cls("OrderCanvas").getMethod("loadRecord", String.class);
      return (byte[]) load.invoke(null, "isBuy");
   }

   /** New game with no plays left opens the activation screen; its left soft key asks the gateway. */
   private void activate() {
      trial(0);
      phone.press(Phone.SELECT);
      phone.await("the activation screen", () -> phone.is("OrderCanvas"), 3000);
      assertEquals(0, order("state"));
      phone.press(Phone.LEFT_SOFT);
      phone.await("the gateway's answer", () -> ((Number) order("state")).intValue() == 2, 20000);
   }

   @Test
   public void theTrialDialogPlaysATrialAndCountsItDown() {
      trial(2);
      phone.press(Phone.SELECT);
      assertTrue((Boolean) Phone.get(phone.cls("GameScreen"), "showTrialDialog"));
      phone.press(Phone.LEFT_SOFT);
      phone.awaitState(4);
      assertEquals(1, Phone.get(phone.cls("GameScreen"), "trialCount"));
      Phone.set(phone.cls("GameScreen"), "trialCount", 9);
      phone.call("loadTrialCount");
      assertEquals(1, Phone.get(phone.cls("GameScreen"), "trialCount"));
   }

   @Test
   public void unpaidActivationShowsTheGatewaysMessageAndSavesNothing() throws Exception {
      activate();
      assertTrue(gateway.requests() > 0);
      assertEquals("您还没有订购本业务", order("messageLine1"));
      assertEquals("请先订购", order("messageLine2"));
      phone.press(Phone.LEFT_SOFT);
      assertEquals(0, order("state"));
      assertTrue(phone.is("OrderCanvas"));
      assertNull(isBuy());
   }

   @Test
   public void paidActivationSavesThePurchaseAndGoesOnToPlay() throws Exception {
      gateway.setStatus(1300);
      trial(1);
      phone.press(Phone.SELECT);
      phone.press(Phone.RIGHT_SOFT);
      phone.await("the activation screen", () -> phone.is("OrderCanvas"), 3000);
      phone.press(Phone.LEFT_SOFT);
      phone.await("the gateway's answer", () -> ((Number) order("state")).intValue() == 2, 20000);
      assertEquals("您已购买成功:", order("messageLine1"));
      phone.press(Phone.LEFT_SOFT);
      phone.await("player select", () -> phone.is("GameScreen") && phone.state() == 4, 3000);
      assertNotNull(isBuy());

      phone.press(Phone.SELECT);
      phone.awaitState(7);
      phone.press(Phone.LEFT_SOFT);
      phone.press(Phone.UP);
      phone.press(Phone.UP);
      phone.press(Phone.SELECT);
      phone.press(Phone.LEFT_SOFT);
      phone.awaitMenu();
      phone.press(Phone.SELECT);
      phone.awaitState(4);
      assertEquals(1, Phone.get(phone.cls("GameScreen"), "trialCount"));
   }

   @Test
   public void anUnreachableGatewayShowsTheFailure() {
      gateway.stop();
      activate();
      assertEquals("联网失败", order("messageLine1"));
      assertFalse((Boolean) order("purchased"));
   }

   @Test
   public void theRightSoftKeyOnTheActivationScreenEndsTheGame() {
      trial(0);
      phone.press(Phone.SELECT);
      phone.await("the activation screen", () -> phone.is("OrderCanvas"), 3000);
      phone.press(Phone.RIGHT_SOFT);
      phone.await("the MIDlet to end", () -> Phone.get(phone.midlet.getClass(), "instance") == null, 5000);
      assertFalse((Boolean) phone.get("running"));
   }
}
