package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile.Base;
import com.bralador.mobile.tdacommon.table.TableView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.TransactionHistoryItem;
import com.bralador.xplat.standin.StandInAuthorizationApi;
import com.bralador.xplat.standin.StandInCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    private static void logInAs490000001() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("demo", "demo123");
        Base.getAccountManager().setSelectedAccount("490000001");
        StandInLogIn.idleFor(200);
    }

    @After
    public void logOut() throws Exception {
        // the app's managers are static: leave no session to the next test
        if (Base.getAccountManager().isLoggedIn()) {
            Base.getAccountManager().logout();
        }
    }

    @Test
    public void balancesSummaryShowsTheServersAccount() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();

        AccountDetailActivity balances = Robolectric.buildActivity(AccountDetailActivity.class,
                AccountDetailActivity.Companion.createIntent(context, 0, false, false)).setup().get();
        StandInLogIn.idleFor(500);
        RecyclerView summary = balances.findViewById(R.id.fragment_summary_cash);
        assertTrue(summary.getAdapter().getItemCount() > 5);

    }
}
