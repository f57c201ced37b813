/*
 * Provides a developer test page of buttons. They seed the SMS store with sample messages, trigger
 * bill loading, open plugin views, cycle the new-bill popup condition and send account requests
 * through AccountQueryService. All wiring happens in bindButtons, called from onCreate after the
 * base page is created, so the views it looks up by id already exist. Sample messages are either
 * built inline or read line by line from plugin assets. Every inserted entity is stamped with the
 * current time, id 1234 and type 1, and a short number is used as its sender.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AccountQueryService;
import alice.AlicePreferences;
import alice.BillService;
import alice.PluginInstance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpimsecure.dao.DaoFactory;
import com.tencent.qqpimsecure.dao.SmsDao;
import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.PluginIntent;
import meri.service.aresengine.model.SmsEntity;

import org.json.JSONException;
import org.json.JSONObject;

import tcs.NetworkService;

import uilib.components.QButton;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleTemplate;

public class SmsSampleTestFrame extends BasePage {

    /**
     * Index of the next popup condition to apply; it cycles 0, 1, 2, 3 and back to 0 on each press
     * of the mode button.
     */
    private int popupModeIndex = 0;
    private int defaultPopupMode = 2;

    public SmsSampleTestFrame(Context context) {
        super(context, R.layout.c);
    }

    /**
     * A plain title bar labelled Test, with no right button or button bar.
     */
    public BaseTemplate createTemplate() {
        return new TitleTemplate(mContext, "Test");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindButtons();
    }

    /**
     * Looks up each button by id in this page's layout and attaches its handler. Every handler
     * calls its DAO or service directly inside onClick.
     */
    private void bindButtons() {
        QButton button = (QButton) PluginInstance.findView(this, R.id.a6);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSampleSmsFiles();
            }
        });
        QButton cardStatementButton = (QButton) PluginInstance.findView(this, R.id.a7);
        cardStatementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCardStatementSms();
            }
        });
        QButton loadLocalSource = (QButton) PluginInstance.findView(this, R.id.a9);
        loadLocalSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the asset named sample with the same sender as the first file in
                // importSampleSmsFiles, one message per line.
                importSmsFromAsset("sample", "95555");
            }
        });
        QButton loadSmsButton = (QButton) PluginInstance.findView(this, R.id.a_);
        loadSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillService.getInstance().loadAllBills(null);
            }
        });
        QButton loop1Button = (QButton) PluginInstance.findView(this, R.id.aa);
        loop1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        QButton loop2Button = (QButton) PluginInstance.findView(this, R.id.ab);
        loop2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        QButton showButton = (QButton) PluginInstance.findView(this, R.id.a8);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the plugin view with this id through startPlugin, without the request code
                // that ReminderPopupFrame uses.
                PluginIntent intent = new PluginIntent(19202059);
                PiAlice.getInstance().startPlugin(intent, false);
            }
        });
        QButton changePopupModeButton = (QButton) PluginInstance.findView(this, R.id.ac);
        changePopupModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current index is saved before it is advanced, so the toast reports the mode
                // just applied. For example, the first press applies 0 and leaves 1 for the next
                // press.
                AlicePreferences.getInstance().setPopupNewCondition(popupModeIndex);
                String str = "";
                // Each of the four indices maps to a label for the toast; index 3 is the last
                // case, so it has no break.
                switch (popupModeIndex) {
                    case 0:
                        str = "立即弹框";
                        break;
                    case 1:
                        str = "锁屏";
                        break;
                    case 2:
                        str = "返回首页";
                        break;
                    case 3:
                        str = "充电完成";
                }
                Toast.makeText(getActivity(), "新账单弹框条件切换为"+popupModeIndex
                        + ", " + str, Toast.LENGTH_SHORT).show();
                // Wraps after 3: a press at index 3 applies 3, increments to 4 and resets to 0.
                popupModeIndex++;
                if (popupModeIndex > 3) {
                    popupModeIndex = 0;
                }
            }
        });
        QButton showPopupButton = (QButton) PluginInstance.findView(this, R.id.ad);
        showPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PluginIntent(19202061);
                // Shows the desktop view with this id, passing an empty bundle.
                PiAlice.getInstance().showDesktopView(19202060, new Bundle());
            }
        });
        QButton addCreditCardSampleSms = (QButton) PluginInstance.findView(this, R.id.a2);
        addCreditCardSampleSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts one credit card spending message. Its entity date is the insert time,
                // not the transaction time written in the body.
                SmsDao smsDao = DaoFactory.getSmsDao();
                SmsEntity entity = new SmsEntity();
                entity.body = "您尾号7300的信用卡30日15:29消费人民币534.00元。★来领2张电影票→ e95555.cn/zV6 。[招商银行]";
                entity.id = 1234;
                entity.phoneNumber = "95555";
                entity.date = System.currentTimeMillis();
                entity.type = 1;
                smsDao.insert(entity);
            }
        });
        QButton addCiticSampleSms = (QButton) PluginInstance.findView(this, R.id.a3);
        addCiticSampleSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four separate entities for the same card tail number and sender. Their dates
                // differ only by the time between inserts, while the bodies carry different
                // transaction dates.
                SmsDao smsDao = DaoFactory.getSmsDao();
                SmsEntity entity = new SmsEntity();
                entity.body = "【中信信用卡】您尾号2812的卡片16年11月18日17:05消费人民币3500.00元。1分钟拯救没钱花 t.cn/RvXXStm 。";
                entity.id = 1234;
                entity.phoneNumber = "95558";
                entity.date = System.currentTimeMillis();
                entity.type = 1;
                smsDao.insert(entity);

                SmsEntity entity2 = new SmsEntity();
                entity2.body = "【中信信用卡】您尾号2812的卡片16年11月22日21:40消费人民币342.00元。本卡人民币可用额度-33.89";
                entity2.id = 1234;
                entity2.phoneNumber = "95558";
                entity2.date = System.currentTimeMillis();
                entity2.type = 1;
                smsDao.insert(entity2);

                SmsEntity entity3 = new SmsEntity();
                entity3.body = "【中信信用卡】您尾号2812的卡片16年11月06日18:49于支付宝消费人民币254.00元。";
                entity3.id = 1234;
                entity3.phoneNumber = "95558";
                entity3.date = System.currentTimeMillis();
                entity3.type = 1;
                smsDao.insert(entity3);

                SmsEntity entity4 = new SmsEntity();
                entity4.body = "您尾号2812的卡片16年11月10日18:02消费人民币2718.00元。本卡人民币可用额度429.27元【中信信用卡】";
                entity4.id = 1234;
                entity4.phoneNumber = "95558";
                entity4.date = System.currentTimeMillis();
                entity4.type = 1;
                smsDao.insert(entity4);
            }
        });
        QButton addDebitCardSampleSms = (QButton) PluginInstance.findView(this, R.id.a4);
        addDebitCardSampleSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsDao smsDao = DaoFactory.getSmsDao();
                SmsEntity entity = new SmsEntity();
                // A single debit account message carrying both the spent amount and the remaining
                // balance.
                entity.body = "【中国邮政】16年11月20日15:59您尾号929账户消费金额300.00元，余额3967.51元.客服95580/11185";
                entity.id = 1234;
                entity.phoneNumber = "95580";
                entity.date = System.currentTimeMillis();
                entity.type = 1;
                smsDao.insert(entity);
            }
        });
        QButton add工行ATM = (QButton) PluginInstance.findView(this, R.id.a5);
        add工行ATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsDao smsDao = DaoFactory.getSmsDao();
                SmsEntity entity = new SmsEntity();

                // This body joins two complete messages for different card tails into one SMS
                // entity.
                entity.body = "您尾号8079卡11月21日09:58ATM支出(ATM取款)5,000元，余额11,400.35元。【工商银行】您尾号7580卡11月15日09:59ATM支出(ATM取款)5,000元，余额6,400.35元。【工商银行】";
                entity.id = 1234;
                entity.phoneNumber = "95588";
                entity.date = System.currentTimeMillis();
                entity.type = 1;
                smsDao.insert(entity);

                SmsEntity entity2 = new SmsEntity();
                entity2.body = "您尾号8079卡11月8日09:42ATM支出(ATM取款)1,000元，手续费2元，余额17,086元。【工商银行】[CB]95588";
                entity2.id = 1234;
                entity2.phoneNumber = "95588";
                entity2.date = System.currentTimeMillis();
                entity2.type = 1;
                smsDao.insert(entity2);

                SmsEntity entity3 = new SmsEntity();
                // Three POS spending messages joined into one body. The last of them has an
                // earlier transaction time than the first two.
                entity3.body = "您尾号8079卡11月11日12:17POS支出(消费)400元，余额755元。【工商银行】您尾号8079卡11月11日12:45POS支出(消费)167元，余额588元。【工商银行】您尾号8079卡11月10日15:28POS支出(消费)34.65元，余额955元。【工商银行】";
                entity3.id = 1234;
                entity3.phoneNumber = "95588";
                entity3.date = System.currentTimeMillis();
                entity3.type = 1;
                smsDao.insert(entity3);
            }
        });

        QButton emailLoginButton = (QButton) PluginInstance.findView(this, R.id.ae);
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a login request by hand. The JSON carries an action code, the device guid
                // from the network service, the test account and password, and empty auth and
                // login-state fields. It is then sent raw with a null second argument.
                AccountQueryService service = new AccountQueryService(PiAlice.getInstance());
                JSONObject params = new JSONObject();
                NetworkService networkService = (NetworkService) PiAlice.getInstance().getPluginContext().getService(5);
                try {
                    params.put("action", "010001");
                    params.put("guid", networkService.getGuid());
                    params.put("account", "test.user@mail.example");
                    params.put("password", "<PASSWORD>");
                    params.put("authcode", "");
                    params.put("loginstate", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                service.sendRawRequest(params.toString(), null);
            }
        });

        QButton queryAccountButton = (QButton) PluginInstance.findView(this, R.id.af);
        queryAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries the single test account through the list-based call, with a null second
                // argument.
                AccountQueryService service = new AccountQueryService(PiAlice.getInstance());
                List<String> accounts = new ArrayList<String>();
                accounts.add("test.user@mail.example");
                service.queryAccounts(accounts, null);
            }
        });

        QButton removeAccountButton = (QButton) PluginInstance.findView(this, R.id.ag);
        removeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the same single test account, again with a null second argument.
                AccountQueryService service = new AccountQueryService(PiAlice.getInstance());
                List<String> accounts = new ArrayList<String>();
                accounts.add("test.user@mail.example");
                service.removeAccounts(accounts, null);
            }
        });

        QButton cardStatementPaidButton = (QButton) PluginInstance.findView(this, R.id.a1);
        cardStatementPaidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCardStatementPaidSms();
            }
        });
    }

    /**
     * Inserts a monthly statement message with the total owed, the minimum payment and the due
     * date.
     */
    private void sendCardStatementSms() {
        SmsDao smsDao = DaoFactory.getSmsDao();
        SmsEntity entity = new SmsEntity();
        entity.body = "您尾号7957的浦发信用卡，2016年11月账单人民币总欠款4801.80元，最低还款额4801.80元，最后还款日11月30日。【浦发银行】";
        entity.id = 1234;
        entity.phoneNumber = "95528";
        entity.date = System.currentTimeMillis();
        entity.type = 1;
        smsDao.insert(entity);
    }

    /**
     * The same statement text plus a closing clause saying the full amount is repaid. Together
     * with sendCardStatementSms it gives an unpaid and a paid version of one bill.
     */
    private void sendCardStatementPaidSms() {
        SmsDao smsDao = DaoFactory.getSmsDao();
        SmsEntity entity = new SmsEntity();
        entity.body = "您尾号7957的浦发信用卡，2016年11月账单人民币总欠款4801.80元，最低还款额4801.80元，最后还款日11月30日，本期账单全额欠款已还清。【浦发银行】";
        entity.id = 1234;
        entity.phoneNumber = "95528";
        entity.date = System.currentTimeMillis();
        entity.type = 1;
        smsDao.insert(entity);
    }

    /**
     * Imports five asset files in turn. Three of them share one sender number, so their messages
     * arrive as if from the same source.
     */
    private void importSampleSmsFiles() {
        importSmsFromAsset("xinyongka.txt", "95555");
        importSmsFromAsset("dianfei.txt", "9559800");
        importSmsFromAsset("shuifei.txt", "106296968");
        importSmsFromAsset("ranqi.txt", "95555");
        importSmsFromAsset("fangdai.txt", "95555");
    }

    // Inserts every line of the asset file as an SMS from the given sender.
    private void importSmsFromAsset(String path, String smsFrom) {
        SmsDao smsDao = DaoFactory.getSmsDao();
        InputStream inputStream = null;
        try {
            // The path is resolved against the plugin context's assets. A missing file throws
            // IOException, which is only printed, so nothing from that file is inserted.
            inputStream = PiAlice.getInstance().getPluginContext().getAssets().open(path);
            // InputStreamReader decodes with the platform default charset, which is UTF-8 on
            // Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while(line != null) {
                SmsEntity entity = new SmsEntity();
                entity.body = line;
                entity.id = 1234;
                entity.phoneNumber = smsFrom;
                entity.date = System.currentTimeMillis();
                entity.type = 1;
                // The next line is read before the insert, so the loop condition sees it. An empty
                // file inserts nothing, and a blank line becomes a message with an empty body.
                line = reader.readLine();
                smsDao.insert(entity);
            }
        } catch (IOException e) {
            // A read error partway through leaves the lines already inserted in the store.
            e.printStackTrace();
        } finally {
            try {
                // Only the underlying stream is closed, and any error while closing is swallowed.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
        }
    }

}
