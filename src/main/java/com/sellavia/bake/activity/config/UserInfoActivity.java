/*
 * Profile screen showing the avatar, username and balance, with entries for changing the avatar,
 * the account name and the password, and for logging out. It first fills the views from the user
 * cached in App. On every onResume it fetches the user from the server, stores the result back
 * into App and redraws the same three fields. A new avatar is picked through ImagePicker and
 * returns in onActivityResult; updateHead shows it locally at once and uploads it with a progress
 * HUD, then writes the returned URL into the cached user. Logging out clears the cached user and
 * resets the JPush alias before the screen closes.
 */
package com.sellavia.bake.activity.config;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.UserBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.sellavia.bake.view.CustomTextView;
import com.sellavia.bake.view.UI;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initView and used only by the avatar upload, to show progress and to hide it
     * afterwards.
     */
    protected SVProgressHUD mProgressHUD = null;
    /**
     * Passed to startActivityForResult for both picker launches; onActivityResult matches it to
     * start the upload.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int IMAGE_ITEM_ADD = -1;
    private ImageView head_img = null;
    private CustomTextView ll2_name;
    private CustomTextView ll2_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.userinfo_str));
        head_img = findViewById(R.id.head_img);
        findViewById(R.id.ll1_headimg).setOnClickListener(this);

        ll2_name = findViewById(R.id.ll2_name);
        ll2_balance = findViewById(R.id.ll2_balance);
        ll2_name.setOnClickListener(this);
        findViewById(R.id.ll3_pwd).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        mProgressHUD = new SVProgressHUD(ctx);

        // The views are filled from the cached user first, so the screen is not blank while
        // getUserInfo runs.
        UserBean userBean = App.getInstance().getUserBean();
        ImageLoaderFactory.displayCircleImage(ctx, userBean.head_img, head_img, R.mipmap.def_headicon);
        ll2_name.setRightTv(userBean.username, "");
        // The balance is shown as a yuan sign followed by the balance value as stored.
        ll2_balance.setRightTv("¥" + userBean.balance, "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on the account or password screens show up when
        // the user comes back.
        getUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll1_headimg:
                final String[] photoItems = getResources().getStringArray(R.array.photostr);
                UI.showActionSheetDialog(ctx, photoItems, null, new UI.OnOperItemClickListerer() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Position 0 opens the picker with the "TAKE" extra set to true. Any other
                        // position opens it with cropping on and multi-select off.
                        // ImagePicker.getInstance() is one shared object, so the crop and
                        // multi-mode settings made here still apply to a later pick through
                        // position 0.
                        if (position == 0) {
                            ImagePicker.getInstance().setSelectLimit(1);
                            Intent intent = new Intent(ctx, ImageGridActivity.class);
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                        } else {
                            ImagePicker.getInstance().setSelectLimit(1);
                            ImagePicker.getInstance().setCrop(true);
                            ImagePicker.getInstance().setMultiMode(false);
                            Intent intent1 = new Intent(ctx, ImageGridActivity.class);
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                        }
                    }
                });
                break;
            case R.id.ll2_name:
                IntentUtil.startActivity(ctx, UserChangeAccountActivity.class, null);
                break;
            case R.id.ll3_pwd:
                IntentUtil.startActivity(ctx, UserChangePWDActivity.class, null);
                break;
            case R.id.btn_logout:
                final NormalDialog dialog = new NormalDialog(ctx);
                dialog
                        .content("是否确定退出当前用户?")//
                        .style(1)//
                        .titleTextSize(18)//
                        .showAnim(new BounceTopEnter())//
                        .dismissAnim(new SlideBottomExit())//
                        .show();
                // The first listener only closes the dialog; the second one carries out the
                // logout.
                dialog.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                                // The cached user is cleared first, so later screens no longer see
                                // a logged-in user.
                                App.getInstance().clearUser();
                                // The callback is empty, so the outcome of the alias reset is
                                // never checked.
                                JPushInterface.setAlias(ctx, "", new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                    }
                                });
                                postDelayFinish(500);
                            }
                        });
                break;
        }
    }

    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        // Needs a cached user with an id, because the request is keyed by it.
        params.put("user_id", App.getInstance().getUserBean().id);

        HttpUtils.requestPostForOkGo(ctx, ctx, "https://backend.example/Home/User/userInfo", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<UserBean> baseData = BaseDataUtil.getDataObject(s, UserBean.class);
                    if (baseData.status == 1) {
                        // The server's user replaces the cached one. The views are then redrawn
                        // from App, not directly from baseData.t.
                        App.getInstance().setUserBean(baseData.t);
                        UserBean userBean = App.getInstance().getUserBean();
                        ImageLoaderFactory.displayCircleImage(ctx, userBean.head_img, head_img, R.mipmap.def_headicon);
                        ll2_name.setRightTv(userBean.username, "");
                        ll2_balance.setRightTv("¥" + userBean.balance, "");
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, with no toast; the values already on screen
                    // stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_ITEMS for REQUEST_CODE_SELECT starts an upload. With the select limit
        // set to 1, only the first image is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    updateHead(images.get(0).path);//上传图片到服务器
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览界面，通过返回键再修改
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    updateHead(images.get(0).path);//上传图片到服务器
                }
            }
        }
    }

    private void updateHead(String path) {
        // The local file is shown straight away, before the server answers, so the avatar changes
        // on screen even if the upload later fails.
        ImageLoaderFactory.displayCircleLocalImage(ctx, Uri.fromFile(new File(path)), head_img);
        //文件路徑
        ArrayList<File> files = new ArrayList<>();
        File file = new File(path);
        files.add(file);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        // Sends the single file under the name "file", together with the user_id parameter.
        HttpUtils.uploadFileForOkGo(ctx, ctx, "https://backend.example/Home/User/updateHeaderImg", params, "file", files, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataString(s, "url");
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, "修改成功");
                        // The server's "url" value replaces head_img in the cached user, and
                        // saveCurrentUserBean is then called to store the changed user.
                        App.getInstance().getUserBean().head_img = baseData.info;
                        App.getInstance().saveCurrentUserBean();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }

            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                super.upProgress(currentSize, totalSize, progress, networkSpeed);
                // progress is a fraction: 0.4567 formats as "进度 45.67", and then "%" is appended.
                // Locale.CHINA keeps the decimal point whatever the device locale is.
                String p = String.format(Locale.CHINA, "进度 %.2f", progress * 100);
                mProgressHUD.showWithProgress(p + "%", SVProgressHUD.SVProgressHUDMaskType.Black);
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                // Hides the HUD once the request ends, whether it succeeded or failed.
                mProgressHUD.dismiss();
            }
        });
    }
}
