/*
 * Runs the game against the community server that the Community base class starts, with the
 * handset signed in as ADG before the game starts. openCommunity leads from the start screens to
 * view (5, 44). Each test then opens that view's rows in turn, checking both what the game shows
 * and what the server keeps through http and kept.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Community.*;
import static unnamed.MidletHarness.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;


/** The community row of the main menu: leaderboard, rating, the lobby list and the lobby link. */
public class CommunityMenuTest extends Community {
    /** Signs the handset in as ADG through the server, and opens the community menu. */
    static void openCommunity(String community, String... attributes) throws Exception {
        // setDevice has to come before startOn, because it sets the id through the harness's
        // beforeStart hook, and the login request uses the same id.
        setDevice("handset");
        http("login?op=" + community + "&dev=handset&name=ADG&pin=12");
        startOn(community, url(server.port()), attributes);
        waitForView(5, 32);
        press(FIRE);
        mainMenu();
        choose(communityRow(community));
        waitForView(5, 44);
    }

    @Test
    public void leaderboardRatingAndLobbyOfSPR() throws Exception {
        // The three scores are 250, 120 and 180, so the board should read Rosalind, then ADG, then
        // Tom, with the handset's own rank as 2.
        http("login?op=SPR&dev=p1&name=Rosalind&pin=1");
        http("score?op=SPR&dev=p1&score=250");
        http("login?op=SPR&dev=p2&name=Tom&pin=2");
        http("score?op=SPR&dev=p2&score=120");
        http("login?op=SPR&dev=handset&name=ADG&pin=12");
        http("score?op=SPR&dev=handset&score=180");
        final List<String> requests = new ArrayList<>();
        // The listener is added before the game starts, so the URL request made as the MIDlet ends
        // is still recorded for the last assertion.
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> requests.add(text));
        openCommunity("SPR", "PCS-Game-Lobby-URI: http://localhost/lobby?game=", "PCS-Game-Main: bowling");

        choose(text(209));
        waitForView(5, 43);
        assertEquals("1. Rosali... - 250 | 2. ADG - 180 | 3. Tom - 120 | Your rank: 2", String.join(" | ", rows()));
        press(RSK);
        waitForView(5, 44);

        choose(text(213));
        waitForView(5, 39);
        choose(text(251));
        waitForView(5, 40);
        assertEquals("Thank you! Your rating: 8", rows()[0]);
        // The rating shown in the game must match the one stored in the server's record for ADG.
        assertEquals(8, kept("SPR", "ADG", "rating"));
        press(FIRE);
        waitForView(5, 44);

        choose(text(211));
        waitForView(5, 46);
        // The lobby row ends with the other two players, not with ADG.
        assertTrue(rows()[0], rows()[0].startsWith(text(217)) && rows()[0].endsWith(" Rosalind,Tom"));
        press(RSK);
        waitForView(5, 44);

        choose(text(214));
        waitFor("the MIDlet to end", () -> !game().running);
        assertTrue(requests.toString(), requests.contains("MIDlet requests that the device handle the following URL: "
                + "http://localhost/lobby?game=bowling"));
    }

    @Test
    public void anEmptyLobbyAndTheFivePointRating() throws Exception {
        openCommunity("CNG");
        choose(text(210));
        waitForView(5, 45);
        assertEquals(text(212), rows()[0]);
        press(RSK);
        waitForView(5, 44);
        // openCommunity starts or restarts the game, so it is switched off before signing in again
        // under IPC.
        switchOff();

        openCommunity("IPC");
        choose(text(213));
        waitForView(5, 39);
        // This rating list has five rows, and choosing text 246 is stored as 3.
        assertEquals(5, rows().length);
        choose(text(246));
        waitForView(5, 40);
        assertEquals(3, kept("IPC", "ADG", "rating"));
    }
}
