package unnamed;

import static org.junit.Assert.*;
import static unnamed.Community.*;
import static unnamed.MidletHarness.*;
import static unnamed.MatchSteps.*;

import org.junit.Test;

import community.CommunityServer;

/** A score handed over after a cup match goes to the leaderboard, or is kept until it can. */
public class CommunityScoreTest extends Community {
    /** Signs the handset in as ADG through the server, and goes on to the main menu. */
    static void signedIn(String community, String serverUrl) throws Exception {
        setDevice("handset");
        http("login?op=" + community + "&dev=handset&name=ADG&pin=12");
        startOn(community, serverUrl);
        waitForView(5, 32);
        press(FIRE);
        mainMenu();
    }

    @Test
    public void theScoreOfACupMatchIsSentWhenThePlayerSaysSo() throws Exception {
        signedIn("XYZ", url(server.port()));
        CupSteps.toCups();
        press(FIRE);
        waitForView(5, 28);
        CupSteps.startMatch();
        CupSteps.finish("#3833");
        CupSteps.sheets();
        waitForView(7, 54);
        // The left soft key sends the score; the next view shows the sent text.
        press(LSK);
        waitForView(6, 60);
        assertEquals(text(264), rows()[0]);
        press(LSK);
        waitForView(6, 62);
        assertEquals(text(263), rows()[0]);
        // the score sent is the rating: total pins over the square root of the games, 300 / 1
        assertTrue(http("board?op=XYZ&dev=handset").contains("rank=1\nentry=300 ADG\n"));
        assertEquals(1, kept("XYZ", "ADG", "scoresSent"));
        press(FIRE);
        waitForStack(9); // on to the cup's next match
    }

    @Test
    public void aScoreThatCouldNotBeSentIsSentAtTheNextStart() throws Exception {
        int port = server.port();
        signedIn("SPR", url(port));
        // Stopped after the sign-in, so the hand-over fails and the score is kept.
        server.stop();
        handOverScore(187);
        waitForView(6, 61);
        assertEquals(text(261), rows()[0]);
        press(FIRE);
        switchOff();

        // A new server on the same port, so the address the game keeps reaches it.
        server = new CommunityServer(port);
        // The new server starts empty and must learn the handset again.
        http("login?op=SPR&dev=handset&name=ADG&pin=12");
        startOn("SPR", url(port));
        waitForView(5, 32);
        // Nothing is sent until the main menu is reached through FIRE.
        assertFalse(http("board?op=SPR&dev=handset").contains("entry="));
        press(FIRE);
        waitFor("the kept score at the server", () -> http("board?op=SPR&dev=handset").contains("rank=1\nentry=187 ADG\n"));
        // energy holds the kept score; -1 means none is left to send.
        waitFor("the kept score to be let go", () -> (Integer) field(game(), "energy") == -1);
        assertEquals(1, kept("SPR", "ADG", "scoresSent"));
    }
}
