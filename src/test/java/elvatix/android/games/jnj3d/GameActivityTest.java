/*
 * Checks that launching GameActivity makes its GameView the first child of the content frame and
 * that UiHelper can already read localized strings.
 */
package elvatix.android.games.jnj3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;

public class GameActivityTest extends GameTestBase {

    @Test
    public void startSetsUpTheHelpersAndTheGameView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getGameView(), content.getChildAt(0));
        assertEquals("Settings", UiHelper.getLocalizedString("settings"));
    }
}
