package com.tencent.qqpimsecure.plugin.alice.bg;

import alice.AlicePreferences;
import alice.BalancePopupConfigStore;
import alice.BillDbPlugin;
import alice.BillPopupManager;
import alice.PluginInstance;
import alice.ReminderNotifier;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpimsecure.model.SmsListener;

import java.util.ArrayList;
import java.util.List;

import meri.pluginsdk.BackgroundPlugin;
import meri.pluginsdk.DatabaseTable;
import meri.pluginsdk.PluginCallbacks;
import meri.pluginsdk.PluginContext;
import meri.service.aresengine.model.SmsEntity;
import meri.service.conch.ConchService;

import tcs.BroadcastDispatcher;
import tcs.StringListStruct;
import tcs.NamedTask;
import tcs.SmsService;
import tcs.StructCodec;
import tcs.WorkerCenter;

public class PiAliceUD extends BackgroundPlugin implements SmsListener, BroadcastDispatcher.BroadcastListener {
   /**
    * Written only in onCreate and onDestroy, both under the class lock; volatile, so a thread
    * reading it without the lock sees the latest write.
    */
   private static volatile PiAliceUD instance = null;
   /**
    * Built once in onCreate and used by alarm requests and the startup task; broadcast events do
    * not use this field.
    */
   private ReminderNotifier reminderNotifier;

   /**
    * The plugin context goes to PluginInstance before any helper is built. reminderNotifier is
    * assigned before startAsyncWork queues the task that calls onTimeChanged on it.
    */
   public void onCreate(PluginContext master) {
      super.onCreate(master);
      synchronized (PiAliceUD.class) {
         PiAliceUD.instance = this;
      }

      PluginInstance.getInstance().setPluginContext(master);
      this.reminderNotifier = new ReminderNotifier(this);
      this.reminderNotifier.scheduleDailyAlarm();
      this.startAsyncWork();
      this.registerConch();
      this.registerEvent1060();
      this.registerEvent1032();
      this.registerEvent1013();
   }

   public int handleSyncRequest(int action, Bundle args, Bundle out) {
      if (args != null && out != null) {
         int ret = 0;
         switch (args.getInt("todo")) {
            case 18:
               // Bundle.getInt yields 0 when the key is absent, so a request without an id passes
               // 0 on.
               int id = args.getInt("alarm_popup_id");
               this.reminderNotifier.onAlarmTriggered(id);
               break;
            case 27: {
               out.putBoolean("used_result", true);
               break;
            }
            default:
               ret = super.handleSyncRequest(action, args, out);
         }

         return ret;
      } else {
         return -3;
      }
   }

   /**
    * Every non-null request goes to the base class; a null bundle is dropped and the callback is
    * never called.
    */
   public void handleAsyncRequest(Bundle para, PluginCallbacks.AsyncRequestCallback callback) {
      if (para != null) {
         int action = para.getInt("todo");
         switch (action) {
            default:
               super.handleAsyncRequest(para, callback);
         }
      }
   }

   /**
    * Conch ids and broadcasts are dropped and the SMS listener removed before PluginInstance is
    * released and the instance cleared, so the base teardown runs last.
    */
   public void onDestroy() throws Exception {
      this.unregisterConch();
      this.unregisterEvent1032();
      this.unregisterEvent1060();
      this.unregisterEvent1013();
      SmsService smsService = (SmsService)this.getPluginContext().getService(29);
      smsService.removeListener(this);
      PluginInstance.release();
      synchronized (PiAliceUD.class) {
         PiAliceUD.instance = null;
      }

      super.onDestroy();
   }

   public List<DatabaseTable> getDatabaseTables() {
      ArrayList<DatabaseTable> tables = new ArrayList();
      tables.add(new BillDbPlugin());
      return tables;
   }

   /**
    * Both registerConch and unregisterConch read this list, so an id added here is subscribed on
    * create and released on destroy.
    */
   private List<Integer> getConchCmdIds() {
      ArrayList<Integer> list = new ArrayList();
      list.add(795);
      list.add(796);
      list.add(802);
      list.add(1538);
      return list;
   }

   private void registerConch() {
      ConchService conchService = (ConchService)this.getPluginContext().getService(17);
      // A push with a null info or null conch is ignored, and so is any cmdId not in the switch;
      // 795 and 796 go to the bill popup manager, 802 to the balance popup config store, and 1538
      // to applyPushSwitch.
      conchService.register(this.getConchCmdIds(), new ConchService.ConchListener() {
         public void onPush(ConchService.ConchPushInfo cpi) {
            if (cpi != null && cpi.conch != null) {
               switch (cpi.conch.cmdId) {
                  case 795:
                     BillPopupManager.getInstance().handleBillPush(conchService, cpi);
                     break;
                  case 796:
                     BillPopupManager.getInstance().handleSettingPush(conchService, cpi);
                     break;
                  case 802:
                     BalancePopupConfigStore.getInstance().onConfigPush(conchService, cpi);
                     break;
                  case 1538:
                     PiAliceUD.this.applyPushSwitch(cpi);
               }
            }

         }
      });
   }

   private void unregisterConch() {
      ConchService conchService = (ConchService)this.getPluginContext().getService(17);
      conchService.unregister(this.getConchCmdIds());
   }

   /**
    * Queued with priority argument 1 so onCreate returns without waiting. The task waits half a
    * second and then starts SMS listening. It asks for the 19202051 request and tells the notifier
    * the time changed with code 4.
    */
   private void startAsyncWork() {
      WorkerCenter workerCenter = (WorkerCenter)this.getPluginContext().getService(7);
      workerCenter.addTask(new NamedTask() {
         public void run() {
            try {
               // A failed or interrupted sleep is only logged; the rest of the task still runs.
               Thread.sleep(500L);
            } catch (Exception e) {
               e.printStackTrace();
            }

            SmsService smsService = (SmsService)PiAliceUD.this.getPluginContext().getService(29);
            smsService.prepare();
            // SMS listening begins only here, so onSmsReceived cannot fire until this task has
            // run.
            smsService.addListener(PiAliceUD.this);
            Bundle para = new Bundle();
            para.putInt("todo", 19202051);
            para.putInt("req_priority", 2);
            PiAliceUD.this.sendAsyncRequest(para, null);
            PiAliceUD.this.reminderNotifier.onTimeChanged(4);
         }

         public String getName() {
            return "AliceUD.AsyncWork";
         }
      }, 1);
   }

   public int getPriority() {
      return 6;
   }

   public boolean onSmsReceived(SmsEntity smsEntity) {
      Bundle para = new Bundle();
      para.putInt("todo", 19202049);
      para.putParcelable("sms", smsEntity);
      para.putInt("req_priority", 4);
      this.sendAsyncRequest(para, null);
      return false;
   }

   private void registerEvent1060() {
      BroadcastDispatcher broadcastDispatcher = (BroadcastDispatcher)this.getPluginContext().getService(8);
      broadcastDispatcher.addListener(1060, this);
   }

   private void unregisterEvent1060() {
      BroadcastDispatcher broadcastDispatcher = (BroadcastDispatcher)this.getPluginContext().getService(8);
      broadcastDispatcher.removeListener(this);
   }

   private void registerEvent1013() {
      BroadcastDispatcher broadcastDispatcher = (BroadcastDispatcher)this.getPluginContext().getService(8);
      broadcastDispatcher.addListener(1013, this);
   }

   private void unregisterEvent1013() {
      BroadcastDispatcher broadcastDispatcher = (BroadcastDispatcher)this.getPluginContext().getService(8);
      broadcastDispatcher.removeListener(this);
   }

   private void registerEvent1032() {
      BroadcastDispatcher broadcastDispatcher = (BroadcastDispatcher)this.getPluginContext().getService(8);
      broadcastDispatcher.addListener(1032, this);
   }

   private void unregisterEvent1032() {
      BroadcastDispatcher broadcastDispatcher = (BroadcastDispatcher)this.getPluginContext().getService(8);
      broadcastDispatcher.removeListener(this);
   }

   /**
    * Each registered id maps to one onEvent method; any other id is ignored.
    */
   public void onReceive(int msgId, Intent param) {
      switch (msgId) {
         case 1013:
            this.onEvent1013();
            break;
         case 1032:
            this.onEvent1032();
            break;
         case 1060:
            this.onEvent1060();
      }

   }

   /**
    * Each event builds a fresh ReminderNotifier instead of reusing the field. Only the code passed
    * to onTimeChanged differs per event; startup uses 4.
    */
   private void onEvent1060() {
      (new ReminderNotifier(this)).onTimeChanged(3);
   }

   /**
    * Uses code 1.
    */
   private void onEvent1013() {
      (new ReminderNotifier(this)).onTimeChanged(1);
   }

   /**
    * Uses code 2.
    */
   private void onEvent1032() {
      (new ReminderNotifier(this)).onTimeChanged(2);
   }

   /**
    * Reads the first string of the decoded payload as a number: "1" turns SMS reporting on and "0"
    * turns it off. A different number such as "2" changes nothing, and a non-numeric value is
    * logged and ignored. A null or empty payload also does nothing.
    */
   public void applyPushSwitch(ConchService.ConchPushInfo pushInfo) {
      StringListStruct info = (StringListStruct)StructCodec.decode(pushInfo.conch.payload, new StringListStruct(), false);
      if (info != null && !info.values.isEmpty()) {
         int isopen;
         try {
            isopen = Integer.valueOf(info.values.get(0));
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         if (isopen == 1) {
            AlicePreferences.getInstance().setReportSms(true);
         } else if (isopen == 0) {
            AlicePreferences.getInstance().setReportSms(false);
         }

      }
   }
}
