/*
 * Lets a user build an SMS record from three text fields (number, body, time) and write it through
 * the SMS DAO when the insert button is pressed. onCreate wires the button after base setup, and
 * the click listener reads the fields at click time, so later edits are picked up.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.PluginInstance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tencent.qqpimsecure.dao.SmsDao;
import com.tencent.qqpimsecure.plugin.alice.R;

import java.text.SimpleDateFormat;

import meri.service.aresengine.model.SmsEntity;

import uilib.components.QButton;
import uilib.components.ToastHelper;
import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;
import uilib.templates.TitleTemplate;

public class ManualSmsInsertPage
  extends BasePage
{
  public ManualSmsInsertPage(Context context)
  {
    super(context, R.layout.a);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initViews();
  }
  
  private void initViews()
  {
    final EditText phoneEdit = (EditText)PluginInstance.findView(this, R.id.i);
    final EditText bodyEdit = (EditText)PluginInstance.findView(this, R.id.j);
    final EditText timeEdit = (EditText)PluginInstance.findView(this, R.id.k);
    QButton insertButton = (QButton)PluginInstance.findView(this, R.id.l);
    insertButton.setOnClickListener(new android.view.View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SmsDao smsDao = com.tencent.qqpimsecure.dao.DaoFactory.getSmsDao();
        SmsEntity smsEntity = new SmsEntity();
        // The body and number are stored exactly as typed; empty fields give empty strings rather
        // than stopping the insert.
        smsEntity.body = bodyEdit.getText().toString();
        smsEntity.phoneNumber = phoneEdit.getText().toString();
        // The time must be typed as year-month-day hours:minutes; text that fails to parse,
        // including an empty field, falls back to the current time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long parsedTime;
        try
        {
          String timeText = timeEdit.getText().toString();
      
          parsedTime = dateFormat.parse(timeText).getTime();
        }
        catch (Exception e)
        {
          parsedTime = System.currentTimeMillis();
          e.printStackTrace();
        }
        // Every inserted record gets the same fixed id and type 1; only body, number and date come
        // from input.
        smsEntity.id = 1234L;
        smsEntity.date = parsedTime;
        smsEntity.type = 1;
        smsDao.insert(smsEntity);
        // The toast appears whether or not the insert took effect, because the DAO call's outcome
        // is not checked.
        ToastHelper.show(mContext, "执行插入，如果没成功，去系统设置为默认短信应用");
      }
    });
  }
  
  public BaseTemplate createTemplate()
  {
    return new TitleTemplate(mContext, "添加自定义短信");
  }
}
