/*
 * Shows a transparent page with no transition animation whose only job is to obtain READ_SMS and
 * then close. onCreate checks the permission at once. Request code 100 marks the first request,
 * 101 a retry after a guide dialog, and 102 a return from the system settings. onActivityResult
 * sends each code back to reporting, a retry or finishing. When the permission ends up granted,
 * triggerAutoParse loads all bills, but only if the launching intent asked for it and the EULA was
 * accepted. Every path ends in finish, which closes the activity without an animation.
 */
package com.tencent.qqpimsecure.plugin.alice.ui;

import alice.AlicePreferences;
import alice.BillService;
import alice.PluginInstance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.fg.PiAlice;

import meri.service.usespermission.PermissionDialog;
import meri.service.usespermission.PermissionHelper;

import uilib.frame.BasePage;
import uilib.frame.BaseTemplate;

public class SmsPermissionPage2 extends BasePage {

    private Activity mActivity;
    private boolean autoParse = false;

    public SmsPermissionPage2( Activity activity ) {
        super(activity);
        mActivity = activity;
        // Read once when the page is built. It defaults to false when the extra is missing.
        autoParse = mActivity.getIntent().getBooleanExtra("need_auto_parse", false);
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mActivity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate( Bundle savedState ){
        super.onCreate(savedState);
        PiAlice.getInstance();
        requestSmsPermission( false );
    }

    /**
     * restart is true only after returning from the system settings. On the first call, an already
     * granted permission finishes at once, with no report and no auto-parse.
     */
    private void requestSmsPermission( boolean restart ){
        if( PermissionHelper.checkPermissions(mActivity, new String[]{"android.permission.READ_SMS"})== 1 )
        {
            if( restart ){
                PermissionHelper.reportResult(293, 19202069, new String[]{"android.permission.READ_SMS"}, new int[]{1});
                triggerAutoParse();
            }
            finish();
        }else{
            // A permanent denial can only be changed in the system settings. So the first call
            // offers a guide that opens settings with code 102, and a restart reports the denial
            // and gives up.
            if( PermissionHelper.isDeniedForever(mActivity, "android.permission.READ_SMS")){
                if( restart ){
                    PermissionHelper.reportResult(293, 19202069, new String[]{"android.permission.READ_SMS"}, new int[]{-1});
                    finish();
                }else{
                    String msg = PluginInstance.getInstance().getString(R.string.fz);
                    PermissionHelper.showSettingsGuide(mActivity, msg, true, new PermissionDialog.Callback() {
                        @Override
                        public void onResult(int i) {
                            if (i == 1) {
                                PermissionHelper.openPermissionSettings(mActivity, 102, new String[]{"android.permission.READ_SMS"});
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }else{
                // A restart that is still denied but not permanently reports the denial and asks
                // once more with code 101. The first call asks with code 100.
                if( restart ){
                    PermissionHelper.reportResult(293, 19202069, new String[]{"android.permission.READ_SMS"}, new int[]{-1});
                    PermissionHelper.requestPermissions( mActivity, 101, new String[]{"android.permission.READ_SMS"} );
                }else{
                    PermissionHelper.requestPermissions( mActivity, 100, new String[]{"android.permission.READ_SMS"} );
                }
            }
        }
    }

    @Override
    public void onActivityResult( int request, int result, Intent data ){
        super.onActivityResult(request, result, data);
        if( request == 102 ){
            requestSmsPermission(true);
        }else if(request==100) {
            // The granted state comes from the result code. The permission names and grant results
            // for reporting come from the returned intent extras.
            PermissionHelper.reportResult(293, 19202069, data.getStringArrayExtra("permissions"), data.getIntArrayExtra("grants_rsts"));
            boolean granted = (result == 1);
            if (granted) {
                triggerAutoParse();
                finish();
            } else {
                String msg = PluginInstance.getInstance().getString(R.string.fz);
                // After a first refusal a guide dialog is shown. Confirming it (1) asks again with
                // code 101, and any other answer closes the page.
                PermissionHelper.showRequestGuide(mActivity, msg, true, new PermissionDialog.Callback() {
                    @Override
                    public void onResult(int i) {
                        if (i == 1) {
                            PermissionHelper.requestPermissions(mActivity, 101, new String[]{"android.permission.READ_SMS"});
                        } else {
                            finish();
                        }
                    }
                });
            }
        }else if( request == 101 ){
            PermissionHelper.reportResult(293, 19202069, data.getStringArrayExtra("permissions"), data.getIntArrayExtra("grants_rsts"));
            boolean granted = (result==1);
            if( granted ){
                triggerAutoParse();
            }
            // The retry result always closes the page, granted or not.
            finish();
        }
    }

    private void triggerAutoParse()
    {
        // Both the accepted EULA and the intent flag are required before all bills are loaded.
        if(AlicePreferences.getInstance().isEulaAccepted() && autoParse)
        {
            BillService.getInstance().loadAllBills(null);
        }
    }

    @Override
    public BaseTemplate createTemplate() {
        return new uilib.templates.BlankTemplate(mActivity);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        boolean handled = true;
        // Back closes the page through finish so it skips the exit animation. Other keys go to the
        // base page.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            finish();
        }else{
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void finish(){
        mActivity.finish();
        // Called right after finish so the activity closes without a transition.
        mActivity.overridePendingTransition( 0, 0 );
    }

}
