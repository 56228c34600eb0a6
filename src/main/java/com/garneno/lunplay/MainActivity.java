/*
 * Unity activity that bridges game script calls to the Damore SDK and sends results back to the
 * Unity object BaseSDKInterface through UnitySendMessage. Login stores the session values the SDK
 * returns and passes them to Unity as JSON. Pay parses a JSON order and reports success or failure
 * on PayCallback. The other methods forward role, level, tutorial, event, floating-button and
 * share calls straight to the SDK singleton obtained with getInstance(this). Every result that
 * reaches Unity uses "code&text" strings, and the Unity side splits them on '&'.
 */
package com.garneno.lunplay;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.damore.entity.DamoreLoginInfo;
import com.damore.entity.ErrorInfo;
import com.damore.listener.DamoreExchangeListener;
import com.damore.listener.DamoreFacebookShaerListener;
import com.damore.listener.DamoreLoginListener;
import com.damore.tool.Damore_SDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import ourpalm.android.uitls.Notch.Ourpalm_HasNotchInScreen;

public class MainActivity extends UnityPlayerActivity {
    static String TagName = "GameSdkBridge";
    /**
     * Set only in the login success branch, so it stays null until a login with result code -1.
     */
    private String ck ;        //登录成功之后 返回的ck
    private String t ;         //登录成功之后 返回的时间参数
    private String passport;
    private String sitecode;
    private String version;

    private String model;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // super.onCreate runs first so the Unity player is set up before crash reporting starts.
        super.onCreate(savedInstanceState);
        Log.e(TagName,"init bugly");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    public void SDKInit() {    //SDK 初始化接口，cp 不需要实现
        // No SDK work happens here; Unity only gets an empty InitCallback so its init flow can
        // continue.
        Log.d(TagName, "init MaichiSDK");
        UnityPlayer.UnitySendMessage("BaseSDKInterface", "InitCallback", "");
    }
    public void Login() throws JSONException { //调用 SDK 登录接口
        Log.d(TagName, "Login");
                // The listener runs once the SDK finishes its login UI, so this method returns
                // before any result exists.
                Damore_SDK.getInstance(this).damoreLogin(new DamoreLoginListener() {

                        @Override
                        public void DamoreLoginInfo(DamoreLoginInfo loginInfo) {     //接口回调 返回登录结果。
                            ErrorInfo errorInfo = loginInfo.getErrorInfo();
                            // A non-null ErrorInfo wins over the result code: the player sees a
                            // toast and Unity gets the failure string "0&0".
                            if (errorInfo != null) {
                                Toast.makeText(MainActivity.this, errorInfo.getErrorString(), Toast.LENGTH_LONG).show();
                                UnityPlayer.UnitySendMessage("BaseSDKInterface", "LoginCallback","0"+"&"+"0");
                            }

                            // 1000 为登录失败，-1 为登录成功
                            else if (loginInfo.getResultCode() == 1000) {
                                UnityPlayer.UnitySendMessage("BaseSDKInterface", "LoginCallback","0"+"&"+"0");
                            } else if (loginInfo.getResultCode() == -1) {
                                //登录成功
                                Log.d(TagName, "Login succes !!");
                                ck = loginInfo.getCk();
                                t = loginInfo.getTime();
                                passport = loginInfo.getPassport();
                                sitecode = loginInfo.getSitecode();
                                // Version is read straight from loginInfo, not from the version
                                // field, which this branch never sets.
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("version",loginInfo.getVersion());
                                    obj.put("sitecode", sitecode);
                                    obj.put("ck", ck);
                                    obj.put("passport", passport);
                                    obj.put("t",t);
                                }catch (JSONException e){
                                    Log.d(TagName,"json 解析失败 = "+e);
                                }
                                // Unity receives the session JSON followed by "&wow", for example
                                // {"sitecode":...,"ck":...}&wow.
                                UnityPlayer.UnitySendMessage("BaseSDKInterface","LoginCallback",obj.toString()+"&"+"wow");              //将玩家token 回传给 unity
                            }
                        }
                });
    }

    private void roleCreate(String serverCode,String roleId){
        // The SDK takes roleId before serverCode, the reverse of this method's parameter order.
        Damore_SDK.getInstance(this).appflyerCreateRole(this,roleId,serverCode);
    }

    private void upLevel(String glevel){
        Log.d(TagName,"uplevel = "+glevel);
        Damore_SDK.getInstance(this).upLevel(this,glevel);

    }

    private void tutorialCompletion(String serverCode,String roleId){
        // As in roleCreate, roleId and serverCode are passed in the reverse order of the
        // parameters.
        Damore_SDK.getInstance(this).appflyerXinShouTongguo(this,roleId,serverCode);

    }
    public void Pay(String payJson,String ext) throws JSONException { //接口功能 游戏支付
         String Itemid = "";       //道具ID
         String serviceCode = "";  //服务器ID
         // These defaults are never passed on: any parse failure returns before damoreExchange is
         // called.
         String level = "1";// 不能为null 不能为""值
        try {
            JSONObject jsonObject = new JSONObject(payJson);      //json 解析 支付参数。
            Itemid = jsonObject.getString("itemProductId"); //cp 提供 道具表中的id
            serviceCode = jsonObject.getString("serverID");   //cp 提供
            // getString throws when a key is missing, so a payJson without itemProductId, serverID
            // or level takes the failure path.
            level = jsonObject.getString("level");
            Log.d(TagName,"Itemid ="+Itemid+"&serviceCode ="+serviceCode+"&level = "+level);
        }catch (JSONException e){
            Log.d(TagName,"json 解析失败 = "+e);
            // Unity gets the same "-1&fail" string for a malformed order as for a failed payment,
            // and the SDK is never called.
            UnityPlayer.UnitySendMessage("BaseSDKInterface","PayCallback","-1"+"&"+"fail");
            return;
        }
        // The ext string is passed to the SDK unparsed.
        Damore_SDK.getInstance(this).damoreExchange(Itemid,serviceCode, level, ext, new DamoreExchangeListener() { //接口回调，返回支付结果
            @Override
            public void paymentSucces() {                                 // 支付成功
                UnityPlayer.UnitySendMessage("BaseSDKInterface","PayCallback","1"+"&"+"succ");  //回调unity 支付成功

            }
            @Override
            public void paymentFailure() {                               // 支付失败
                UnityPlayer.UnitySendMessage("BaseSDKInterface","PayCallback","-1"+"&"+"fail"); //回调unity 支付失败
            }
        });
    }

   public void ToogleFloat(String toogle) {            //显示或隐藏浮标
       Log.d(TagName,"ToogleFloat  ="+toogle);
        // Only the exact string "open" shows the button; any other value hides it, and null
        // throws.
        if(toogle.equals("open")) {
            Damore_SDK.getInstance(this).startFloat(this);
        }else {
            Damore_SDK.getInstance(this).stopFloat(this);
        }
    }

    /*
     * roleLogin：该接口需在成功分配玩家的服务器的roleId和roleName及角色等级后调用。
     */
    public void RoleLogin(String roleid,String roleName, String level,String serverCode) {   //接口功能  验证成功，玩家登录游戏。
        Log.v(TagName,"驗證成功，玩家登录游戏");
        // Arguments are passed to the SDK in the same order they arrive.
        Damore_SDK.getInstance(this).roleLogin(this,roleid,roleName, level,serverCode);
    }

    @Override
    protected void onDestroy() {      //类似于销毁时
        // The floating button is removed before the activity is torn down by super.onDestroy.
        Damore_SDK.getInstance(this).stopFloat(this);
        super.onDestroy();
    }

    public void facebookeShare(){

        // All three share callbacks are empty, so no share outcome reaches Unity.
        Damore_SDK.getInstance(this).facebookShare(this, new DamoreFacebookShaerListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onCancel() {

            }
        });
    }


    public void DamoreTrackEvent(String roleId,String eventName){         //事件统计 接口
        Log.d(TagName,"DamoreTrackEvent = "+eventName);
        // The event name is passed on as given.
        Damore_SDK.getInstance(this).damoreTrackEvent(this,roleId,eventName);
    }

    public boolean HasNotchInScreen(){              //是否是刘海屏
        // The result is only logged and returned to the caller; no layout is changed here.
        boolean hasNotch = Ourpalm_HasNotchInScreen.hasNotchInScreen(this);
        if(hasNotch){
            Log.d(TagName,"是刘海屏");
        }else{
            Log.d(TagName,"不是刘海屏");
        }
        return hasNotch;
    }
}
