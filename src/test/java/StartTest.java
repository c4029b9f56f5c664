import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void logosAndLoadingReachTheMainMenu() throws Exception {
        waitUntil(() -> canvas.phase2 == -1);
        assertNotNull(canvas.panelImage);
        toMainMenu();
        assertNotNull(canvas.characterImage);
        assertNotNull(canvas.collider);
        assertEquals(0, canvas.menuIndex);
    }
}
