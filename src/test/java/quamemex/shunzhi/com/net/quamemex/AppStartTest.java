/*
 * Starts the app from its launcher intent against the back-end replacement and signs in with the
 * seed account. It then checks that the sign-in closed the login screen and stored the account and
 * task ids. Because no records exist yet, the feed must show its empty view and an empty list.
 */
package quamemex.shunzhi.com.net.quamemex;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import quamemex.shunzhi.com.net.quamemex.activity.LoginActivity;
import quamemex.shunzhi.com.net.quamemex.utils.Contants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void theLauncherSignsInAndShowsTheFeed() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);

        final MainActivity main = signIn(login, ACCOUNT, PASSWORD);
        assertTrue(login.isFinishing());
        // the ids that every later request carries, from getMyDetails and getWeek
        assertEquals("T1001", Contants.getInstance().getcheckAccount());
        assertEquals("100", Contants.getInstance().getTaskId());
        assertEquals("101", Contants.getInstance().getRoomTaskId());
        // the replacement holds no records yet: the feed asks for them and shows its empty view
        final View empty = main.findViewById(R.id.no_labs);
        // waitFor also waits until no request is in flight, so the check only passes once the
        // feed's record request has been answered.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.recycleView).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }
}
