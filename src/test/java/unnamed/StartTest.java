package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsToTheMainMenu() throws Exception {
        start();
        waitForView(5, 0);
        System.out.println("rows " + String.join("|", rows()) + " title " + title());
        press(FIRE);
        waitForView(5, 1);
        System.out.println("rows " + String.join("|", rows()));
        press(LSK);
        waitFor("dev logo", () -> game().peekStack() == 2);
        waitForView(5, 3);
        press(FIRE);
        waitForView(5, 5);
        System.out.println("rows " + String.join("|", rows()) + " title " + title());
    }
}
