/*
 * Robolectric tests drive MCInAppPurchases inside the game's activity, with both EngineShadows
 * callback shadows installed. They cover prices, purchase responses, ownership, consumption,
 * restoration and server receipt validation. Each test starts from the state startGame builds:
 * engine and provider statics cleared, IabHelper's and PurchasingManager's paid setting cleared,
 * recorded calls emptied, and a fresh RSA key pair whose public half is registered as the Google
 * key. Work the code posts to the UI thread and the GL queue only runs when settle draws frames,
 * so every request is followed by settle before its callbacks are read.
 */
package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.velsavio.bikerivals.GameActivity;
import com.velsavio.googlebilling.IabHelper;
import com.velsavio.nativeJNI.Engine;
import com.velsavio.utils.ReceiptValidationServer;
import com.velsavio.utils.ReceiptValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadows.Purchases.class, EngineShadows.Validator.class})
public class MCInAppPurchasesTest {
	static final String SMALL = "com.velsavio.bikerivals.coins_small";
	static final String LARGE = "com.velsavio.bikerivals.coins_large";
	static final String UNLOCK = "com.velsavio.bikerivals.unlock_all";
	// The fourth entry is an id the store's catalogue lacks. The paid test requests it as IDS[3]
	// and expects CANCELED, and the price test expects "" for it.
	static final String[] IDS = {SMALL, LARGE, UNLOCK, "com.velsavio.bikerivals.not_listed"};

	GameActivity activity;
	// Kept as a field so purchaseNotSignedWithRegisteredKeyFails can make a second key pair that
	// was never registered.
	KeyPairGenerator generator;
	KeyPair keys;

	/** The game as the program starts it, with the GL view MCViewManager makes on the first focus. */
	@Before
	public void startGame() throws Exception {
		// Static platform and provider state outlives a test in the same sandbox, so it is cleared
		// before the activity is built. Otherwise the new activity would meet the previous test's
		// view and providers.
		Engine.reset();
		forgetProviders();
		IabHelper.setPaid(null);
		PurchasingManager.setPaid(null);
		EngineShadows.calls.clear();
		// Giving the window focus is what makes MCViewManager create the GL view that settle draws
		// on. The one-second idle then lets the posted and delayed UI work finish.
		activity = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		generator = KeyPairGenerator.getInstance("RSA");
		// publicKey sends the X.509 encoding of this key, base64-encoded, to registerProvider.
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	@After
	public void stopGame() throws Exception {
		// Clears the same statics again so they do not leak into the next test class in the same
		// sandbox.
		forgetProviders();
		IabHelper.setPaid(null);
		PurchasingManager.setPaid(null);
	}

	// Nulling the private provider statics makes the next registerProvider behave like a first
	// registration. Tests use this to imitate a fresh install.
	static void forgetProviders() {
		ReflectionHelpers.setStaticField(MCInAppPurchases.class, "_google", null);
		ReflectionHelpers.setStaticField(MCInAppPurchases.class, "_amazon", null);
	}

	String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** Runs posted UI work and the GL queue; twice, as GL work may queue more. */
	void settle() {
		Engine.drawFrame();
		Engine.drawFrame();
	}

	static List<List<Object>> purchases() {
		return EngineShadows.named("purchase");
	}

	static List<Object> response(int code, String id) {
		return Arrays.<Object>asList(code, id);
	}

	static List<Object> codeAndId(List<Object> call) {
		return call.subList(0, 2);
	}

	// Reads the receipt the code keeps under id + "_DATA_UNIQUE". It returns "" when nothing is
	// kept for that id.
	String kept(String id) {
		return activity.getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", Context.MODE_PRIVATE).getString(id + "_DATA_UNIQUE", "");
	}

	void registerGoogle() throws Exception {
		assertTrue(MCInAppPurchases.registerProvider("google", IDS, publicKey()));
		settle();
	}

	/** Job 1: prices per provider, Google preferred, nothing without a provider. */
	@Test
	public void registeredProvidersStorePrices() throws Exception {
		// Before any provider is registered, a price is "" and its micros are 0.
		assertEquals("", MCInAppPurchases.getItemPrice(SMALL));
		assertEquals(0, MCInAppPurchases.getItemPriceAmountMicros(SMALL));

		// Provider names match regardless of case. "AMAZON" registers, the later "Amazon" is
		// refused as already registered, and the unknown "Steam" is refused.
		assertTrue(MCInAppPurchases.registerProvider("AMAZON", IDS, null));
		assertFalse(MCInAppPurchases.registerProvider("Amazon", IDS, null));
		assertFalse(MCInAppPurchases.registerProvider("Steam", IDS, null));
		settle();
		assertEquals("$4.99", MCInAppPurchases.getItemPrice(LARGE));
		// Amazon supplies a price string but no currency code.
		assertEquals("", MCInAppPurchases.getItemCurrencyCode(LARGE));

		registerGoogle();
		assertFalse(MCInAppPurchases.registerProvider("GOOGLE", IDS, publicKey()));
		// With Google registered, its values win. The price string is still "$4.99", but a
		// currency code and micros now exist: 4.99 × 1,000,000 = 4990000.
		assertEquals("$4.99", MCInAppPurchases.getItemPrice(LARGE));
		assertEquals("USD", MCInAppPurchases.getItemCurrencyCode(LARGE));
		assertEquals(4990000, MCInAppPurchases.getItemPriceAmountMicros(LARGE));
		// The two-argument form asks one named provider, so Amazon's price is still reachable.
		assertEquals("$0.99", MCInAppPurchases.getItemPrice("Amazon", SMALL));
		assertEquals("", MCInAppPurchases.getItemPrice("com.velsavio.bikerivals.not_listed"));
	}

	/** Job 2 and the busy flag: unpaid ends canceled; a request while one runs is refused. */
	@Test
	public void unpaidPurchaseIsCanceledAndOverlapRefused() throws Exception {
		assertTrue(MCInAppPurchases.registerProvider("Google", IDS, publicKey()));
		MCInAppPurchases.requestPurchase(SMALL);
		settle();
		// No settle runs between registering and requesting. The first unpaid request is answered
		// with SERVER_FAILURE.
		assertEquals(Arrays.asList(response(MCInAppPurchases.SERVER_FAILURE, SMALL)), codes());

		EngineShadows.calls.clear();
		MCInAppPurchases.requestPurchase(SMALL);
		MCInAppPurchases.requestPurchase(LARGE);
		settle();
		// The request for LARGE arrives while SMALL is running and is refused at once with
		// SERVER_FAILURE. Its call is therefore recorded before SMALL's flow ends CANCELED.
		assertEquals(Arrays.asList(response(MCInAppPurchases.SERVER_FAILURE, LARGE), response(MCInAppPurchases.CANCELED, SMALL)), codes());
		assertFalse(MCInAppPurchases.isItemOwned("Google", SMALL));

		EngineShadows.calls.clear();
		MCInAppPurchases.requestPurchase(LARGE);
		settle();
		// With nothing else running, an unpaid request ends CANCELED.
		assertEquals(Arrays.asList(response(MCInAppPurchases.CANCELED, LARGE)), codes());
	}

	// Reduces each purchase call to [code, id], dropping the receipt data and signature.
	static List<List<Object>> codes() {
		List<List<Object>> out = new ArrayList<List<Object>>();
		for (List<Object> call : purchases()) {
			out.add(codeAndId(call));
		}
		return out;
	}

	/** Job 3: a paid purchase is owned and kept, answered again from the receipt, consumed, restored. */
	@Test
	public void paidPurchaseOwnedConsumedAndRestored() throws Exception {
		// Paying with the registered private key makes purchases come back with signatures that
		// verify against publicKey.
		IabHelper.setPaid(keys.getPrivate());
		registerGoogle();
		MCInAppPurchases.requestPurchase(SMALL);
		settle();
		List<Object> bought = purchases().get(0);
		assertEquals(response(MCInAppPurchases.SUCCESS, SMALL), codeAndId(bought));
		assertTrue(((String) bought.get(2)).contains(SMALL));
		// The receipt passed to the engine is the same string kept in preferences.
		assertEquals(bought.get(2), kept(SMALL));
		assertTrue(MCInAppPurchases.isItemOwned("Google", SMALL));
		// A fresh purchase reports owned with newPurchase true and restored false.
		assertEquals(Arrays.asList(Arrays.<Object>asList(SMALL, true, false)), EngineShadows.named("owned"));

		MCInAppPurchases.requestPurchase(SMALL);
		settle();
		// A second request for an owned item repeats the first answer exactly, including the same
		// receipt and signature.
		assertEquals(bought, purchases().get(1));

		// An id the store's catalogue lacks is not sold.
		MCInAppPurchases.requestPurchase(IDS[3]);
		settle();
		assertEquals(response(MCInAppPurchases.CANCELED, IDS[3]), codeAndId(purchases().get(2)));
		assertFalse(MCInAppPurchases.isItemOwned("Google", IDS[3]));

		// finishPurchase with true consumes the item, so it is no longer owned.
		MCInAppPurchases.finishPurchase(SMALL, true);
		settle();
		assertFalse(MCInAppPurchases.isItemOwned("Google", SMALL));

		// The kept entitlement comes back on a fresh install as a restoration.
		MCInAppPurchases.requestPurchase(UNLOCK);
		settle();
		forgetProviders();
		// Only the OWNED_ITEMS_Google file is wiped. The receipts in INAPP_PURCHASED_OWNED_EXTRAv3
		// survive, and re-registering restores UNLOCK from them.
		activity.getSharedPreferences("OWNED_ITEMS_Google", Context.MODE_PRIVATE).edit().clear().commit();
		EngineShadows.calls.clear();
		registerGoogle();
		assertTrue(MCInAppPurchases.isItemOwned("Google", UNLOCK));
		assertFalse(MCInAppPurchases.isItemOwned("Google", SMALL));
		// A restored item reports newPurchase false and restored true. SMALL was consumed, so it
		// does not come back.
		assertEquals(Arrays.asList(Arrays.<Object>asList(UNLOCK, false, true)), EngineShadows.named("owned"));
	}

	/** A purchase signed with a key other than the registered one fails, and is not owned on a later sync either. */
	@Test
	public void purchaseNotSignedWithRegisteredKeyFails() throws Exception {
		// The purchase is signed by a newly generated key, not the one registered through
		// publicKey.
		IabHelper.setPaid(generator.generateKeyPair().getPrivate());
		registerGoogle();
		MCInAppPurchases.requestPurchase(UNLOCK);
		settle();
		assertEquals(Arrays.asList(response(MCInAppPurchases.SERVER_FAILURE, UNLOCK)), codes());

		forgetProviders();
		registerGoogle();
		assertFalse(MCInAppPurchases.isItemOwned("Google", UNLOCK));
		// The re-sync after forgetting providers also rejects the bad signature, so no owned
		// callback fires.
		assertEquals(0, EngineShadows.named("owned").size());
	}

	/** Response 7: the store holds an item the app forgot; it is synced and answered as a success. */
	@Test
	public void alreadyOwnedAtStoreSucceedsFromSyncedReceipt() throws Exception {
		IabHelper.setPaid(keys.getPrivate());
		registerGoogle();
		MCInAppPurchases.requestPurchase(UNLOCK);
		settle();
		String receipt = kept(UNLOCK);
		MCInAppPurchases.consumeItem("Google", UNLOCK);
		// Consuming UNLOCK and wiping the kept receipts makes the app forget the item. The next
		// request then takes the already-owned path.
		activity.getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", Context.MODE_PRIVATE).edit().clear().commit();
		EngineShadows.calls.clear();

		MCInAppPurchases.requestPurchase(UNLOCK);
		settle();
		assertEquals(response(MCInAppPurchases.SUCCESS, UNLOCK), codeAndId(purchases().get(0)));
		// The success answer carries the receipt from the original purchase.
		assertEquals(receipt, purchases().get(0).get(2));
		assertTrue(MCInAppPurchases.isItemOwned("Google", UNLOCK));

		// Not busy afterwards: a new request goes through.
		MCInAppPurchases.requestPurchase(LARGE);
		settle();
		assertEquals(response(MCInAppPurchases.SUCCESS, LARGE), codeAndId(purchases().get(1)));
	}

	/** Response 8 and the busy flag on consume: a refunded item is cleared; a consume during a flow is dropped. */
	@Test
	public void consumeOfItemStoreNoLongerHoldsClearsIt() throws Exception {
		IabHelper.setPaid(keys.getPrivate());
		registerGoogle();
		MCInAppPurchases.requestPurchase(SMALL);
		settle();

		MCInAppPurchases.requestPurchase(LARGE);
		// This consume is requested while the LARGE flow is busy, so it is dropped and SMALL stays
		// owned.
		MCInAppPurchases.finishPurchase(SMALL, true);
		settle();
		assertTrue(MCInAppPurchases.isItemOwned("Google", SMALL));

		// With the paid setting cleared, the store no longer holds SMALL. The consume then clears
		// it locally.
		IabHelper.setPaid(null);
		MCInAppPurchases.finishPurchase(SMALL, true);
		settle();
		assertFalse(MCInAppPurchases.isItemOwned("Google", SMALL));
	}

	/** Amazon: unpaid fails, entitlements owned and restored, data-changed after item data and every updates answer. */
	@Test
	public void amazonPurchasesAndUpdatesFallThroughToDataChanged() throws Exception {
		PurchasingManager.setPaid("user-1");
		assertTrue(MCInAppPurchases.registerProvider("amazon", IDS, null));
		settle();
		// Registration produces two dataChanged callbacks: one after the item data and one after
		// the updates answer.
		assertEquals(2, EngineShadows.named("dataChanged").size());
		MCInAppPurchases.requestPurchase(UNLOCK);
		settle();
		assertEquals(response(MCInAppPurchases.SUCCESS, UNLOCK), codeAndId(purchases().get(0)));
		// For Amazon, the fourth purchase argument carries the paid user id.
		assertEquals("user-1", purchases().get(0).get(3));
		assertTrue(MCInAppPurchases.isItemOwned("Amazon", UNLOCK));

		forgetProviders();
		activity.getSharedPreferences("OWNED_ITEMS_Amazon", Context.MODE_PRIVATE).edit().clear().commit();
		EngineShadows.calls.clear();
		assertTrue(MCInAppPurchases.registerProvider("Amazon", IDS, null));
		settle();
		assertEquals(Arrays.asList(Arrays.<Object>asList(UNLOCK, false, true)), EngineShadows.named("owned"));
		assertEquals(2, EngineShadows.named("dataChanged").size());

		PurchasingManager.setPaid(null);
		MCInAppPurchases.requestPurchase(SMALL);
		settle();
		// An unpaid Amazon purchase fails with an empty id, not the requested one.
		assertEquals(response(MCInAppPurchases.SERVER_FAILURE, ""), codeAndId(purchases().get(0)));
		assertFalse(MCInAppPurchases.isItemOwned("Amazon", SMALL));
	}

	/** Job 4: the engine's receipt is checked by the server; answers reach the engine on the GL thread. */
	@Test
	public void receiptValidationAnswersOnGlThread() throws Exception {
		IabHelper.setPaid(keys.getPrivate());
		registerGoogle();
		MCInAppPurchases.requestPurchase(UNLOCK);
		settle();
		String receipt = (String) purchases().get(0).get(2);
		String signature = (String) purchases().get(0).get(3);
		ReceiptValidationServer server = new ReceiptValidationServer(publicKey());
		// The local server verifies against the registered public key. Its address goes in the
		// system property, which the finally block clears.
		System.setProperty(ReceiptValidationServer.URL_PROPERTY, server.url());
		try {
			// The last two arguments come back as the first and fourth callback arguments. For
			// example, 11 and 12 return as [11, code, data, 12].
			ReceiptValidator.ReceiptValidator_validate("com.velsavio.bikerivals", signature, receipt, 11, 12);
			// Replacing UNLOCK with LARGE alters the signed receipt, so the server answers
			// BAD_SIGNATURE.
			ReceiptValidator.ReceiptValidator_validate("com.velsavio.bikerivals", signature, receipt.replace(UNLOCK, LARGE), 21, 22);
			// Waiting for both answers before stopping the server makes the third request the only
			// one to find it down. That request is answered with -1 and "IOException".
			awaitValidated(2);
			server.stop();
			ReceiptValidator.ReceiptValidator_validate("com.velsavio.bikerivals", signature, receipt, 31, 32);
			List<List<Object>> answers = awaitValidated(3);
			// Requests are answered from other threads in any order. Sorting by the first argument
			// (11, 21, 31) lines the answers up with their requests.
			answers.sort((a, b) -> (Integer) a.get(0) - (Integer) b.get(0));
			assertEquals(Arrays.<Object>asList(11, ReceiptValidationServer.VALID, UNLOCK, 12), answers.get(0).subList(0, 4));
			assertEquals(Arrays.<Object>asList(21, ReceiptValidationServer.BAD_SIGNATURE), answers.get(1).subList(0, 2));
			assertEquals(Arrays.<Object>asList(31, -1, "IOException", 32), answers.get(2).subList(0, 4));
			for (List<Object> answer : answers) {
				// The assertion message is the thread name. Each answer must come from a thread
				// whose name starts with GLThread.
				assertTrue((String) answer.get(4), ((String) answer.get(4)).startsWith("GLThread"));
			}
		} finally {
			System.clearProperty(ReceiptValidationServer.URL_PROPERTY);
			// The server is stopped again here so it also stops when an assertion fails earlier.
			server.stop();
		}
	}

	// Polls up to 200 times at 50 ms (about 10 s). It returns whatever was recorded even if the
	// count is short, so a later index assertion fails.
	static List<List<Object>> awaitValidated(int count) throws Exception {
		for (int i = 0; i < 200 && EngineShadows.named("validated").size() < count; i++) {
			Thread.sleep(50);
		}
		return EngineShadows.named("validated");
	}
}
