/*
 * Checks the analytics SDK: an event from a screen reaching the log server, MapParse turning
 * written maps into rows by a rule and holding rows that have no rule yet, trimming a full table,
 * DataConfig's accepted values, which upload mode sends which log, and how config answers are
 * judged by length. MapParse and SwitchUpModel come from getInstance, so rules, paths and limits
 * set in one test stay in that shared object for later ones.
 */
package com.selnolix.tvmall;

import android.content.Context;
import android.content.Intent;

import com.pelvara.SDK.ConfigWrite;
import com.pelvara.SDK.DataConfig;
import com.pelvara.SDK.MapParse;
import com.pelvara.ThriftClient.KKClient;
import com.pelvara.common.beans.LogData;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.presentation.ui.others.SettingsActivity;
import com.selnolix.tvmall.stubs.LogServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the arguments as key, value pairs; an odd count throws at keyValues[i + 1], and a
     * repeated key keeps its last value.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void anEventFromAScreenReachesTheLogServer() throws Exception {
        // A new process: the SDK starts with this application, as GlobalData starts it.
        ReflectionHelpers.setStaticField(com.pelvara.SDK.SDKClient.class, "sdkClient", null);
        KKBigDataHelper.initBigData(context());
        // The test takes the list's lock on every access, as it does again while polling below.
        synchronized (LogServer.received) {
            LogServer.received.clear();
        }
        launch(SettingsActivity.class, new Intent());
        LogData found = null;
        // Polls once a second for up to 60 seconds and stops after the first round that finds the
        // event; within a round the last matching log wins.
        for (int i = 0; i < 60 && found == null; i++) {
            Thread.sleep(1000);
            synchronized (LogServer.received) {
                for (LogData log : LogServer.received) {
                    if ("yigou_setting_enter".equals(log.getLogName())) {
                        found = log;
                    }
                }
            }
        }
        assertNotNull(found);
        assertEquals("YOUR_APP_TOKEN", found.getAppName());
        // The first row of the uploaded data, split on '|': field 0 must be the device's MAC from
        // Constant and field 1 the app's name.
        String[] row = found.getData().split("\n")[0].split("\\|");
        assertEquals(Constant.mLocalMac, row[0]);
        assertEquals("tvmall", row[1]);
        assertTrue(LogServer.tokens.contains("YOUR_APP_TOKEN"));
    }

    @Test
    public void rowsFollowTheirRuleAndWaitInTheExTableUntilOneComes() throws Exception {
        MapParse parse = MapParse.getInstance();
        File dir = Files.createTempDirectory("sdk").toFile();
        assertTrue(parse.setDBPath(dir + "/", context()));
        // The expected output below shows the rule's order after its leading entry: a becomes
        // column 1, b column 2, and c, which the rule lacks, is dropped.
        parse.updateRule("t_rule", new String[]{"0", "a", "b"});
        assertTrue(parse.addToSqlite(map("b", "x|y", "a", "1\t2", "c", "3"), "t_rule"));
        // A timestamp one millisecond ahead takes in the row just written; tab and '|' are removed
        // from values, so "1\t2" gives 12 and "x|y" gives xy.
        assertEquals("12|xy\n", parse.createLogData("t_rule", System.currentTimeMillis() + 1));
        assertTrue(parse.addToSqlite(map("a", "1\t2", "b", "x|y"), "t_rule"));
        // A count of 1 after a second write shows createLogData removed the row it returned.
        assertEquals(1, MapParse.getNormTableCount("t_rule"));

        // A log with no rule keeps its row in the table with the "_ex" suffix and yields no data;
        // once updateRule arrives the row comes out as b then a, the name after the leading "1"
        // left out.
        assertTrue(parse.addToSqlite(map("a", "5", "b", "6"), "t_late"));
        assertEquals(1, MapParse.getNormTableCount("t_late_ex"));
        assertEquals("", parse.createLogData("t_late", System.currentTimeMillis() + 1));
        parse.updateRule("t_late", new String[]{"1", "skipped", "b", "a"});
        assertEquals("6|5\n", parse.createLogData("t_late", System.currentTimeMillis() + 1));
    }

    @Test
    public void aFullTableDropsItsOldestRows() throws Exception {
        MapParse parse = MapParse.getInstance();
        File dir = Files.createTempDirectory("sdk").toFile();
        parse.setDBPath(dir + "/", context());
        parse.setThreadCount(10, 2);
        parse.updateRule("t_cap", new String[]{"0", "n"});
        for (int i = 0; i < 12; i++) {
            parse.addToSqlite(map("n", String.valueOf(i)), "t_cap");
        }
        // Raised limits keep later tests on the shared MapParse instance from being trimmed.
        parse.setThreadCount(500, 100);
        String rows = parse.createLogData("t_cap", System.currentTimeMillis() + 1);
        // Rows 0 to 4 are gone and 5 through 11 remain in write order; only the two ends are
        // checked.
        assertTrue(rows, rows.startsWith("5\n") && rows.endsWith("11\n"));
    }

    @Test
    public void configValuesOutOfRangeTakeTheirDefaults() throws Exception {
        String dir = Files.createTempDirectory("conf") + "/";
        // Each config is a properties file written to the temp directory and read back by
        // DataConfig under the same name; these values are all kept as written.
        new ConfigWrite().WriteProperties("good", map("AppName", "t", "Rule", "0,a", "SwitchStatus", "1",
                "threshMax", "700", "ThreshTime", "20000", "Threshhold", "300"), dir);
        DataConfig good = new DataConfig("good", dir);
        assertTrue(good.loadConf());
        assertEquals(1, good.getSwitchStatus());
        assertEquals(700, good.getThreshMAX());
        assertEquals(20000, good.getThreshTime());
        assertEquals(300, good.getThreshhold());

        new ConfigWrite().WriteProperties("odd", map("AppName", "t", "SwitchStatus", "9", "threshMax", "800",
                "ThreshTime", "5000", "Threshhold", "x"), dir);
        DataConfig odd = new DataConfig("odd", dir);
        assertTrue(odd.loadConf());
        // Bad values fall back: SwitchStatus 9 becomes 3, threshMax 800 becomes 300, ThreshTime
        // 5000 becomes 1800000 and the non-numeric Threshhold 200; a missing Rule does not stop
        // loading.
        assertEquals(3, odd.getSwitchStatus());
        assertEquals(300, odd.getThreshMAX());
        assertEquals(1800000, odd.getThreshTime());
        assertEquals(200, odd.getThreshhold());

        new ConfigWrite().WriteProperties("local", map("AppName", "t"), dir);
        DataConfig local = new DataConfig("local", dir);
        assertTrue(local.loadConf());
        // With no SwitchStatus at all the mode is 4, not the 3 used for an invalid one.
        assertEquals(4, local.getSwitchStatus());

        new ConfigWrite().WriteProperties("norule", map("AppName", "t", "Rule", "a"), dir);
        // loadConf fails for a Rule of a single item and for a missing AppName.
        assertFalse(new DataConfig("norule", dir).loadConf());
        new ConfigWrite().WriteProperties("noapp", map("Rule", "0,a"), dir);
        assertFalse(new DataConfig("noapp", dir).loadConf());
    }

    @Test
    public void uploadModesDecideWhichLogsGoUp() throws Exception {
        MapParse parse = MapParse.getInstance();
        parse.setDBPath(Files.createTempDirectory("sdk") + "/", context());
        String dir = Files.createTempDirectory("conf") + "/";
        Map<String, DataConfig> configs = new HashMap<>();
        // Each log gets its own SwitchStatus, 1 to 4, two rows and a Threshhold of 1.
        String[][] logs = {{"m_now", "1"}, {"m_count", "2"}, {"m_once", "3"}, {"m_local", "4"}};
        for (String[] log : logs) {
            parse.updateRule(log[0], new String[]{"0", "n"});
            parse.addToSqlite(map("n", "1"), log[0]);
            parse.addToSqlite(map("n", "2"), log[0]);
            new ConfigWrite().WriteProperties(log[0], map("AppName", "YOUR_APP_TOKEN", "Rule", "0,n",
                    "SwitchStatus", log[1], "Threshhold", "1"), dir);
            DataConfig config = new DataConfig(log[0], dir);
            config.loadConf();
            configs.put(log[0], config);
        }
        com.pelvara.SDK.SwitchUpModel model = com.pelvara.SDK.SwitchUpModel.getInstance();
        model.setSUM("YOUR_APP_TOKEN", map("sn", "s"));
        LogServer.received.clear();
        letTheClockPassTheLastWrite();
        // The first round returns 0 and sends every log but the mode-4 one, and m_now's table is
        // empty afterwards.
        assertEquals(0, model.switchModel(configs));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("m_now", "m_count", "m_once")), uploaded());
        assertEquals("", parse.createLogData("m_now", System.currentTimeMillis() + 1));

        for (String[] log : logs) {
            parse.addToSqlite(map("n", "3"), log[0]);
        }
        LogServer.received.clear();
        letTheClockPassTheLastWrite();
        // After one more row per log only the mode-1 log goes up, so modes 2 and 3 send nothing in
        // this round.
        model.switchModel(configs);
        assertEquals(java.util.Collections.singleton("m_now"), uploaded());
    }

    /** A round sends the rows written before the millisecond it starts in, as a TV's upload tick comes later. */
    private static void letTheClockPassTheLastWrite() throws InterruptedException {
        // Sleeps 1 ms at a time until the clock leaves the millisecond of the last write, so the
        // next round counts that row.
        long written = System.currentTimeMillis();
        while (System.currentTimeMillis() == written) {
            Thread.sleep(1);
        }
    }

    /**
     * Gathers log names under the list's lock into a set, so a name sent twice counts once.
     */
    private static java.util.Set<String> uploaded() {
        java.util.Set<String> names = new java.util.HashSet<>();
        synchronized (LogServer.received) {
            for (LogData log : LogServer.received) {
                names.add(log.getLogName());
            }
        }
        return names;
    }

    @Test
    public void configAnswersAreJudgedByTheirLength() throws Exception {
        KKClient client = KKClient.getInstance();
        // checkLength is private, so reflection opens it; its results are compared by the enum
        // constant's name.
        java.lang.reflect.Method check = KKClient.class.getDeclaredMethod("checkLength", int.class);
        check.setAccessible(true);
        // By length: 0 needs no download, 1, 60 and 20481 fail, and 61 downloads.
        assertEquals("LOAD_CONFIG_RESULT_NONEED_DOWN", check.invoke(client, 0).toString());
        assertEquals("LOAD_CONFIG_RESULT_FAIL", check.invoke(client, 1).toString());
        assertEquals("LOAD_CONFIG_RESULT_FAIL", check.invoke(client, 60).toString());
        assertEquals("LOAD_CONFIG_RESULT_DOWN", check.invoke(client, 61).toString());
        assertEquals("LOAD_CONFIG_RESULT_FAIL", check.invoke(client, 20481).toString());
        assertEquals(2, client.Switch(1, 2));
        assertEquals(4, client.Switch(0, 2));
    }
}
