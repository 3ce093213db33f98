package net.renlerix.ddb;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import net.renlerix.ddb.activity.MainActivity;

import org.junit.Test;

public class CoreTest extends AppTestBase {

    @Test
    public void goldWrittenByUpdateUserGoldReachesBackendAndComesBack() {
        MainActivity main = signedInMain();
        int uid = main.uid;
        ContentValues row = new ContentValues();
        row.put("gold", 300);
        row.put("gold_type", 6);
        main.DbInsert("gold", row);
        main.updateUserGold(300);
        idle();
        assertEquals("300", server.user(uid).gold);
        MyApp.getInstance().getUserBean().setGold("0");
        main.getUserGold(uid);
        idle();
        assertEquals("300", MyApp.getInstance().getUserBean().getGold());
    }
}
