/*
 * Tests the smaller screens one by one: code entry, room selection, the notice page, voting and
 * the drawing result. Each test opens its activity with the extras it expects. It then drives
 * buttons, WebView navigations or dialogs, and checks what is shown, stored or started next. Tests
 * that need the event's URLs store the event first with joinedEvent.
 */
package com.valmerel.imdcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valmerel.imdcf.util.BudUtil;
import com.valmerel.imdcf.util.Event_DAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;
import stubs.Host;

public class ScreensTest extends AppTest {

    @Test
    public void unknownCodeIsRefusedAndKnownCodeOpensHome() throws Exception {
        Activity certification = Host.open(new Intent(app, Act_CodeCertification.class));
        EditText code = (EditText) certification.findViewById(R.id.et_code);

        // An unknown code gives the notCode dialog, plus a toast from the error handler with the
        // server's status code and message.
        code.setText("nope");
        certification.findViewById(R.id.bt_confirm).performClick();
        assertEquals(app.getString(R.string.notCode), dialogMessage());
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("statusCode:404message:No event nope", ShadowToast.getTextOfLatestToast());
        clickDialog(CONFIRM);

        // A 502 reply with an HTML body cannot be read as JSON. The handler is called directly and
        // falls back to its connection failure toast.
        Response htmlPage = new Response("http://cf2-api.example:8000/event/busy", 502, "Bad Gateway",
                Collections.emptyList(), new TypedString("<html>502 Bad Gateway</html>"));
        new ResultApiErrorHandler(certification).handleError(
                RetrofitError.httpError(htmlPage.getUrl(), htmlPage, new GsonConverter(new Gson()), Event_DAO.class));
        Host.idleUntil(() -> "서버연결 실패".equals(ShadowToast.getTextOfLatestToast()));

        // A known code opens home, finishes code entry, and stores USER_ID and the event color
        // from the stub reply.
        code.setText("nif2018");
        certification.findViewById(R.id.bt_confirm).performClick();
        assertTrue(Host.openNext() instanceof Act_Home);
        assertTrue(certification.isFinishing());
        assertEquals("nif2018", BudUtil.getShareValue(app, "USER_ID"));
        assertEquals("#22BDB6", BudUtil.getShareValue(app, "USER_COLOR"));
    }

    @Test
    public void eachDayButtonOpensCodeCertification() throws Exception {
        for (int day = 0; day < 3; day++) {
            Activity rooms = Host.open(new Intent(app, Act_SelectRoom.class));
            // The day buttons are the children of the layout's root view. Each of the first three
            // opens code entry and finishes the room screen.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) rooms.findViewById(android.R.id.content)).getChildAt(0);
            buttons.getChildAt(day).performClick();
            started(Act_CodeCertification.class);
            assertTrue(rooms.isFinishing());
        }
    }

    @Test
    public void noticesShowTheNoticePageUntilClosed() throws Exception {
        joinedEvent();
        Activity notices = Host.open(new Intent(app, Act_CallNotifications.class));
        WebView page = (WebView) notices.findViewById(R.id.wv_notice);

        assertEquals("http://cf2-front.example/#/event/nif2018/notice", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cfm://close");
        assertTrue(notices.isFinishing());
    }

    @Test
    public void votingShowsTheVoteAndFollowsItsLinks() throws Exception {
        joinedEvent();
        Activity voting = Host.open(new Intent(app, Act_Voting.class).putExtra("vid", "7"));
        WebView page = (WebView) voting.findViewById(R.id.wv_voting);
        WebViewClient client = shadowOf(page).getWebViewClient();

        assertEquals("http://cf2-front.example/#/event/nif2018/vote/7", shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "http://cf2-front.example/#/event/nif2018/vote/7/result");
        assertEquals("http://cf2-front.example/#/event/nif2018/vote/7/result", shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "https://www.example.org/");
        assertEquals("https://www.example.org/", nextStarted().getDataString());
        client.shouldOverrideUrlLoading(page, "cfm://close");
        assertTrue(voting.isFinishing());
    }

    @Test
    public void drawingShowsWinOrLose() throws Exception {
        // isWinner is passed as the string "true" or "false". A winner gets the win image and a
        // confirmation dialog before closing, while a loser closes at once.
        Activity win = Host.open(new Intent(app, Act_drawing.class).putExtra("isWinner", "true").putExtra("msg", "Prize"));
        assertEquals(R.mipmap.win, shadowOf(((ImageView) win.findViewById(R.id.iv_isWinner)).getDrawable()).getCreatedFromResId());
        assertEquals("Prize", ((TextView) win.findViewById(R.id.tv_msg)).getText().toString());
        win.findViewById(R.id.bt_close).performClick();
        assertEquals(app.getString(R.string.msg_drawing), dialogMessage());
        clickDialog(CONFIRM);
        assertTrue(win.isFinishing());

        Activity lose = Host.open(new Intent(app, Act_drawing.class).putExtra("isWinner", "false").putExtra("msg", "Next time"));
        assertEquals(R.mipmap.lose, shadowOf(((ImageView) lose.findViewById(R.id.iv_isWinner)).getDrawable()).getCreatedFromResId());
        lose.findViewById(R.id.bt_close).performClick();
        assertTrue(lose.isFinishing());
    }
}
