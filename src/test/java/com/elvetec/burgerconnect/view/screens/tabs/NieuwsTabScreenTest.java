package com.elvetec.burgerconnect.view.screens.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.harness.Backend;
import com.elvetec.burgerconnect.harness.Host;
import com.elvetec.burgerconnect.view.screens.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NieuwsTabScreenTest {
    @Before
    public void setUp() {
        Host.prepare();
        Backend.start().reset();
    }

    @Test
    public void newsIsListedWithImagesSwitchesToAnnouncementsAndAnItemOpens() throws Exception {
        Activity main = Host.launch(SplashScreen.class);

        NieuwsTabScreen nieuws = openTab(main);
        ListView list = nieuws.findViewById(R.id.news_list);
        assertEquals(2, list.getChildCount());
        assertEquals("BurgerConnect nu beschikbaar", title(list, 0));
        assertEquals("1-6-2010", ((TextView) list.getChildAt(0).findViewById(R.id.news_list_row_date)).getText().toString());
        ImageView image = list.getChildAt(0).findViewById(R.id.news_list_row_image);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertEquals(64, image.getDrawable().getIntrinsicWidth());

        nieuws.findViewById(R.id.button_bekendmakingen).performClick();
        Host.idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Gemeente nog niet aangesloten", title(list, 0));
        nieuws.findViewById(R.id.button_nieuws).performClick();
        Host.idle();
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        Host.idle();
        assertEquals("Meldingen volgen op uw telefoon",
                ((TextView) nieuws.findViewById(R.id.navigation_bar_title)).getText().toString());
        WebView web = nieuws.findViewById(R.id.webcontent);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h2>Meldingen volgen</h2>"));
        // Taken as HTML, not as URL-encoded data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("Ruim 90% is binnen een week afgehandeld.</p>"));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals("Nieuws", ((TextView) nieuws.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.isShown());
    }

    @Test
    public void failedLoadsShowTheNetworkDialog() {
        Activity main = Host.launch(SplashScreen.class);
        NieuwsTabScreen nieuws = openTab(main);
        ListView list = nieuws.findViewById(R.id.news_list);
        Backend.start().setFailing(true);

        nieuws.findViewById(R.id.button_bekendmakingen).performClick();
        Host.idle();
        assertNetworkDialog(main);
        assertEquals("BurgerConnect nu beschikbaar", title(list, 0));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list.getChildAt(0).performClick();
        Host.idle();
        assertNetworkDialog(main);
        assertEquals("Nieuws", ((TextView) nieuws.findViewById(R.id.navigation_bar_title)).getText().toString());
    }

    private static void assertNetworkDialog(Activity main) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.information_dialog_network_error_title),
                ((TextView) dialog.findViewById(R.id.information_dialog_title)).getText().toString());
    }

    private static NieuwsTabScreen openTab(Activity main) {
        ((RadioGroup) main.findViewById(R.id.tab_bar_buttons_radio_group)).getChildAt(3).performClick();
        Host.idle();
        return Host.currentTab(main);
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.news_list_row_title)).getText().toString();
    }
}
