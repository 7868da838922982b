/*
 * Shows the user's favourite goods in a pull-to-refresh list, loads them from ScartUtil in pages
 * of COUNT on a shared thread pool, and lets the user tick rows and cancel those favourites. Each
 * network call runs as a CollectionData task that reads the shared fields locationCount and ids
 * and posts its result back through handler. In handler, firstLoad decides whether a page replaces
 * the adapter or is appended to it. onStart, onRefresh and a successful cancellation all restart
 * from offset zero, while onLoadMore advances the offset. The CollectionAdapter calls back into
 * setButtonSate and setDeleteButtonState as rows are ticked.
 */
package com.syneVel.ecom.setting.collection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.GoodsEntity;
import com.syneVel.ecom.goodsInfo.GoodsShowActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.lc.R;
import com.landerex.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;

import view.pulltorefresh.XListView;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements XListView.IXListViewListener {
    private RelativeLayout comebackLayout;//返回键
    private TextView title;//布局标题
    private XListView mListView;
    private CollectionAdapter adapter;
    private CheckBox allCheck;
    private TextView delTv;
    private Dialog dialog;
    /**
     * Comma-separated favourite ids taken when the user confirms. It is written on the main thread
     * just before a CANCEL_COLLECTION task is queued, and that task reads it on a pool thread.
     */
    private String ids;
    /**
     * True when the next GET_COLLECTION result should replace the list as a first page; false when
     * it should be appended as a further page.
     */
    private boolean firstLoad = false;
    /**
     * Offset of the page being requested, moving in steps of COUNT. The worker thread reads it
     * when the task runs, not when the task is created.
     */
    private int locationCount;//数据加载位置
    /**
     * Page size; a page shorter than this turns off further load-more.
     */
    private static final int COUNT = 20;

    /**
     * These must match the adapter's codes of the same names, because the adapter passes them as
     * plain ints.
     */
    private static final int STATE_ONE = 1;//全选

    private static final int STATE_TWO = 2;//部分

    private static final int STATE_THREE = 3;//不选


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecom_collection);
    }

    @Override
    protected void findView() {
        comebackLayout = (RelativeLayout) this.findViewById(R.id.pub_common_titlebar_left);
        title = (TextView) this.findViewById(R.id.pub_common_titlebar_center_txt);
        mListView = (XListView) this.findViewById(R.id.ecom_collection_listView);
        allCheck = (CheckBox) findViewById(R.id.ecom_collection_allcheck);
        delTv = (TextView) findViewById(R.id.ecom_collection_del);
    }

    @Override
    protected void initData() {
        title.setText("我的收藏");
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            GoodsEntity entity = (GoodsEntity) parent.getItemAtPosition(position + 1);

            Intent intent = new Intent(MyCollectionActivity.this, GoodsShowActivity.class);
            intent.putExtra("product_id", entity.getGoodsId());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    };

    @Override
    protected void onStart() {
        // The first page is fetched again from offset zero each time the activity becomes visible.
        super.onStart();
        showLoadingProgress();
        firstLoad = true;
        locationCount = 0;
        Constant.THREAD_POOL_EXECUTOR.execute(new CollectionData(handler, CollectionData.GET_COLLECTION));
    }

    @Override
    protected void setListener() {
        comebackLayout.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(onItemClickListener);
        allCheck.setOnClickListener(this);
        delTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "海外直供我的收藏页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "海外直供我的收藏页");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.pub_common_titlebar_left) {
            onBackPressed();
        } else if (id == R.id.ecom_collection_allcheck) {//全选-全不选
            if (null != adapter) {
                if (allCheck.isChecked()) {
                    allCheck.setChecked(true);
                    adapter.checkAll();
                    adapter.notifyDataSetChanged();
                } else {
                    allCheck.setChecked(false);
                    adapter.initState();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.ecom_collection_del) {//删除按钮
            // deleteGoods is called here only to check that something is ticked. It is called
            // again inside the confirm handler, so the ids match the selection at the moment the
            // user confirms.
            if (!Constant.isFastDoubleClick()) {
                if (adapter != null && !adapter.deleteGoods().equals("")) {
                    dialog = Constant.showExitAlert(MyCollectionActivity.this,
                            "提醒", "确定要删除选中的商品吗？", "确定",
                            "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                    if (adapter != null) {
                                        // ids is assigned before the task is queued, so the worker
                                        // thread reads the confirmed selection.
                                        ids = adapter.deleteGoods();
                                        Constant.THREAD_POOL_EXECUTOR.execute(new CollectionData(handler, CollectionData.CANCEL_COLLECTION));
                                    }
                                }
                            });
                } else {
                    Constant.pubToast("请选择要删除的收藏商品",
                            MyCollectionActivity.this);
                }
            }
        }
    }

    /**
     * 改变按钮状态
     *
     * @param State_num
     */
    public void setButtonSate(int State_num) {
        switch (State_num) {
            case STATE_ONE:
                allCheck.setChecked(true);
                break;
            case STATE_TWO:
                allCheck.setChecked(true);
                break;
            case STATE_THREE:
                allCheck.setChecked(false);
                break;
        }
    }

    /**
     * 设置删除按钮状态
     */
    public void setDeleteButtonState(HashMap<Integer, Boolean> map) {
        if (map.containsValue(true)) {
            delTv.setVisibility(View.VISIBLE);       // 删除按钮可见
        } else {
            delTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Created as a field of the activity on the main thread, so results posted from pool threads
     * are handled on the UI thread. arg1 is 0 on success, and CollectionData sets 1, 2 or 3 for
     * protocol, I/O or JSON failures.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dissLoadingProgress();
            if (msg.arg1 == 0) {
                switch (msg.what) {
                    case CollectionData.GET_COLLECTION:
                        // For GET_COLLECTION, obj is a Bundle holding a boolean "state" and a
                        // serializable "list"; a null bundle is shown as an empty favourites list.
                        Bundle bundle = (Bundle) msg.obj;
                        if (null == bundle) {
                            dissLoadingProgress("收藏中暂无商品", R.drawable.ecom_shoucang_null);
                            return;
                        }

                        boolean state = bundle.getBoolean("state");
                        if (state) {
                            ArrayList<GoodsEntity> dataList = (ArrayList<GoodsEntity>) bundle.getSerializable("list");
                            // A short page means there is no more data: with COUNT 20, a page of
                            // 13 turns load-more off, while exactly 20 keeps it on, and the next
                            // load may return an empty page.
                            if (ListUtils.getSize(dataList) < COUNT) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                            if (firstLoad) {
                                if (ListUtils.isEmpty(dataList)) {
                                    dissLoadingProgress("收藏中暂无商品", R.drawable.ecom_shoucang_null);
                                    mListView.stopRefresh();
                                    return;
                                }
                                // A new adapter is built for every first-page load, and through
                                // initState this also clears every tick and unticks select-all.
                                adapter = new CollectionAdapter(MyCollectionActivity.this, dataList);
                                mListView.setAdapter(adapter);
                                mListView.stopRefresh();

                                dissLoadingProgress();
                            } else {
                                if (!ListUtils.isEmpty(dataList)) {
                                    // addData keys the tick state of the new rows after the
                                    // existing ones; the empty check stops the select-all box
                                    // being reset when the page adds nothing.
                                    adapter.addData(dataList);
                                    adapter.notifyDataSetChanged();
                                }
                                mListView.stopLoadMore();
                            }
                        } else {
                            if (firstLoad) {
                                dissLoadingProgress("收藏中暂无商品", R.drawable.ecom_shoucang_null);
                                mListView.stopRefresh();
                            } else {
                                mListView.stopLoadMore();
                            }
                        }
                        break;

                    case CollectionData.CANCEL_COLLECTION://取消收藏
                        // For CANCEL_COLLECTION, obj is a map holding a Boolean "state" and the
                        // toast text under "msg" on success or "errMsg" on failure.
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        boolean state2 = (Boolean) map.get("state");
                        if (state2) {
                            Constant.pubToastTrue((String) map.get("msg"), MyCollectionActivity.this);

                            // After a successful cancellation the list is reloaded from offset
                            // zero instead of rows being removed locally, so the positions in the
                            // adapter's tick map stay aligned with the data.
                            firstLoad = true;
                            locationCount = 0;
                            Constant.THREAD_POOL_EXECUTOR.execute(new CollectionData(handler, CollectionData.GET_COLLECTION));
                        } else {
                            Constant.showToast(getApplicationContext(), (String) map.get("errMsg"), Toast.LENGTH_SHORT);
                        }
                        break;
                }
            } else {
                // Only a failed page load needs its list animation stopped. On a failed load-more
                // the offset is stepped back by COUNT so the next attempt asks for the same page:
                // 40 goes back to 20, and the retry requests 40 again.
                if (msg.what == CollectionData.GET_COLLECTION) {
                    if (firstLoad) {
                        mListView.stopRefresh();
                    } else {
                        mListView.stopLoadMore();
                        locationCount -= COUNT;
                    }
                }
                dissLoadingProgress(R.string.out_time_error);
            }
        }
    };

    /**
     * Runnable run on Constant.THREAD_POOL_EXECUTOR that performs one network action and posts
     * exactly one message back.
     */
    private class CollectionData implements Runnable {
        private Handler handler;
        private Message msg;
        private int action;
        public static final int GET_COLLECTION = 1;
        public static final int CANCEL_COLLECTION = 2;//取消收藏
        private String sessionId;

        public CollectionData(Handler handler, int action) {
            this.handler = handler;
            this.action = action;
            // The message and the session id are captured when the task is built on the main
            // thread; locationCount and ids are read later, when run executes.
            msg = handler.obtainMessage();
            sessionId = Constant.getSessionId();
        }

        @Override
        public void run() {
            try {
                msg.what = action;
                switch (action) {
                    case GET_COLLECTION:
                        msg.obj = ScartUtil.getInstance().getMyFav(sessionId, locationCount, COUNT);
                        break;
                    case CANCEL_COLLECTION:
                        msg.obj = ScartUtil.getInstance().cancelUserFav(sessionId, ids);
                        break;

                }

                msg.arg1 = 0;

            } catch (ClientProtocolException e) {
                msg.arg1 = 1;
            } catch (IOException e) {
                msg.arg1 = 2;
            } catch (JSONException e) {
                msg.arg1 = 3;
            } finally {
                // Sending in finally means the handler always hears back, so the loading indicator
                // and the list animation are stopped even on failure; msg is then cleared so the
                // task cannot send it again.
                handler.sendMessage(msg);
                msg = null;
            }
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at offset zero and marks the result as a first page, so it
        // replaces the adapter.
        firstLoad = true;
        locationCount = 0;
        Constant.THREAD_POOL_EXECUTOR.execute(new CollectionData(handler, CollectionData.GET_COLLECTION));
    }

    @Override
    public void onLoadMore() {
        // The offset moves forward before the task runs, and the handler subtracts COUNT again if
        // this load fails.
        firstLoad = false;
        locationCount += COUNT;
        Constant.THREAD_POOL_EXECUTOR.execute(new CollectionData(handler, CollectionData.GET_COLLECTION));

    }
}
