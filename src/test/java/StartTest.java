import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class StartTest extends GameHarness {
    /** The screens in the order they follow each other, from the game thread's start on. */
    final List<Integer> screens = new CopyOnWriteArrayList<>();
    volatile boolean panelLoaded = true;
    final Thread watcher = new Thread(this::watchTheStart);

    /** The game thread starts with the MIDlet, before the launcher returns: watch from before. */
    @Override
    public void launch() throws Exception {
        watcher.start();
        super.launch();
    }

    void watchTheStart() {
        try {
            GameCanvas start = null;
            for (int i = 0; i < 10000 && start == null; i++) {
                Thread[] threads = new Thread[Thread.activeCount() + 8];
                for (int n = Thread.enumerate(threads); n-- > 0; )
                    if (threads[n] instanceof GameThread) start = ((GameThread) threads[n]).gameCanvas;
                Thread.sleep(1);
            }
            for (int i = 0; i < 10000; i++) {
                int screen = start.phase2;
                if (screens.isEmpty() || screens.get(screens.size() - 1) != screen) screens.add(screen);
                if (screen == -1 && start.panelImage == null) panelLoaded = false;
                if (screen == 3 && start.overlayMode == 0) return;
                Thread.sleep(1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void logosAndLoadingReachTheMainMenu() throws Exception {
        toMainMenu();
        watcher.join(10000);
        assertEquals(Arrays.asList(-3, -2, -1, 0, 3), screens);
        assertTrue(panelLoaded);
        // The loading frames 1 to 40 load the stage images and drop the logos'.
        assertNotNull(canvas.titleImage);
        assertNotNull(canvas.characterImage);
        assertNotNull(canvas.utils);
        assertNull(canvas.mboxImg);
        assertEquals(0, canvas.menuIndex);
    }
}
