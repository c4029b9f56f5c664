import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void logosAndLoadingReachTheMainMenu() throws Exception {
        // The screens as they follow each other; the first logos may be over by the time the
        // launcher hands the canvas over.
        List<Integer> screens = new ArrayList<>();
        for (int i = 0; i < 5000 && !(canvas.phase2 == 3 && canvas.overlayMode == 0); i++) {
            int screen = canvas.phase2;
            if (screens.isEmpty() || screens.get(screens.size() - 1) != screen) screens.add(screen);
            if (screen == -1) assertNotNull(canvas.panelImage);
            Thread.sleep(1);
        }
        List<Integer> all = Arrays.asList(-3, -2, -1, 0, 3);
        assertTrue(screens.toString(), screens.size() >= 3);
        assertEquals(all.subList(all.size() - screens.size(), all.size()), screens);
        toMainMenu();
        // The loading frames 1 to 40 load the stage images and drop the logos'.
        assertNotNull(canvas.aboutImage);
        assertNotNull(canvas.characterImage);
        assertNotNull(canvas.collider);
        assertNull(canvas.mboxImg);
        assertEquals(0, canvas.menuIndex);
    }
}
