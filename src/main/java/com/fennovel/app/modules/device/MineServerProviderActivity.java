package com.fennovel.app.modules.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 我的服务商（GetMyServiceProvider）：名称、联系人、电话、邮箱、地址；点一项拨打其电话。
 */
@ContentView(R.layout.mine_server_provider_activity)
public class MineServerProviderActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.mine_server_provider_activity_listview)
    ListView mListView;
    @ViewInject(R.id.mine_server_provider_activity_loadingview)
    LoadingView mLoadingView;

    private final List<ServiceProvider> mList = new ArrayList<ServiceProvider>();
    private ProviderAdapter mAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_server_text"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mAdapter = new ProviderAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String phone = mList.get(position).phone;
                if (!TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        });
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.showLoadingView();
        getProvider();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        getProvider();
    }

    private void getProvider() {
        if (GlobalData.getUser() == null) {
            return;
        }
        mSProxy.Method("GetMyServiceProvider", GlobalData.getUser().id);
    }

    public void onEventMainThread(EventBusModel model) {
        if (!"MineServerProviderActivity.getProvider".equals(model.caller)) {
            return;
        }
        showListReply(model, "GetMyServiceProvider", mList, mAdapter, mLoadingView);
    }

    private class ProviderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(MineServerProviderActivity.this);
                int pad = Functions.dip2px(MineServerProviderActivity.this, 14);
                tv.setPadding(pad, pad, pad, pad);
                tv.setBackgroundColor(getResources().getColor(R.color.nav_text));
                tv.setTextColor(getResources().getColor(R.color.text_dark));
                tv.setLineSpacing(0, 1.3f);
            }
            ServiceProvider provider = mList.get(position);
            StringBuilder text = new StringBuilder();
            line(text, "server_provider_name", provider.name);
            line(text, "server_provider_contact", provider.contact);
            line(text, "common_tel", provider.phone);
            line(text, "common_email", provider.email);
            line(text, "server_provider_address", provider.address);
            tv.setText(text.toString().trim());
            return tv;
        }

        private void line(StringBuilder text, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                text.append(mLanguageUtil.getString(key)).append(": ").append(value).append('\n');
            }
        }
    }
}
