/*
 * Application subclass that, when the process starts, stores a static context and instance,
 * installs a crash handler, configures the image picker and OkGo, loads the saved user and starts
 * JPush. It keeps the current user plus sort and type lists in memory for the whole app. User
 * changes made through setUserBean and clearUser are written to UserLocalData at the same time.
 * The login checks treat a user with a non-empty id as logged in, and two of them send the user to
 * LoginActivity when not.
 */
package com.sellavia.bake;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.bake.activity.config.LoginActivity;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.bean.SortBean;
import com.sellavia.bake.bean.UserBean;
import com.sellavia.bake.common.UserLocalData;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.LogUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.cockroach.Cockroach;
import com.sellavia.bake.utils.glidemoudle.ImagePickerLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;

public class App extends Application {

    /**
     * Cached user; null until initUser runs or after clearUser, and getUserBean refills it from
     * local storage on demand.
     */
    private UserBean mUserBean = null;
    /**
     * Shared lists start null and are replaced by a fresh empty list on first read, so getters
     * never return null even after a setter stored null.
     */
    private ArrayList<SortBean> mSortList = null;
    private ArrayList<MainTypeBean> mTypeList = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context and instance are set before the init calls, so code they reach
        // through getContext or getInstance already sees valid values.
        mContext = getApplicationContext();
        instance = this;
        initcockroach();
        initImagePicker();
        initOkGo();
        initUser();
        //初始化极光推送
        initJpush();

    }

    /**
     * 初始化极光推送
     */
    private void initJpush() {
        //极光推送调试关闭
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initUser() {
        mUserBean = UserLocalData.getUser(getApplicationContext());

    }

    public UserBean getUserBean() {
        // Reloads from UserLocalData when the field is null, so a read after clearUser goes back
        // to storage instead of keeping a stale user.
        if (mUserBean == null)
            initUser();
        return mUserBean;
    }

    public ArrayList<SortBean> getSortList() {
        if (mSortList == null) {
            mSortList = new ArrayList<>();
        }
        return mSortList;
    }

    public void setSortList(ArrayList<SortBean> sortList) {
        mSortList = sortList;
    }


    public ArrayList<MainTypeBean> getTypeList() {
        if (mTypeList == null) {
            mTypeList = new ArrayList<>();
        }
        return mTypeList;
    }

    public void setTypeList(ArrayList<MainTypeBean> typeList) {
        mTypeList = typeList;
    }

    public void setUserBean(UserBean mUserBean) {
        this.mUserBean = mUserBean;
        // Memory and storage are updated together so the saved copy matches what getUserBean
        // returns.
        UserLocalData.putUser(getApplicationContext(), mUserBean);
    }

    public void saveCurrentUserBean() {
        // Persists edits made in place on the bean returned by getUserBean, which setUserBean
        // would otherwise be needed for.
        UserLocalData.putUser(getApplicationContext(), mUserBean);
    }

    public void clearUser() {
        mUserBean = null;
        UserLocalData.clearUser(getApplicationContext());
    }

    /**
     * 判断是否签到
     *
     * @return
     */
    public boolean isSign() {
        // Constant-first equals gives false for null or any value other than exactly "1".
        return "1".equals(getUserBean().is_signing);
    }


    public boolean isLoad() {
        return !TextUtils.isEmpty(getUserBean().id);
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public boolean isLoadAndGo(Activity ctx) {
        // Returns true after opening the login screen, telling the caller to stop its own action;
        // false means a non-empty id, i.e. logged in.
        if (TextUtils.isEmpty(getUserBean().id)) {
            IntentUtil.startActivity(ctx, LoginActivity.class);
            return true;
        }
        return false;
    }

    /**
     * 判断是否登录并且弹出DIaLog
     *
     * @return
     */
    public boolean showDialogLogin(Activity ctx) {
        // Returns true as soon as the dialog is shown, before the user chooses; the left button
        // only dismisses, the right one dismisses and opens LoginActivity.
        if (TextUtils.isEmpty(getUserBean().id)) {
            final NormalDialog dialog = new NormalDialog(ctx);
            dialog.content("还没登录,是否登录?").style(1).titleTextSize(18)//
                    .showAnim(new BounceTopEnter())//
                    .dismissAnim(new SlideBottomExit())//
                    .show();

            dialog.setOnBtnClickL(new OnBtnClickL() {//left btn click listener
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            }, new OnBtnClickL() {//right btn click listener
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                    //跳转登录界面
                    IntentUtil.startActivity(ctx, LoginActivity.class);
                }
            });
            return true;
        }
        return false;
    }


    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // Up to nine images per pick; with cropping, the 400x400 px frame and 400x400 px output
        // give a square image.
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(400);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(400);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(400);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(400);//保存文件的高度。单位像素

    }


    private static App instance;

    public static App getInstance() {
        return instance;
    }


    private static Context mContext;

    private void initcockroach() {
        // Crashes handed to this handler are posted to the main looper so the log and toast run on
        // the UI thread whatever thread threw.
        final Cockroach.ExceptionHandler exceptionHandler = new Cockroach.ExceptionHandler() {
            @Override
            public void handlerException(final Thread thread, final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Catches everything so that a failure while reporting a crash cannot
                        // throw again inside the handler.
                        try {
                            LogUtils.d("Cockroach", thread + "\n" + throwable.toString());
                            throwable.printStackTrace();
                            ToastUtils.show(getApplicationContext(), getString(R.string.app_str2));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        Cockroach.install(exceptionHandler);
    }


    private void initOkGo() {
        OkGo.init(this);
        // Timeouts are 60000 ms, i.e. 60 s each; a failure here is only printed so startup
        // continues with OkGo's defaults.
        try {
            OkGo.getInstance()
                    .setConnectTimeout(60000L)               // 全局的连接超时时间
                    .setReadTimeOut(60000L)                  // 全局的读取超时时间
                    .setWriteTimeOut(60000L)                 // 全局的写入超时时间
                    .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)     // 设置缓存模式
                    .setCacheTime(-1) // 缓存过期时间，-1 表示缓存永远不会过期
                    .setRetryCount(0)  // 不重试
            ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启app
     */
    public static void restart() {
        // Relies on mContext, which is set only in onCreate, so restart must not be called before
        // the Application is created.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files are loadable by the time the
        // init calls execute.
        MultiDex.install(this);
    }
}
