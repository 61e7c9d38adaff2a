/*
 * Tests the login and menu-query path end to end against the test server from AppTestBase. Before
 * each test the public key read from the app's assets is set on CILEncyption. Authenticate then
 * returns a ticket with the menu service address, port and user handle, which
 * CILMenuClient.Connect uses to open the session. The tests check the client's results and what
 * the server recorded, such as the last handle line and the command sequence. They cover a full
 * successful session, refused logins and NOK replies, and a server that is not listening.
 */
package fenvovo.obvaren.ilmenuclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenvovo.obvaren.ipmediamobile.AppTestBase;

import fenvovo.obvaren.ilencryption.AuthenticateTicket;
import fenvovo.obvaren.ilencryption.CILEncyption;
import fenvovo.obvaren.ilencryption.CILHash;
import fenvovo.obvaren.ilencryption.TicketState;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILIPG;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMainMenu;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContent;
import fenvovo.obvaren.ilmenuclient.MenusClasses.CILMediaContentCategory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu client and the handle call as CAuthenticator and the loaders use them, against the stand-in server.
 */
public class MenuClientTest extends AppTestBase {
	private static final String HOST = "media-one.example";
	private static final int ENGLISH = 3;

	/**
	 * The same hashed string goes to both Authenticate and Connect, and reappears in the handle
	 * line checked in loginConnectsAndQueries.
	 */
	private static String Hash(String sPassword) {
		return "$##$" + CILHash.ComputeHashMD5(sPassword);
	}

	@Before
	public void setPublicKey() throws Exception {
		// try-with-resources closes the asset stream once its bytes have been read.
		try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open("obvaren.pub")) {
			CILEncyption.SetPublicKey(is.readAllBytes());
		}
	}

	/** Handle, key exchange, then the client's queries. */
	private CILMenuClient Connect(String sUser, String sPassword) {
		// The ticket is checked against the server's own port and handle, so a bad login fails
		// here rather than inside Connect.
		AuthenticateTicket ticket = CILEncyption.Authenticate(HOST, 8080, sUser, Hash(sPassword));
		assertEquals(TicketState.Success, ticket.Status);
		assertEquals(server.getMenuPort(), ticket.MenuServicePort);
		assertEquals(server.getMenuHandle(sUser), ticket.UserHandle);
		CILMenuClient client = new CILMenuClient(5000, 15000);
		assertTrue(client.Connect(ticket.MenuServiceIP, ticket.MenuServicePort, ticket.UserHandle, ENGLISH, sUser, Hash(sPassword)));
		return client;
	}

	@Test
	public void loginConnectsAndQueries() throws Exception {
		CILMenuClient client = Connect("user1", "pass1");
		// The handle line holds three tab-separated fields: MENU, the user and the hashed
		// password.
		assertEquals("MENU\tuser1\t" + Hash("pass1"), server.getLastHandleLine());
		assertTrue(client.IsConnected());

		// groups: top level holds two categories, a leaf group holds contents
		ArrayList<CILMediaContent> groups = client.QueryVideoGroups(0);
		assertEquals(2, groups.size());
		// Top-level entries come back as categories, while group 11 below holds plain contents,
		// checked with instanceof.
		CILMediaContentCategory movies = (CILMediaContentCategory) groups.get(0);
		assertEquals(10, movies.ID);
		assertEquals("Movies", movies.Title);
		assertEquals(2, movies.SubItemsCount);
		assertEquals("group_10", movies.PageKey);
		ArrayList<CILMediaContent> drama = client.QueryVideoGroups(11);
		assertEquals(2, drama.size());
		assertFalse(drama.get(0) instanceof CILMediaContentCategory);
		assertEquals("The Long Road", drama.get(0).Title);

		ArrayList<CILMainMenu> channels = client.QueryTvChannels(0);
		assertEquals(2, channels.size());
		assertEquals(41, channels.get(0).ID);
		assertEquals("News One", channels.get(0).Title);
		assertEquals("12", channels.get(0).CommandParam);
		assertEquals(411, channels.get(0).ImageID);

		// programmes of one channel within an hour either side of now
		long lNowSec = System.currentTimeMillis() / 1000;
		// The scope is given in seconds and programmes overlapping it are returned. For example,
		// with now = 10000 the window is 6400 to 13600. A programme starting at 6000 with Length
		// 600 ends at 6600, so it is included as the first one.
		ArrayList<CILIPG> ipg = client.QueryTvChannelIPGWithScope(41, lNowSec - 3600, lNowSec + 3600);
		assertFalse(ipg.isEmpty());
		CILIPG first = ipg.get(0), last = ipg.get(ipg.size() - 1);
		assertTrue(first.StartTimeMilliFromBaseDate <= (lNowSec - 3600) * 1000);
		assertTrue(first.StartTimeMilliFromBaseDate + first.Length * 1000L > (lNowSec - 3600) * 1000);
		assertTrue(last.StartTimeMilliFromBaseDate < (lNowSec + 3600) * 1000);
		assertEquals("News One", first.DetailTitle);

		LinkedHashMap<String, String> props = client.QueryProperties("device");
		// LinkedHashMap keeps the server's order, so the first key can be asserted.
		assertEquals("service-center-id", props.keySet().iterator().next());
		assertEquals("1", props.get("service-center-id"));
		assertEquals("http://%IP%:%PORT%/tv/####/@/index.m3u8", props.get("config-mobile-tv-play-url_2"));

		Bitmap image = client.QueryImage(411, 48, 24);
		assertNotNull(image);
		assertEquals(48, image.getWidth());
		assertEquals(24, image.getHeight());

		// The server logs each command number in the order received, which pins the exact sequence
		// of the queries above.
		assertEquals(Arrays.asList(2, 2, 20, 42, 38, 18), server.getCommands());
		assertTrue(client.Disconnect());
		assertFalse(client.IsConnected());
	}

	@Test
	public void refusedLoginAndNokReplies() throws Exception {
		// A wrong password yields AuthenticateFailed with no handle.
		AuthenticateTicket ticket = CILEncyption.Authenticate(HOST, 8080, "user1", Hash("wrong"));
		assertEquals(TicketState.AuthenticateFailed, ticket.Status);
		assertNull(ticket.UserHandle);

		// the server answers the key exchange of an unknown handle with NOK
		CILMenuClient stranger = new CILMenuClient(5000, 15000);
		// Connecting straight to the menu port with a handle the server never issued fails and
		// leaves the client disconnected.
		assertFalse(stranger.Connect("127.0.0.1", server.getMenuPort(), "nohandle", ENGLISH, "user1", Hash("pass1")));
		assertFalse(stranger.IsConnected());

		// a purchase answered NOK is a refusal, OK a success
		CILMenuClient client = Connect("user1", "pass1");
		// The purchase is refused until setPurchaseAllowed(true) makes the server answer OK.
		assertFalse(client.ConfirmVideoPurchase(3031, 0));
		server.setPurchaseAllowed(true);
		assertTrue(client.ConfirmVideoPurchase(3031, 0));
		client.Disconnect();
	}

	@Test
	public void serverNotListening() throws Exception {
		// The port is read before stopping so Connect targets the same, now closed, port.
		int iMenuPort = server.getMenuPort();
		server.stop();
		// With nothing listening, Authenticate reports CanNotConnect instead of throwing.
		assertEquals(TicketState.CanNotConnect, CILEncyption.Authenticate(HOST, 8080, "user1", Hash("pass1")).Status);
		CILMenuClient client = new CILMenuClient(5000, 15000);
		assertFalse(client.Connect("127.0.0.1", iMenuPort, "handle", ENGLISH, "user1", Hash("pass1")));
		assertFalse(client.IsConnected());
	}
}
