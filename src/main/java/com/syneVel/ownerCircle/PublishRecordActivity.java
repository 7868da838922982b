/*
 * Shows the signed-in user's own owner-business posts in a pull-to-refresh list and lets them
 * delete a selection. Pages are requested twenty at a time through an asynchronous xutils POST.
 * locationCount holds the offset of the page being asked for, and isRefresh tells the shared
 * callback whether the result replaces the list or is appended, so both must be set before
 * loadData is called. Replies are parsed by OwnerCircleUtil. The header's right button switches
 * between an edit mode, which turns on selection in the adapter, and a delete step that confirms,
 * posts the chosen ids and then reloads from offset zero.
 */
package com.syneVel.ownerCircle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.MyPublishEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import utils.ListUtils;
import utils.MapUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/**
 * 业主商圈发布记录页面
 */
public class PublishRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    private RelativeLayout comebackLayout, rightLayout;
    private TextView title, rightTv;
    private XListView mListView;
    private PublishRecordAdapter adapter;
    /**
     * True for the first page or a pull-down refresh and false while loading more; the
     * asynchronous callbacks read it, so it reflects the latest request started.
     */
    private boolean isRefresh = true;
    /**
     * Read once from the corpInfo preferences in initData and reused for every page and for the
     * reload after a delete.
     */
    private String corpId = "", communityId = "";
    /**
     * Offset sent as location_count: 0 for the first page, raised by 20 on each load-more and
     * lowered again if that request fails, so successive pages use 0, 20, 40.
     */
    private int locationCount;
    /**
     * Held so the confirm dialog's button handlers can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_record_layout);
    }

    @Override
    protected void findView() {
        comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
        rightLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_right_layout);

        title = (TextView) findViewById(R.id.pub_grey_head_center_text);
        rightTv = (TextView) findViewById(R.id.pub_grey_head_right_text);

        mListView = (XListView) findViewById(R.id.publish_record_listview);

    }

    @Override
    protected void initData() {
        corpId = AppShare.getSp("corpInfo").getString("corpId", "");
        communityId = AppShare.getSp("corpInfo").getString("communityId", "");

        title.setText(R.string.publish_record_text);
        rightTv.setText(R.string.publish_edit_text);
        // The edit button stays hidden until a non-empty first page arrives.
        rightLayout.setVisibility(View.INVISIBLE);
        showLoadingProgress();
        // 加载发布记录数据
        loadData(corpId, communityId);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same page name, so the
        // statistics service can time the visit.
        StatService.onPageStart(this,"业主商圈发布记录页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"业主商圈发布记录页");
    }

    /**
     * @category 功能简述:获取发布列表数据
     * @param corpId2  企业id
     * @param communityId2  社区id
     */
    private void loadData(String corpId2, String communityId2) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String sessionId = Constant.getSessionId();
        // Without a session no request is sent, and the loading indicator is closed with a prompt
        // to log in.
        if (StringUtils.isEmpty(sessionId)) {
        	dissLoadingProgress("您还没有登录，请登录后再次操作!");
        }else{
        	 params.addBodyParameter("session_id", sessionId);
             params.addBodyParameter("app_id", Constant.getAppId());
             params.addBodyParameter("corp_id", corpId2);
             params.addBodyParameter("community_id", communityId2);
             params.addBodyParameter("location_count", "" + locationCount);
             // Page size is fixed at 20, matching the step used for locationCount and the under-20
             // test in showPublishData.
             params.addBodyParameter("count", "20");
            
             httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.homeapp.example/api/owner.php?method=get_my_buss&rsa=RSA_KEY_PLACEHOLDER", params,  new RequestCallBack<String>() {
                         @Override
     	                public void onSuccess(ResponseInfo<String> responseInfo) {
     	                    String result = responseInfo.result;
     	                    // A null map from the parser is passed on and handled as an empty
     	                    // result.
     	                    HashMap<String, Object> map = OwnerCircleUtil.getInstance().getPublishList(result);
     	                    showPublishData(map,isRefresh);
     	                }
     	                @Override
     	                public void onFailure(HttpException error,String msg) {
     	                	 if (isRefresh) {
     	                		 mListView.stopRefresh();
     	                	 } else {
     	                		 mListView.stopLoadMore();
     	                		 // Rolls back the offset added in onLoadMore, so the next
     	                		 // load-more asks for the same page again.
     	                		 locationCount-=20;
     	                	 }
     	                	 rightLayout.setVisibility(View.GONE);
     	                	 Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
     	                	 dissLoadingProgress(R.string.out_time_error);
     	                }
     	                
     	        });
        }
    }
    
    /**
     * @category 功能简述:删除选中的发布记录
     * @param sq_id  要删除的记录id，多个用逗号分隔
     */
    private void loadDelData(String sq_id) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
             params.addBodyParameter("session_id", Constant.getSessionId());
             params.addBodyParameter("app_id", Constant.getAppId());
             // sq_id may hold several ids joined by commas, as built by getSelectIds.
             params.addBodyParameter("sq_id", sq_id);
            
             httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.homeapp.example/api/owner.php?method=del_my_buss&rsa=RSA_KEY_PLACEHOLDER", params,  new RequestCallBack<String>() {
                         @Override
     	                public void onSuccess(ResponseInfo<String> responseInfo) {
     	                    String result = responseInfo.result;
     	                    try {
     	                    	Bundle bundle =  OwnerCircleUtil.getInstance().delPublishData(result);
     	                    	if (bundle==null) {
     	                    		dissLoadingProgress();
								}else{
									dissLoadingProgress();
									boolean state = bundle.getBoolean("state");
									if (state) {
										Constant.pubToastTrue("删除成功",PublishRecordActivity.this);
										// After a successful delete the list reloads from offset 0
										// as a refresh, and a new adapter is built from the
										// server's current records.
										showLoadingProgress();
										isRefresh = true;
										locationCount = 0;
										loadData(corpId, communityId);
									}else{
										Constant.pubToast("删除失败",PublishRecordActivity.this);
									}
								}
     	                    } catch (JSONException e) {
     	                        // A malformed reply only closes the loader with a timeout message
     	                        // and leaves the list as it is.
     	                        dissLoadingProgress(R.string.net_connect_outtime);
     	                    }

     	                }
     	                @Override
     	                public void onFailure(HttpException error,String msg) {
     	                	 Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
     	                	 dissLoadingProgress(R.string.out_time_error);
     	                }
     	                
     	        });
    }

    /**
     * @category 功能简述:显示发布列表数据
     * @param map
     * @param isRefresh  true为下拉刷新，false为加载更多
     */
    private void showPublishData(HashMap<String, Object> map,boolean isRefresh) {
    	// An empty map covers both a parse failure and a null result from getPublishList.
    	if (MapUtils.isEmpty(map)) {
    		if (isRefresh) {
    			dissLoadingProgress("暂无数据");
    			mListView.stopRefresh();
    			rightLayout.setVisibility(View.GONE);
    		} else {
    			mListView.stopLoadMore();
    		}
		}else{
			// getPublishList puts state into every map it returns, so this unboxing has a value to
			// read.
			boolean state = (Boolean) map.get("state");
	        if (state) {
	            ArrayList<MyPublishEntity> list = (ArrayList<MyPublishEntity>) map.get("publishList");
	            // Fewer than 20 items means the last page was reached, so load-more is turned off:
	            // 13 items disable it, while exactly 20 keep it on.
	            if (ListUtils.getSize(list)<20) {
	            	 mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
	            if (isRefresh) {
	            	if (ListUtils.isEmpty(list)) {
	            		rightLayout.setVisibility(View.GONE);
	            		dissLoadingProgress("暂无数据");
	            		mListView.stopRefresh();
	            	}else{
	            		rightLayout.setVisibility(View.VISIBLE);
	            		rightTv.setText("编辑");
	            		// A refresh builds a new adapter, which also drops any edit mode or
	            		// selection held by the previous one.
	            		adapter = new PublishRecordAdapter(this, list);
		                mListView.setAdapter(adapter);
		                dissLoadingProgress();
		                mListView.stopRefresh();
	            	}
				} else {
					// Load-more appends only when a first page has already created the adapter.
					if (!ListUtils.isEmpty(list)&&adapter!=null) {
		                adapter.addData(list);
					}
						mListView.stopLoadMore();
				}
			}else{
				 if (isRefresh) {
		            	dissLoadingProgress("暂无数据");
		            	 mListView.stopRefresh();
		            	 rightLayout.setVisibility(View.GONE);
				 } else {
					 mListView.stopLoadMore();
				 }
			}
		}
    }
    
    /**
     * 列表项的点击回调事件
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	 MyPublishEntity entity = (MyPublishEntity) parent.getItemAtPosition(position+1);
             // Opens the detail screen with flag publish and passes the clicked record as the
             // entity extra.
             Intent intent = new Intent(getBaseContext(), OwnerCircleDetailActivity.class);
             intent.putExtra("flag", "publish");
             intent.putExtra("entity", entity);
             startActivity(intent);
        }
    };

    /*
     * @category 功能简述:注册监听
     */
    @Override
    protected void setListener() {
        comebackLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // The activity itself receives the list's refresh and load-more events.
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(listener);
    }

    /*
     * @see view.pulltorefresh.XListView.IXListViewListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Refresh resets the offset to 0 before the request, so the reply replaces the list.
        isRefresh = true;
        locationCount=0;
        loadData(corpId, communityId);
    }

    /*
     * @see view.pulltorefresh.XListView.IXListViewListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
    	// The offset advances before the request, and onFailure undoes the step.
    	isRefresh = false;
    	locationCount+=20;
        loadData(corpId, communityId);
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pub_grey_head_left_layout) {
            finish();
        } else if (id == R.id.pub_grey_head_right_layout) {
            String rightStr = rightTv.getText().toString().trim();
            // The button's current text is the only record of which mode the screen is in, so the
            // text shown must be exactly 编辑 or 删除 for these branches to match.
            if (rightStr.equals("编辑")) {
            	if (adapter!=null) {
            		adapter.setEdit(true);
            		adapter.notifyDataSetChanged();
            		rightTv.setText(R.string.publish_del_text);
				}
			}else if (rightStr.equals("删除")) {
				if (adapter!=null) {
					final ArrayList<MyPublishEntity> selectList = adapter.getSelectList();
					int size = ListUtils.getSize(selectList);
					// With nothing selected, the dialog's handler dismisses it and leaves edit
					// mode, returning the button to its edit label.
					if (size==0) {
						  dialog = Constant.showExitAlert(this, "提示", 
								"您还未选择要删除的记录，是否继续选择记录？", "取消", "继续", new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                        	if (dialog!=null) {
	                        		dialog.dismiss();
								}
	                        	rightTv.setText(R.string.publish_edit_text);
	                        	adapter.setEdit(false);
	                            adapter.notifyDataSetChanged();
	                        }
	                    });
					}else{
						  dialog = Constant.showExitAlert(this, "提示", 
									"确定删除选中记录？", "确定", "取消", new View.OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                        	if (dialog!=null) {
		                        		dialog.dismiss();
									}
		                        	// The selected ids are sent, then the adapter drops the
		                        	// selection and the button returns to its edit label; a
		                        	// successful delete later rebuilds the list from the server.
		                        	showLoadingProgress();
		                        	if (adapter!=null) {
		                        		loadDelData(getSelectIds(selectList));
									}
		                        	rightTv.setText(R.string.publish_edit_text);
		                            adapter.deleteSelect();
		                        }
		                    });
					}
				}
			}
        }
    }
    
    /**
     * @category 功能简述:获取删除的id
     * @param list
     * @return 返回 id1,id2,id3
     */
    private String getSelectIds(ArrayList<MyPublishEntity> list) {
    	// Joins ids by prefixing each one with a comma and then dropping the first character, so
    	// ids 7 and 9 give ",7,9" and then "7,9".
    	int size = ListUtils.getSize(list);
    	String result = "";
    	for (int i = 0; i < size; i++) {
    		result = result + "," + list.get(i).getSq_id();
		}
    	return result.substring(1);
	}
}
