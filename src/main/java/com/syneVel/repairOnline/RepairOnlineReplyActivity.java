/*
 * Shows one complaint or repair record with its reply thread, and lets the user post a new reply.
 * initData reads rowId, corpId, isAnonymous and op from the launching Intent, then getReplyDetail
 * fetches the record. RepairOnlineUtil parses the response, the original post becomes a list
 * header and the replies go into a RepairOnlineReplyAdapter. The send button validates the text
 * and calls replyMessage, which posts to a URL built from the stored company base url plus a path
 * chosen by op. On success it appends a locally built ReplyEntity to the adapter instead of
 * reloading the list, so both requests depend on the fields set in initData.
 */
package com.syneVel.repairOnline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.AttachEntity;
import com.entity.ReplyEntity;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;
import com.lc.R;
import com.landerex.Constant;
import com.view.InitGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import utils.ListUtils;
import utils.StringUtils;
import utils.TimeUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/**
 * 投诉报修 _回复详情
 */
public class RepairOnlineReplyActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private RelativeLayout comebackLayout;		/**返回*/
	private TextView titleText;					/**标题*/
	private EditText replyEdit;					/**编辑框*/
	private Button replyButton;					/**回复*/
	private XListView listView;					/**内容列表*/
	
	/**
	 * Stays null until getReplyDetail succeeds; replyMessage checks it before appending a reply.
	 */
	private RepairOnlineReplyAdapter adapter;	/**适配器*/
	
	private String corpId="";		/**企业*/
	private String rowId="";		/**投诉报修Id*/
	/**
	 * initData overwrites this with the Intent value. In replyMessage, "1" sends "opinion" to the
	 * request_reply path and "2" sends "content" to the save_comment path; any other value adds no
	 * text parameter and posts to the base url alone.
	 */
	private String op="2";				/**操作类型:1或2*/
	/**
	 * Only the exact string "1" marks the reply as anonymous in replyMessage.
	 */
	private String isAnonymous="0";	/**是否是匿名报修：0:否；1：是*/
	
	/**
	 * Created in replyMessage's onStart and dismissed in both of its callbacks; it is separate
	 * from the loading progress that getReplyDetail uses.
	 */
	private ProgressDialog dialog;	/**等待框*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_repair_reply_detail_list);
	}
	
	@Override
	protected void findView() {
		// initData writes to titleText and listView, so these lookups must already have run when
		// it is called.
		comebackLayout=(RelativeLayout) findViewById(R.id.pub_common_titlebar_left);	
		titleText=(TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		replyEdit=(EditText) findViewById(R.id.online_repair_reply_detail_edit);
		replyButton=(Button) findViewById(R.id.online_repair_reply_detail_send_button);
		listView=(XListView) findViewById(R.id.online_repair_reply_detail_listview);
	}

	@Override
	protected void initData() {
		titleText.setText("回复");
		Intent intent=getIntent();
		// getStringExtra replaces each field default, so an extra missing from the Intent leaves
		// that field null rather than at its initial value.
		rowId=intent.getStringExtra("rowId");
		corpId=intent.getStringExtra("corpId");
		isAnonymous=intent.getStringExtra("isAnonymous");
		op=intent.getStringExtra("op");
		// The list is filled once by getReplyDetail; both pull gestures are turned off, which
		// matches the empty onRefresh and onLoadMore bodies.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		getReplyDetail(rowId, corpId);
	}
	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		listView.setXListViewListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is used in onPause so the analytics start and end events pair up.
		StatService.onPageStart(this, "投诉报修回复页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "投诉报修回复页");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		case R.id.online_repair_reply_detail_send_button:
			// Skips the send when Constant reports a fast double click, so quick repeated taps do
			// not post the same reply twice.
			if(!Constant.isFastDoubleClick()){
				//防止重复点击
				String replyStr=replyEdit.getText().toString().trim();
				// The text is trimmed first, so input made only of whitespace counts as empty.
				if(StringUtils.isEmpty(replyStr)){
					//1.验证是否为空
					Constant.showToast(getApplicationContext(), "回复内容不能为空!",1000);
				}else{
					//2.回复消息
					Constant.hintSoftKeyboard(this, replyEdit);
					replyMessage(op, replyStr);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * @param _id 投诉id
	 * @param corp_id 公司id
	 * 接口：报修回复页
	 */
	private void getReplyDetail(String _id,String corp_id) { 
		HttpUtils httpUtils=new HttpUtils();
		String session_id=Constant.getSessionId();
		String appId=Constant.getAppId();
		RequestParams params=new RequestParams();
		params.addBodyParameter("session_id", session_id);
		params.addBodyParameter("row_id", _id);
		params.addBodyParameter("corp_id", corp_id);
		params.addBodyParameter("app_id", appId);
		// Posts the session, row, corp and app ids; the callback below shows the loading progress
		// in onStart and clears it in every path that reaches dissLoadingProgress.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=corp_feedback_detail&rsa=YOUR_RSA_KEY", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingProgress();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr=responseInfo.result;
				// The parser returns null for an empty or malformed body; a bundle without a
				// "state" key reads as false here and takes the failure branch.
				Bundle bundle=RepairOnlineUtil.getJsonForRepairReplyDetail(jsonStr);
				if(bundle!=null){
					boolean state=bundle.getBoolean("state");
					String message=bundle.getString("message");
					if(state){
						//1.处理头部
						View headView=InitListViewHeadView(bundle);
						// The header is added before setAdapter, which older ListView versions
						// require for header views to appear.
						listView.addHeaderView(headView);
						//2.处理回复
						@SuppressWarnings("unchecked")
						ArrayList<ReplyEntity> replyList=(ArrayList<ReplyEntity>
						) bundle.getSerializable("replyList");
						// replyList is null when the response had no detail object;
						// addCurrentReply later creates a list when it finds none.
						adapter=new RepairOnlineReplyAdapter(RepairOnlineReplyActivity.this, replyList);
						listView.setAdapter(adapter);
						//3.更新通知信息
						IntefaceNoticeReceiver receiver=IntefaceNoticeReceiver.getInstance();
						// Tells the notice receiver singleton to run its notice method only after
						// the detail was loaded successfully.
						receiver.doNoticeMethod();
						dissLoadingProgress();
					}else{
						dissLoadingProgress(message);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}
	
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
	}

	/**
	 * @param bundle
	 * @return listView的头部(用户信息)
	 */
	private View InitListViewHeadView(Bundle bundle) {
		// The header reuses the reply row layout, so the original post looks like the first entry
		// of the thread.
		View headView=getLayoutInflater().inflate(R.layout.online_repair_reply_detail_list_item,null);
		TextView titleText = (TextView) headView.findViewById(R.id.online_repair_reply_detail_item_content);
		TextView timeText=(TextView) headView.findViewById(R.id.online_repair_reply_detail_item_time);
		ImageView personImage=(ImageView) headView.findViewById(R.id.online_repair_reply_detail_item_image);
		InitGridView gridView=(InitGridView) headView.findViewById(R.id.online_repair_reply_detail_item_grid);
		String content=bundle.getString("content");
		String postTime=bundle.getString("postTime");
		String picAttach=bundle.getString("picAttach");
		String audioAttach=bundle.getString("audioAttach");
		ArrayList<AttachEntity> attachList=new ArrayList<AttachEntity>();
		// Images are tagged type 1 and audio type 2, and images are added first. For example, two
		// pictures and one recording give a three-item grid with the pictures leading.
		ArrayList<AttachEntity> imgAttachList=RepairOnlineUtil.getJsonForAttach(picAttach, 1);
		ArrayList<AttachEntity> audioAttachList=RepairOnlineUtil.getJsonForAttach(audioAttach, 2);
		if(!ListUtils.isEmpty(imgAttachList)){attachList.addAll(imgAttachList);}
		if(!ListUtils.isEmpty(audioAttachList)){attachList.addAll(audioAttachList);}
		// getJsonForAttach returns null for empty, "{}" or unparsable text; ListUtils.isEmpty
		// covers that null as well as an empty list.
		if(ListUtils.isEmpty(attachList)){
			gridView.setVisibility(View.GONE);
		}else{
			RepairOnlineAttachAdapter adapter=new RepairOnlineAttachAdapter(this, attachList);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
		}
		// Content is rendered as HTML; getNoEmpty guards against a null content value.
		titleText.setText(Html.fromHtml(StringUtils.getNoEmpty(content)));
		timeText.setText(postTime);
		// The header always uses the person avatar, the same image the adapter shows for
		// commentator "2".
		personImage.setImageResource(R.drawable.repair_person_photo_bg);
		return headView;	
	}
	/**
	 * 回复消息
	 */
	private void replyMessage(String op,final String msg) {
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		String session_id=Constant.getSessionId();
		params.addBodyParameter("session_id", session_id);
		params.addBodyParameter("request_id", rowId);
		params.addBodyParameter("corp_id", corpId);
		// The anonymous flag only changes comment_type; every other value sends an empty string.
		if(isAnonymous.equals("1")){
			params.addBodyParameter("comment_type", "Anonymity");
		}else{
			params.addBodyParameter("comment_type", "");
		}
		// The base comes from the "corpInfo" preferences under "url", defaulting to "". For
		// example, op "1" produces base + "/rest_request/request_reply".
		String replyString=AppShare.getSp("corpInfo").getString("url", "");
		if(op.equals("1")){
			params.addBodyParameter("opinion", msg+"");
			replyString+="/rest_request/request_reply";
		}else if(op.equals("2")){
			params.addBodyParameter("content", msg+"");
			replyString+="/rest_property/save_comment";
		}
		
		utils.send(HttpRequest.HttpMethod.POST, replyString, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog=Constant.showDialog(RepairOnlineReplyActivity.this, "", "正在提交数据...");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed first in both callbacks so it never outlives the request.
				if(dialog!=null){dialog.dismiss();}
				String jsonStr=responseInfo.result;
				// A null bundle (empty or non-JSON body) gives a generic failure toast instead of
				// a server message.
				Bundle bundle=RepairOnlineUtil.getJsonForReplyMessage(jsonStr);
				if(bundle==null){
					Constant.showToast(getApplicationContext(), "回复失败,请重新尝试!",1000);
				}else{
					boolean state=bundle.getBoolean("state");
					String message=bundle.getString("message");
					if(state){
						//提示信息
						Constant.pubToastTrue(message,RepairOnlineReplyActivity.this);
						//1.拼接当前的回复消息
						ReplyEntity replyEntity=new ReplyEntity();
						replyEntity.setAttach_list("");
						replyEntity.setApply_name("");
						// Commentator "2" makes the adapter show the person avatar, and the empty
						// attach list makes it hide the grid.
						replyEntity.setCommentator("2");
						replyEntity.setOpinion(msg);
						replyEntity.setRow_id(rowId);
						// The local time stands in for a server timestamp, formatted like the
						// server's post times, to minutes.
						SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
						String postTime=TimeUtils.getTime(System.currentTimeMillis(), df);
						replyEntity.setPost_time(postTime);
						//2.追加当前的回复消息
						if(adapter!=null){
							adapter.addCurrentReply(replyEntity);
							// Invalidating the data set makes the list rebuild its rows so the
							// appended reply appears.
							adapter.notifyDataSetInvalidated();
							listView.setSelection(adapter.getCount()-1);
						}
						//3.清空输入框的信息
						replyEdit.setText("");
					}else{
						Constant.showToast(getApplicationContext(), message,1000);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(dialog!=null){dialog.dismiss();}
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}
}
