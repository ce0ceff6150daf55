/*
 * Base screen for the app's activities: it tracks live screens in a shared static stack, re-logs
 * in and syncs the push inbox when the session reports a timeout on resume, and sends push-setting
 * changes to the server. Session timing is paired across the lifecycle: onPause starts the session
 * timer and onResume runs the pending checks before stopping it. Push messages from login results
 * are shown through one shared dialog slot, which can step through a queue of messages. A
 * subclass's onPushActionTaken hook receives the chosen link, or null once a queue runs out.
 */
package app.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.R;
import app.data.PushBoxItem;
import app.shop.core.dialog.PushDialog;
import app.api.ApiClient;
import app.shop.core.activity.AppActivity;

import app.api.ServerApi;
import app.api.model.ApiRequests;
import app.api.model.ShopSettingsModel;
import app.session.SessionManager;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.pushbox.service.PushBoxService;
import com.garnotra.ec.pushsetting.PushSettingActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Subclasses must implement onViewClicked; the class also acts as a touch listener that darkens a
 * pressed view.
 */
@SuppressWarnings("unused")
abstract public class BaseActivity extends AppActivity implements View.OnTouchListener {

    /**
     * Log tag; requestPermissionsIfNeeded logs with it when the permission is already granted.
     */
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set by initSession from onCreate, so the lifecycle and API methods below assume onCreate has
     * run.
     */
    private SessionManager session;

    /**
     * When non-null, runPendingChecks may re-login with it; requestLogin passes it on to
     * session.login.
     */
    private ServerApi.ResultCallback mLoginCallback;

    private ServerApi.ResultCallback mPushCallback;

    /**
     * When non-null, a timed-out session on resume also triggers checkPushHistory with this
     * callback.
     */
    private ServerApi.ResultCallback mPushBoxCallback;

    /**
     * Receives the grant result for request code 100; while null, any permission result makes
     * onRequestPermissionsResult close every tracked activity.
     */
    private PermissionListener permissionListener;

    /**
     * One dialog slot shared by the push dialogs; each show method dismisses the previous dialog
     * before replacing it, and onDestroy dismisses it.
     */
    private PushDialog mDialog;

    /**
     * Routes clicks from the ClickListener wrapper to the subclass's onViewClicked.
     */
    protected ClickListener clickHandler = new ClickListener(){
        @Override
        public void onClick(View view){
            onViewClicked(view);
        }
    };

    abstract protected void onViewClicked(View view);

    /**
     * Static, so it is shared by every BaseActivity. onCreate adds an instance only in test mode,
     * onDestroy removes it, and the last element counts as the top screen.
     */
    public static final ArrayList<Activity> activityStack = new ArrayList<>();

    /**
     * Finishes every tracked screen and passes 0, 0 so that no transition animation plays.
     */
    public static void finishAllActivities() {
        for (Activity activity : activityStack) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Sent to session.login with each login. runLoginCheck switches it to "logincheck", and it
     * keeps that value until setLoginType changes it.
     */
    private String loginType = "applogin";

    /**
     * Set once in onCreate; while true, onResume skips the pending checks and leaves the session
     * timer running.
     */
    private boolean isEmulator = false;

    /**
     * Does nothing unless the session reports a timeout; each follow-up runs only if its callback
     * has been registered.
     */
    private void runPendingChecks(){
        if(session.isSessionTimedOut()){
            if( mLoginCallback != null )
                runLoginCheck();

            if ( mPushBoxCallback != null){
                checkPushHistory(mPushBoxCallback);
            }
        }
    }

    private void runLoginCheck(){
        // 로그인이 되어있는지 체크하여 로그인한다.
        if(session.isSessionTimedOut()){
            // Re-login uses the stored credentials, so it needs an existing login. The login type
            // is set before the request so that session.login receives "logincheck".
            if(session.isLoggedIn()){
                loginType = "logincheck";
                requestLogin(mLoginCallback);
            }
        }
    }

    /** 현재 최상위 Activity 를 가져온다. */
    public static Activity getTopActivity() {
        return activityStack.size() == 0 ? null : activityStack.get(activityStack.size() - 1);
    }

    public static ArrayList<Activity> getActivities() {
        return activityStack;
    }

    /**
     *  permission listener
     *  M 이상에서 필요한 권한을 받았는지 체크하기 위한 용도
     */
    public interface PermissionListener {
        void onPermissionResult(Boolean result);
    }

    /**
     * The description follows only the manual push type. The sync flag is set even when the
     * activity is finishing and no dialog is shown.
     */
    private void showPushSettingDialog(){
        String descrip;

        if (session.isPushAccepted(PushType.manual)) {
            descrip = getString(R.string.push_on_description, AppUtils.getInstance().getAppName(), session.getShopName());
        } else {
            descrip = getString(R.string.push_off_description, AppUtils.getInstance().getAppName(), session.getShopName());
        }

        session.setPushSync(true);
        if(!isFinishing()) {
            AppUtils.getInstance().dismissDialog(mDialog);

            // The dialog is anchored to the top tracked screen when one exists, otherwise to this
            // activity.
            mDialog = AppUtils.getInstance().createDialog(
                    getTopActivity() != null ? getTopActivity() : BaseActivity.this,
                    getString(R.string.push_notification_setting), descrip,
                    getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
            mDialog.show();
        }
    }

    public ServerApi.ResultCallback getPushCallback() {
        return mPushCallback;
    }

    public ServerApi.ResultCallback getPushBoxCallback() {
        return mPushBoxCallback;
    }

    public String getLoginType() {
        return loginType;
    }

    public void openPushSettings() {
        Intent intent = new Intent(BaseActivity.this, PushSettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing settings screen in the task forward instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void initSession() {
        session = ApiClient.getSessionManager(getApplicationContext());

        // The stored locale is applied only on API 24 and above, and only when both the language
        // and the country code are stored.
        if(Build.VERSION.SDK_INT > 23 && session.getLanguageCode() != null && session.getCountryCode() != null){
            AppUtils.getInstance().applyLocale(this, session.getLanguageCode(), session.getCountryCode());
        }
    }

    /**
     * Restarts the process: an alarm fires the launcher intent 100 ms from now, then the VM exits.
     */
    public void restartApp(){
        Intent mStartActivity = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(BaseActivity.this, 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, mPendingIntent);

        // The exit has to come after the alarm is set, because nothing runs after it.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Shows a long snackbar on the top tracked screen's content view; it does nothing if there is
     * no tracked screen or no content view.
     */
    public void showPushRecommendSnackbar() {

        if(getTopActivity() == null){
            return;
        }

        View v = getTopActivity().findViewById(android.R.id.content);
        if(v == null)
            return;

        final Snackbar snackbar = Snackbar.make(v, AppUtils.getInstance().getLocalizedString(BaseActivity.this
                , AppUtils.getInstance().getLocale().getLanguage()
                , R.string.push_recommend_word), Snackbar.LENGTH_LONG);

        // The snackbar's text view is fetched by its Material id so its size and line count can be
        // changed.
        TextView snackbarText = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);

        // 13 dip with up to 5 lines keeps a long localized message readable instead of cut off.
        snackbarText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 13 );
        snackbarText.setMaxLines(5);

        snackbar.setAction(AppUtils.getInstance().getLocalizedString(BaseActivity.this
                        , AppUtils.getInstance().getLocale().getLanguage()
                        , R.string.push_recommend_button),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        openPushSettings();
                    }
                });
        snackbar.setActionTextColor(Color.parseColor("#4888F3"));
        snackbar.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In a non-test build, restartApp ends the process here, so the tracking and setup below
        // only matter in test mode.
        super.onCreate(savedInstanceState);

        // 테스트 모드가 false 일 때 앱을 재시작한다.
        if (!SessionManager.isTestMode()) {
            restartApp();
        } else {
            // 테스트모드일 경우 activity stack 에 담는다.
            activityStack.add(this);
        }

        // Only a debuggable build (isSecurityBlocked) counts as running on an emulator.
        if((Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK"))
                && AppUtils.getInstance().isSecurityBlocked(this))
            isEmulator = true;

        // Runs last, after the emulator check, so the session exists before onResume and onPause
        // use it.
        initSession();
    }

    @Override
    protected void onDestroy() {

        // Removed before super.onDestroy so getTopActivity no longer returns a screen that is
        // being destroyed.
        activityStack.remove(this);
        AppUtils.getInstance().dismissDialog(mDialog);
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The timer runs while the screen is in the background; onResume stops it again after the
        // timeout checks.
        session.startSessionTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A missing listener closes every tracked screen, whatever the request code. For code 100
        // the switch then skips the callback.
        if(permissionListener == null){
            Toast.makeText(BaseActivity.this, getString(R.string.marshmallow_permission_please_accept), Toast.LENGTH_SHORT).show();
            finishAllActivities();
        }

        switch (requestCode) {
            case 100:
                if (permissionListener == null)
                    break;
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    // Only the first result is checked. A cancelled request has empty arrays and
                    // is reported as false.
                    permissionListener.onPermissionResult(true);
                } else {
                    permissionListener.onPermissionResult(false);
                }
                break;
            default:
                // Request codes other than 100 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Clears the notification with id 0 every time a screen comes to the front.
        AppUtils.getInstance().cancelNotification(0);

        if(isEmulator)
            return;

        // The checks run before the timer stops, so they still see any timeout that built up while
        // the screen was in the background.
        runPendingChecks();
        session.stopSessionTimer();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press tint: ACTION_DOWN lays translucent black over the background, or over the image of
        // an ImageView without a background, and UP or CANCEL clears it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getBackground() != null) {
                    v.getBackground().setColorFilter(Color.parseColor("#33000000"), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                } else if(v instanceof ImageView){
                    // 배경이 없는 ImageView 는 Src 에 필터를 적용한다
                    ((ImageView)v).getDrawable().setColorFilter(Color.parseColor("#33000000"), PorterDuff.Mode.SRC_ATOP);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getBackground() != null) {
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                }else if(v instanceof ImageView){
                    ((ImageView)v).getDrawable().clearColorFilter();
                    v.invalidate();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so click handling still receives it.
        return false;
    }

    public void setPermissionListener(PermissionListener listener) {
        permissionListener = listener;
    }

    public void setLoginCallback(ServerApi.ResultCallback callback) {
        mLoginCallback = callback;
    }

    public ServerApi.ResultCallback getLoginCallback() {
        return mLoginCallback;
    }

    public void setPushCallback(ServerApi.ResultCallback callback) {
        mPushCallback = callback;
    }

    public void setPushBoxCallback(ServerApi.ResultCallback pushBoxCallback) {
        mPushBoxCallback = pushBoxCallback;
    }

    /**
     * Lets the window draw the system bar background and sets the status bar color.
     *
     * @param color The status bar color
     */
    public void applyStatusBarColor(int color) {
        Window window = getWindow();
        // Clear status bar translucent flag
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Clears the translucent flag so that the color set next is the one drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Set the status bar color
        window.setStatusBarColor(color);
    }

    // 푸시 알림을 동기화 한다
    public void checkPushHistory( ServerApi.ResultCallback pushCallback ) {

        // Only the low 32 bits of the current time are kept, and lastSyncTime is read under the
        // push-history path key.
        int syncTime = Long.valueOf(AppUtils.getInstance().getCurrentTime()).intValue();
        int lastSyncTime = session.getSyncTime("/openapi/app/v2/pushhistory");
        // Math.abs lets a stored time that is ahead of now also count as recent. For example, a
        // last sync at 1,000,000 and now at 1,100,000 gives 100,000, below 180,000, so nothing is
        // fetched.
        int syncRemain = Math.abs(syncTime - lastSyncTime);

        // 동기화 시간이 3분 미만일 경우 동기화 하지 않는다.
        if(syncRemain < 180000){
            return;
        }

        final PushBoxService pushBoxService = new PushBoxService(BaseActivity.this);
        // Fetches the inbox for the current shop number; errors are dropped and pushCallback is
        // not called for them.
        pushBoxService.fetchNews(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The unread count is stored before the caller's callback runs, so the callback
                // sees the updated app status.
                handlePushBoxList(pushBoxService, (ArrayList<PushBoxItem>)result);
                pushCallback.onSuccess(result);
            }

            @Override
            public void onError(CommonErrorCode error) {
            }
        }, session.getShopNumber());
    }

    public void setLoginType(String loginType){
        this.loginType = loginType;
    }

    public boolean isEmulatorDevice(){
        return isEmulator;
    }

    // 푸시설정을 서버에 반영한다 (showDialog 가 true 이면 완료 후 다이얼로그를 띄운다)
    public void updatePushSettings ( final boolean showDialog ) {

        // 푸시 flag 변경하기
        ApiRequests.ApiParams params = new ApiRequests.ApiParams();
        // Each push type is sent as a T or F flag, while auto_login_flag is always sent as F.
        params.put("push_flag", ( session.isPushAccepted(PushType.manual) ) ? "T" : "F");
        params.put("push_auto_flag", ( session.isPushAccepted(PushType.purchase) ) ? "T" : "F");
        params.put("push_auto_promotion_flag", ( session.isPushAccepted(PushType.promotion) ) ? "T" : "F");
        params.put("auto_login_flag", "F");
        params.put("shop_no", session.getShopNumber());

        // On success the settings dialog is shown only if requested; errors are ignored.
        postPushSettings(params, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                if (showDialog) {
                    showPushSettingDialog();
                }
            }

            @Override
            public void onError(CommonErrorCode error) {
            }
        });
    }

    public PushDialog getDialog () {
        return this.mDialog;
    }

    public void postPushSettings( ApiRequests.ApiParams params, final ServerApi.ResultCallback callback ) {

        // On success RESULT_OK is set before the callback runs, so a caller that started this
        // screen for a result sees OK. Errors are passed through unchanged.
        ServerApi serverApi = ApiClient.getServerApi(session);
        serverApi.setPushConfig(session.getApiAccessAddress(), params, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                BaseActivity.this.setResult(RESULT_OK);
                callback.onSuccess(result);
            }

            @Override
            public void onError(CommonErrorCode error) {
                callback.onError(error);
            }
        });
    }

    @TargetApi(23)
    public boolean requestPermissionsIfNeeded( String[] permissions ){
        // Only the first permission is checked; an empty array throws before any request is made.
        int isAllowed = checkSelfPermission(permissions[0]);          // 엑세스권한 최초상태 체크

        if(isAllowed != PackageManager.PERMISSION_GRANTED){ 	// 엑세스 권한요청 필요한상태
            shouldShowRequestPermissionRationale(permissions[0]);
            // Returns false once the request is sent; the answer arrives later through
            // onRequestPermissionsResult with code 100.
            requestPermissions(permissions, 100); // 사용자에게 권한 요청
            return false;
        }else{ 			// 기존에 이미 엑세스권한을 허용한상태
            Log.e(TAG, "permission already allow");
            return true;
        }
    }

    public void requestLogin( final ServerApi.ResultCallback callback) {

        // 저장된 로그인 정보로 로그인 요청
        ApiRequests.LoginParams param = new ApiRequests.LoginParams();
        // Uses the login id and password stored in the session.
        param.put("email", session.getLoginId());
        param.put("password", session.getLoginPw());

        ServerApi serverApi = ApiClient.getServerApi(session);

        serverApi.loginWithCredentials("auth.shop.example", param, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is taken as a String and handed to session.login with the current
                // login type and the caller's callback, so session.login decides when that
                // callback runs.
                session.login((String) result,loginType, callback);
            }

            @Override
            public void onError(CommonErrorCode error) {
                // Hides the progress indicator before reporting the error.
                AppUtils.getInstance().hideProgress();
                callback.onError(error);
            }
        });
    }


    public void bindPermissionListener( PermissionListener permissionListener ){
        this.permissionListener = permissionListener;
    }

    public SessionManager getSession() {
        return session;
    }

    public void setDialog( PushDialog dialog ) {
        this.mDialog = dialog;
    }

    private void handlePushBoxList( PushBoxService pushBoxService, ArrayList<PushBoxItem> list ){
        int unreadCount;

        // A null list leaves the stored app status unchanged; an empty one counts no unread.
        if (list != null) {
            // Marks the fetched items read and saves the count it returns as the app status.
            unreadCount = pushBoxService.markReadAndCount(list);
            session.setAppStatus(unreadCount);
        }
    }

    public boolean showPushMessage(ArrayList<ShopSettingsModel.LoginResult.PushLink> push_links){

        // Only the first entry decides the branch; an empty list throws here.
        final ShopSettingsModel.LoginResult.PushLink push = push_links.get(0);
        String message = push.getMessage();                 // alert message
        final String link_url = push.getLink();             // link to move

        // Message and link: a dialog whose confirm goes to main URL + link. Message only: the
        // queue starting at index 0. No message: straight to the action with main URL + link, or
        // the main URL alone when the link is null.
        if(message != null && !message.isEmpty() && link_url != null && !link_url.isEmpty()) {
            showPushDialog(message, session.getMainUrl() + link_url);
        }else if(message != null && !message.isEmpty() ){
            showPushQueue(push_links, 0);
        }else{
            // Without a link this is the main URL.
            onPushActionTaken(session.getMainUrl() + (link_url == null ? "" : link_url));
        }

        // Returns true whichever branch runs.
        return true;
    }

    /**
     * Default does nothing. Subclasses get the full URL, or null once a message queue is used up.
     */
    protected void onPushActionTaken( String link_url){

    }

    public void showPushDialog(String message, final String link_url){

        // Nothing is shown while finishing or with no tracked screen; any earlier dialog is still
        // dismissed when a tracked screen is missing.
        if(!isFinishing()) {
            AppUtils.getInstance().dismissDialog(mDialog);

            if(getTopActivity() != null) {
                mDialog = AppUtils.getInstance().createSimpleDialog(
                        getTopActivity(),
                        message,
                        getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // The dialog is dismissed before the hook runs, so the hook may
                                // open a new dialog in the shared slot.
                                onPushActionTaken(link_url);
                            }
                        });
                mDialog.show();
            }
        }
    }

    public void showPushQueue(final ArrayList<ShopSettingsModel.LoginResult.PushLink> list, final int index){

        if(!isFinishing()) {
            AppUtils.getInstance().dismissDialog(mDialog);

            if(getTopActivity() != null) {
                // Shows the message at index but leaves the list untouched until the user
                // confirms.
                mDialog = AppUtils.getInstance().createSimpleDialog(
                        getTopActivity(),
                        list.get(index).getMessage(),
                        getString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                // Changes the caller's list in place. With two link-less messages,
                                // the first confirm removes entry 0, showPushMessage shows the
                                // remaining one, and the second confirm empties the list.
                                list.remove(index);
                                if(list.size() > 0) {
                                    // The shortened list goes back through showPushMessage, so its
                                    // new first entry follows the same three-way rule, link or
                                    // not.
                                    showPushMessage(list);
                                }else{
                                    // An emptied queue reports null instead of a URL.
                                    onPushActionTaken(null);
                                }
                            }
                        });
                mDialog.show();
            }
        }
    }
}
