/*
 * Robolectric tests of the order flow after make: AddPhoneActivity collects numbers, PayActivity
 * prices and pays through Alipay or WeChat, and OrderDetailsActivity and OrderListActivity show
 * the saved order. addPhone builds the order screen as make would, with an OrderModel whose url
 * points at a fresh copy of a sample track in the works folder, and pay moves on to the pay
 * screen. Paid orders are checked both in ConfigurationVariable's saved list and in the upload
 * `server` received; PayTask's test flag decides whether Alipay answers paid and is reset after
 * each test.
 */
package com.ralviza.zuogecailing;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.fcuntion.AddPhoneActivity;
import com.ralviza.zuogecailing.fcuntion.NewMainActivity;
import com.ralviza.zuogecailing.fcuntion.OrderDetailsActivity;
import com.ralviza.zuogecailing.fcuntion.OrderListActivity;
import com.ralviza.zuogecailing.fcuntion.PayActivity;
import com.ralviza.zuogecailing.fcuntion.user.LoginActivity;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.util.ConfigurationVariable;
import com.ralviza.zuogecailing.util.FileUtil;
import com.ralviza.zuogecailing.widget.dialog.NoticeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone numbers, pay, my orders, order details. */
public class OrderTest extends AppHarness {

    @After
    public void unpaid() {
        // Resets the paid flag so one test's setting cannot make a later payment succeed.
        PayTask.setPaidForTest(false);
    }

    /** The order screen as make opens it: a made ring in the works folder. */
    private static AddPhoneActivity addPhone(String... phones) throws Exception {
        FileUtil.createNewDir();
        // nanoTime gives each call its own file, so several order screens in one test never share
        // one.
        File made = new File(Constants.WORKS_PATH + System.nanoTime() + ".mp3");
        // The relative stubs path is resolved against the process's working directory.
        Files.copy(new File("stubs/standin/data/music/bg1.mp3").toPath(), made.toPath(), StandardCopyOption.REPLACE_EXISTING);
        OrderModel order = new OrderModel();
        order.setTime(String.valueOf(System.currentTimeMillis()));
        order.setContent("您好，欢迎致电");
        order.setUrl(made.getPath());
        // The order goes in under orderModel, the key make uses; setup takes the activity through
        // create, start and resume.
        AddPhoneActivity screen = Robolectric.buildActivity(AddPhoneActivity.class,
                new Intent(app(), AddPhoneActivity.class).putExtra("orderModel", order)).setup().get();
        // Each number is typed and added in turn; with none given the list stays empty.
        for (String phone : phones) {
            ((EditText) screen.findViewById(R.id.addphone_et)).setText(phone);
            click(screen, R.id.addphone_add);
        }
        return screen;
    }

    private static PayActivity pay(AddPhoneActivity screen) {
        click(screen, R.id.addphone_next);
        return next(screen, PayActivity.class);
    }

    private static List<String> listed(AddPhoneActivity screen) {
        ListView list = screen.findViewById(R.id.addphone_lv);
        // Reads the adapter rather than the row views, so every number counts whether laid out or
        // not.
        String[] phones = new String[list.getAdapter().getCount()];
        for (int i = 0; i < phones.length; i++) {
            phones[i] = (String) list.getAdapter().getItem(i);
        }
        return Arrays.asList(phones);
    }

    @Test
    public void numbersAreAddedDeletedAndPriced() throws Exception {
        AddPhoneActivity screen = addPhone();
        // An empty list refuses next, and add with an empty field refuses too.
        click(screen, R.id.addphone_next);
        assertEquals("请添加手机号", lastToast());
        click(screen, R.id.addphone_add);
        assertEquals("请输入手机号", lastToast());
        screen = addPhone("13800000001", "13800000002", "13800000003");
        advance(50);
        // Deleting row 1 of three leaves the first and third, in order.
        click(((ListView) screen.findViewById(R.id.addphone_lv)).getChildAt(1).findViewById(R.id.addphone_item_del));
        assertEquals(Arrays.asList("13800000001", "13800000003"), listed(screen));

        PayActivity pay = pay(screen);
        assertEquals("2", text(pay, R.id.pay_count));
        // Two numbers at 68 each: 2 × 68 = 136.
        assertEquals("68元/个", text(pay, R.id.pay_money));
        assertEquals("136元", text(pay, R.id.pay_moneys));
        RadioButton ali = pay.findViewById(R.id.ali_pay);
        RadioButton wx = pay.findViewById(R.id.wx_pay);
        // Tapping either row checks its button and clears the other.
        click(pay, R.id.ali_pay_layout);
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked());
        click(pay, R.id.wx_pay_layout);
        assertFalse(ali.isChecked());
        assertTrue(wx.isChecked());
    }

    @Test
    public void alipayAnswersUnpaidThenPaidReachesDetailsAndMyOrders() throws Exception {
        loggedIn();
        AddPhoneActivity screen = addPhone("13800000001", "13900000002");
        PayActivity pay = pay(screen);
        click(pay, R.id.ali_pay_layout);
        // With the flag unset Alipay answers unpaid: a failure toast and no saved order.
        click(pay, R.id.pay_button);
        waitFor("the unpaid answer", () -> "支付失败！".equals(lastToast()));
        assertTrue(ConfigurationVariable.getOrder_list().isEmpty());

        PayTask.setPaidForTest(true);
        click(pay, R.id.pay_button);
        waitFor("the payment", () -> "支付成功！".equals(lastToast()));
        // The newest server order leads to its upload, which must hold both numbers in order, the
        // text and the same bytes as the saved order's file.
        StandInServer.Order billed = server.getOrders().get(server.getOrders().size() - 1);
        StandInServer.Upload upload = server.getUpload(billed.uploadNo);
        assertEquals(Arrays.asList("13800000001", "13900000002"), upload.phones);
        assertEquals("您好，欢迎致电", upload.text);
        List<OrderModel> saved = ConfigurationVariable.getOrder_list();
        assertEquals(1, saved.size());
        OrderModel order = saved.get(0);
        assertArrayEquals(Files.readAllBytes(new File(order.getUrl()).toPath()), upload.file);
        // Money is 136, two numbers at 68.
        assertEquals(136, order.getMoney());

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialog);
        // Closing the notice finishes both the order and pay screens, and the pay screen opens the
        // details.
        click(notice.findViewById(R.id.notice_finish));
        assertTrue(screen.isFinishing());
        assertTrue(pay.isFinishing());
        OrderDetailsActivity details = next(pay, OrderDetailsActivity.class);
        assertEquals(order.getTime(), text(details, R.id.details_orderid));
        // Numbers are shown one per line.
        assertEquals("13800000001\n13900000002", text(details, R.id.details_phones));
        assertEquals("您好，欢迎致电", text(details, R.id.details_content));
        assertEquals("136元", text(details, R.id.details_money));
        click(details, R.id.title_return);
        assertTrue(details.isFinishing());

        // A fresh main screen opens My orders, where the one saved order shows its time as the id.
        NewMainActivity main = launch(NewMainActivity.class);
        click(main, R.id.main_order);
        OrderListActivity orders = next(main, OrderListActivity.class);
        advance(50);
        ListView list = orders.findViewById(R.id.orderlist_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(order.getTime(), text(orders, R.id.orderlist_item_id));
        assertTrue(text(orders, R.id.orderlist_item_date).endsWith("日"));
        assertTrue(text(orders, R.id.orderlist_item_time).matches("\\d\\d:\\d\\d"));
        OrderModel row = (OrderModel) list.getAdapter().getItem(0);
        // The row's play button toggles: one tap sets status 1, the next 0.
        click(orders, R.id.orderlist_item_play);
        assertEquals(1, row.getStatus());
        click(list.getChildAt(0).findViewById(R.id.orderlist_item_play));
        assertEquals(0, row.getStatus());
    }

    @Test
    public void anOrderLoadsWithoutHoldingTheScreenAndAFailedLoadIsReleased() throws Exception {
        String broken = Constants.WORKS_PATH + "broken.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        // Every source reports 1000 ms of audio and a 500 ms preparation; the broken path instead
        // throws when set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows in creation order: index 0 for the broken row, 1 and 2 for the two loads of the
        // good row.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<OrderModel> saved = new ArrayList<>();
        for (String url : new String[]{broken, Constants.WORKS_PATH + "good.mp3"}) {
            OrderModel order = new OrderModel();
            order.setTime(String.valueOf(System.currentTimeMillis()));
            order.setUrl(url);
            saved.add(order);
        }
        ConfigurationVariable.setOrder_list(saved);
        OrderListActivity orders = launch(OrderListActivity.class);
        advance(50);
        ListView list = orders.findViewById(R.id.orderlist_lv);

        click(list.getChildAt(0).findViewById(R.id.orderlist_item_play));
        assertEquals("数据异常！", lastToast());
        // A failed load toasts 数据异常！ and releases its player, leaving it in END.
        assertEquals("the failed player is released", ShadowMediaPlayer.State.END, players.get(0).getState());

        OrderModel good = (OrderModel) list.getAdapter().getItem(1);
        long tapped = SystemClock.uptimeMillis();
        click(list.getChildAt(1).findViewById(R.id.orderlist_item_play));
        // Preparation takes 500 ms, so a tap that returns sooner shows the load is not waited on.
        assertTrue("loading does not hold the screen", SystemClock.uptimeMillis() - tapped < 500);
        assertEquals(1, good.getStatus());
        click(list.getChildAt(1).findViewById(R.id.orderlist_item_play));
        assertEquals(0, good.getStatus());
        // A tap during loading stops it, sets status 0 and releases that player.
        assertEquals("a tap while loading releases it", ShadowMediaPlayer.State.END, players.get(1).getState());
        click(list.getChildAt(1).findViewById(R.id.orderlist_item_play));
        // 600 ms passes the 500 ms preparation, so the third player is playing.
        advance(600);
        assertTrue(players.get(2).isReallyPlaying());
    }

    @Test
    public void weChatIsNotInstalledHere() throws Exception {
        // With no Alipay row tapped, pay goes the WeChat way, which answers that WeChat is
        // missing.
        PayActivity pay = pay(addPhone("13800000001"));
        click(pay, R.id.pay_button);
        waitFor("WeChat's answer", () -> "未安装微信或微信版本过低".equals(lastToast()));
    }

    @Test
    public void anUploadWithABadNumberIsRefused() throws Exception {
        // 12345 is refused on pay, and the server books no order.
        PayActivity pay = pay(addPhone("12345"));
        int orders = server.getOrders().size();
        click(pay, R.id.pay_button);
        waitFor("the refusal", () -> "支付请求出错,请重试".equals(lastToast()));
        assertEquals(orders, server.getOrders().size());
    }

    @Test
    public void myOrdersNeedLogin() {
        // No loggedIn call here, so My orders refuses and opens the login screen.
        NewMainActivity main = launch(NewMainActivity.class);
        click(main, R.id.main_order);
        assertEquals("请先登录", lastToast());
        next(main, LoginActivity.class);
    }
}
