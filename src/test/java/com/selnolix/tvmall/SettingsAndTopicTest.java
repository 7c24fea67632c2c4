/*
 * Checks the settings screen's upgrade hint, version label, and its upgrade and about dialogs,
 * then the topic page's goods grid, and finally that a home promotion opens the topic page. Each
 * test launches a screen, waits with run for its server data, then clicks views and inspects the
 * dialog shown or the intent started.
 */
package com.selnolix.tvmall;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.others.AboutDialog;
import com.selnolix.tvmall.presentation.ui.others.SettingsActivity;
import com.selnolix.tvmall.presentation.ui.others.TopicActivity;
import com.selnolix.tvmall.presentation.ui.upgrade.UpgradeDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsAndTopicTest extends AppTest {

    @Test
    public void settingsOffersTheNewVersionShowsTheVersionAndAbout() {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        // Waits for the upgrade check, so the hint reflects the stub server's answer.
        run(1500);
        assertEquals("发现新版本", ((TextView) settings.findViewById(R.id.setting_upgrade_hint)).getText().toString());
        assertEquals("V " + Constant.mAppVersionName, ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        settings.findViewById(R.id.setting_upgrade).performClick();
        Dialog upgrade = shownDialog();
        assertTrue(upgrade instanceof UpgradeDialog);
        // Dismissed so that the about dialog is the one on screen next.
        upgrade.dismiss();
        settings.findViewById(R.id.setting_about).performClick();
        assertTrue(shownDialog() instanceof AboutDialog);
        // The about dialog's texts must also contain the version name.
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains(Constant.mAppVersionName));
    }

    @Test
    public void topicShowsItsGoodsAndOpensOne() {
        TopicActivity topic = launch(TopicActivity.class, new Intent().putExtra("specialid", 1).putExtra("source", "test"));
        run(2000);
        String texts = texts(topic);
        assertTrue(texts, texts.contains("实木餐桌") && texts.contains("布艺沙发") && texts.contains("记忆枕"));
        android.support.v7.widget.RecyclerView grid = topic.findViewById(R.id.topic_rv);
        // Child 1 is the second goods, 布艺沙发, whose id 102 is sent as goods_id.
        grid.getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("goods_id", -1));
    }

    @Test
    public void aTopicPromotionOpensThePromotionsTopic() throws Exception {
        // The promotions variant makes the stub server answer with a promotion that points at a
        // topic.
        shop.useVariant("promotions");
        // No upgrade is due, so the home shows the server's promotion.
        Constant.sVersionCode = 99;
        launch(DynamicActivity.class, new Intent());
        run(4000);
        // pop_check in the promotion dialog opens the topic page, whose goods then include 实木餐桌.
        shownDialog().findViewById(R.id.pop_check).performClick();
        TopicActivity topic = (TopicActivity) openStarted();
        assertTrue(texts(topic).contains("实木餐桌"));
    }
}
