/*
 * Posts receipts to a local ReceiptServer and expects the plugin's check to be true only for the
 * pair marked paid. It also checks that gameid and the free flag 1 are sent.
 */
package kr.co.lorvotra.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvolia.server.ReceiptServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	@Test
	public void receiptVerifiedOnlyWhenServerAnswersOk() throws Exception {
		String signedData = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\"}";
		ReceiptServer server = new ReceiptServer();
		// The signature's '+', '/' and '=' have to survive form encoding and the server's URL
		// decoding for the pair to match.
		server.markPaid(signedData, "c2ln+/=");
		Plugin plugin = new Plugin();
		try {
			assertTrue(plugin.EvvoliaReceiptVerify(server.url(), "1261", 1, signedData, "c2ln+/=", true));
			assertEquals("1261", server.lastForm().get("gameid"));
			assertEquals("1", server.lastForm().get("free"));
			assertFalse(plugin.EvvoliaReceiptVerify(server.url(), "1261", 1, signedData, "other", false));
		} finally {
			server.stop();
		}
		// Once the server has stopped, nothing answers on the port, and the call is expected to
		// return false rather than throw.
		assertFalse(plugin.EvvoliaReceiptVerify(server.url(), "1261", 1, signedData, "c2ln+/=", false));
	}
}
