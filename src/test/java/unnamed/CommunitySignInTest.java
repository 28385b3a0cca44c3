package unnamed;

import static org.junit.Assert.*;
import static unnamed.Community.*;
import static unnamed.MidletHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


/** Start-up identity: the name the game keeps or the server knows, or a new one registered. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunitySignInTest extends Community {
    @Test
    public void a_registersANameThatIsKeptForTheNextStart() throws Exception {
        startOn("XYZ", url(server.port()));
        waitForView(5, 33);
        choose(text(241));
        waitForView(5, 34);
        // Keys 2, 3 and 4 enter the name that the welcome row then shows as ADG.
        type("234");
        press(LSK);
        waitForView(5, 38);
        assertEquals("Welcome, ADG! You are registered.", rows()[0]);
        press(FIRE);
        assertTrue(mainMenu().contains(communityRow("XYZ")));
        // Passing GameSprite.class makes field read the static deviceId, so the server is asked
        // about the same device id the game uses.
        assertTrue(http("whoami?op=XYZ&dev=" + field(GameSprite.class, "deviceId")).contains("name=ADG"));

        switchOff();
        startOn("XYZ", url(server.port()));
        waitForView(5, 32);
        assertEquals("ADG", rows()[0]);
        press(FIRE);
        assertTrue(mainMenu().contains(communityRow("XYZ")));
    }

    @Test
    public void b_aNameTheServerKnowsForTheHandsetIsShownAndKept() throws Exception {
        setDevice("handset-b");
        http("login?op=XYZ&dev=handset-b&name=Kim");
        startOn("XYZ", url(server.port()));
        waitForView(5, 32);
        assertEquals("Kim", rows()[0]);
        switchOff();
        // The second start gets url(1) instead of the server's port, so the name shown must be the
        // one kept from the first start.
        startOn("XYZ", url(1));
        waitForView(5, 32);
        assertEquals("Kim", rows()[0]);
    }

    @Test
    public void c_theSecondFieldSignsInAndAWrongOneIsRefusedWithTheServersWords() throws Exception {
        // The server gets ADG with PIN 1234 on another device first, so this start's ADG needs the
        // second field.
        http("login?op=SPR&dev=other&name=ADG&pin=1234");
        startOn("SPR", url(server.port()));
        waitForView(5, 33);
        choose(text(201));
        waitForView(5, 34);
        type("234");
        press(LSK);
        waitForView(5, 35);
        type("99");
        press(LSK);
        waitForView(5, 36);
        assertEquals("Wrong PIN for ADG.", rows()[0]);
        press(FIRE);
        waitForView(5, 34);
        press(LSK);
        waitForView(5, 35);
        press(RSK, RSK);
        type("1234");
        press(LSK);
        waitForView(5, 38);
        assertEquals("Welcome back, ADG!", rows()[0]);
    }

    @Test
    public void d_skippingPlaysOffline() throws Exception {
        startOn("CNG", url(server.port()));
        waitForView(5, 33);
        choose(text(226));
        assertFalse(mainMenu().contains(communityRow("CNG")));
    }
}
