/*
 * Sends a contact request made of a name, phone, address, a chosen contact category and an
 * optional note. initView starts loading the category list, and the action sheet behind ll_type
 * reads that list when tapped. The chosen category's id is kept in contactId and its name is shown
 * in tv_address. submit checks the fields, requires a category, and posts everything to the
 * addContact endpoint.
 */
package com.sellavia.bake.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.ContactTypeBean;
import com.sellavia.bake.common.BaseActivity;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.KeyboardUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.UI;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    private EditText et_call;
    private EditText et_address;
    private TextView tv_address;
    private EditText et_beizhu;

    /**
     * Starts empty and is replaced as a whole when the category list arrives from the cache or the
     * network. Until then the action sheet has no entries.
     */
    private ArrayList<ContactTypeBean> contactTypes;
    /**
     * Stays empty until a category is picked, which is how submit detects that none was chosen.
     */
    private String contactId = "";//联系方式id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        initView();
    }

    private void initView() {
        setBack();
        setTopTitle(getString(R.string.contact_str));
        et_name = (EditText) findViewById(R.id.et_name);
        et_call = (EditText) findViewById(R.id.et_call);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_beizhu = (EditText) findViewById(R.id.et_beizhu);
        findViewById(R.id.ll_type).setOnClickListener(this);
        findViewById(R.id.btn_sumbit).setOnClickListener(this);
        contactTypes = new ArrayList<>();
        getContactType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sumbit:
                submit();
                break;
            case R.id.ll_type:
                ArrayList<String> listStr = new ArrayList<>();
                // Names are added in list order, so the position the sheet reports indexes the
                // same entry in contactTypes.
                for (ContactTypeBean cont : contactTypes) {
                    listStr.add(cont.type_name);
                }
                UI.showActionSheetDialog(ctx, listStr.toArray(new String[listStr.size()]), null, new UI.OnOperItemClickListerer() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        contactId = contactTypes.get(position).id;
                        tv_address.setText(contactTypes.get(position).type_name);
                    }
                });
                break;
        }
    }

    private void submit() {
        KeyboardUtils.hideSoftInput(ctx);
        // Checks run in order: name, phone, address, then category. The first failure shows a
        // toast and returns. The note is optional and may be sent empty.
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String call = et_call.getText().toString().trim();
        if (TextUtils.isEmpty(call)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(contactId)) {
            Toast.makeText(this, "还没选择联系类别", Toast.LENGTH_SHORT).show();
            return;
        }
        String beizhu = et_beizhu.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("name", name);
        params.put("tel", call);
        params.put("address", address);
        params.put("contact_type", contactId);
        params.put("message", beizhu);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Index/addContact", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    // On status 1 the server message is shown and postDelayFinish is called with
                    // 500; otherwise only the message is shown.
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        postDelayFinish(500);
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    // Parse failures show a generic error string instead of the server message.
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }
        });
    }

    private void getContactType() {
        // With IF_NONE_CACHE_REQUEST and the cache key "contactType", OkGo serves a cached copy
        // when one exists and goes to the network only otherwise. Both callbacks below therefore
        // parse the same way.
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Index/contactType", "contactType", CacheMode.IF_NONE_CACHE_REQUEST, null, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData<ArrayList<ContactTypeBean>> baseData = BaseDataUtil.getDataList(s, ContactTypeBean.class);
                    // A non-1 status or a parse error keeps the previous list.
                    if (baseData.status == 1) {
                        contactTypes = baseData.t;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                super.onCacheSuccess(s, call);
                try {
                    BaseData<ArrayList<ContactTypeBean>> baseData = BaseDataUtil.getDataList(s, ContactTypeBean.class);
                    if (baseData.status == 1) {
                        contactTypes = baseData.t;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
