/*
 * Lists receiver addresses with one radio button per row and lets the user pick the default
 * address. getView derives each row's checked state from the entity's default_addr flag and stores
 * it in isCheckList. Clicking an unchecked row marks that entity "1" and every other entity "0" in
 * memory, redraws the list, and runs GetDefaultAddrData on Constant's thread pool. That task calls
 * PropertyMainUtil.setDefaultAddress with the ids read in the constructor and posts the outcome
 * through handler, which shows a toast.
 */
package com.syneVel.property.main;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.data.AppShare;
import com.entity.ReceiverEntity;
import com.lc.R;
import com.landerex.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.MapUtils;
import utils.StringUtils;

/**
 * 选择地址
 *
 */
public class SelectAddressAdapter extends BaseAdapter{
	
	private ArrayList<ReceiverEntity> list;
	private SelectAddressActivity activity;
	/**
	 * Holds one flag per list element, sized when the adapter is built; getView and the click
	 * listener index it by row position, so positions must stay below that size.
	 */
	private ArrayList<Boolean> isCheckList;
	/**
	 * Read once from the userInfo and corpInfo shared preferences, defaulting to empty strings,
	 * and sent with every default-address request.
	 */
	private String sessionId,communityId,corpId;
	
	/**
	 * 构造函数
	 * @param activity 上下文对象
	 * @param list 集合
	 */
	public SelectAddressAdapter(SelectAddressActivity activity,
			ArrayList<ReceiverEntity> list) {
		this.activity=activity;
		this.list=list;
		this.sessionId= AppShare.getSp("userInfo").getString("sessionId","");
		this.communityId= AppShare.getSp("corpInfo").getString("communityId","");
		this.corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		initCheckState();
	}
	
	
	/**
	 * Fills isCheckList with false for each element; getView later overwrites each entry from the
	 * entity's flag.
	 */
	private void initCheckState() {
		int size=ListUtils.getSize(list);
		isCheckList = new ArrayList<Boolean>();
		for(int i=0;i<size;i++){
			isCheckList.add(false);
		}
	}


	@Override
	public int getCount() {
		return ListUtils.getSize(list);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		if(null==convertView){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(activity).inflate(R.layout.property_receiver_addresses, null);
			holder.addressText=(TextView)convertView.findViewById(R.id.property_receiver_address_item_text);
			holder.nameText=(TextView)convertView.findViewById(R.id.property_receiver_address_item_name);
			holder.defaultImage =(ImageView) convertView.findViewById(R.id.property_receiver_default_address_image);
			holder.defaultCk=(RadioButton)convertView.findViewById(R.id.ecom_collection_item_check);
			holder.deleteButton=(ImageView)convertView.findViewById(R.id.property_receiver_address_delete_button);
			holder.modifyButton=(ImageView)convertView.findViewById(R.id.property_receiver_address_modify_button);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final ReceiverEntity entity=(ReceiverEntity)getItem(position);
		String name=entity.getOwner_name();
		String address=entity.getAddress();
		String defaultAdd=entity.getDefault_addr(); //默认地址，1:是，0：否
		holder.addressText.setText(StringUtils.getNoEmpty(address));
		holder.nameText.setText(StringUtils.getNoEmpty(name));
		// This screen only selects an address, so the edit controls and the default badge are
		// hidden and the radio button is the only control shown.
		holder.deleteButton.setVisibility(View.GONE);
		holder.modifyButton.setVisibility(View.GONE);
		holder.defaultImage.setVisibility(View.GONE);
		holder.defaultCk.setVisibility(View.VISIBLE);
		// The check state is recomputed from default_addr on every bind: an entity holding "1"
		// shows as checked, and any other value, including "0", shows as unchecked.
		if(defaultAdd.equals("1")){
			isCheckList.set(position, true);
		}else{
			isCheckList.set(position, false);
		}
		
		/**********设置默认地址**********/
		View.OnClickListener checkText=new CheckOnClickListener(position,entity);
		// A fresh listener is made on each bind so it captures this row's position and entity, not
		// those of the row the recycled view first showed.
		holder.defaultCk.setOnClickListener(checkText);
		holder.defaultCk.setChecked(isCheckList.get(position));
		return convertView;
	}
	
	private class ViewHolder{
		TextView addressText,nameText;
		ImageView deleteButton,modifyButton,defaultImage;
		RadioButton defaultCk;
	}
	
	
	/**********设置默认地址**********/
	@SuppressWarnings("deprecation")
	class CheckOnClickListener implements View.OnClickListener{
		private int position;
		private ReceiverEntity entity;
		public CheckOnClickListener(int position,ReceiverEntity entity) {
			this.position=position;
			this.entity=entity;
		}
		public void onClick(View v) {
			boolean isChecked = isCheckList.get(position);
			// Clicking the row that is already the default only redraws. Otherwise the local flags
			// are switched first, so the list shows the new default before the server answers.
			if(!isChecked){
				for (int i = 0,len=list.size(); i < len; i++) {
					if(i!=position)list.get(i).setDefault_addr("0");
					else list.get(i).setDefault_addr("1");
				}
				// The request runs off the UI thread; only a toast reports its result.
				Constant.THREAD_POOL_EXECUTOR.execute(new GetDefaultAddrData(entity, position));
			}
			notifyDataSetChanged();
		}
	}
	
	
	@SuppressWarnings("deprecation")
	class GetDefaultAddrData implements Runnable{

		private Message msg;
		private ReceiverEntity entity;
		private int position;
		
		public GetDefaultAddrData(ReceiverEntity entity,int position){
			this.entity=entity;
			this.position=position;
			// The message is taken from the adapter's handler here, on the clicking thread, and is
			// sent once at the end of run.
			msg=handler.obtainMessage();
		}
		@Override
		public void run() {
			try {
				// arg1 encodes the outcome: 0 means success with the response map in obj; 1, 2 and
				// 3 mean a protocol, I/O or JSON failure.
				msg.obj=PropertyMainUtil.getInstance().setDefaultAddress(corpId, sessionId,communityId,entity.getRow_id());
				msg.arg1=0;
			} catch (ClientProtocolException e) {
				msg.arg1=1;
			} catch (IOException e) {
				msg.arg1=2;
			} catch (JSONException e) {
				msg.arg1=3;
			}finally{
				handler.sendMessage(msg);
				msg=null;
			}
		}
	}
	
	/**
	 * Created together with the adapter, so handleMessage runs on that thread's looper and may
	 * touch the activity.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every non-zero code shows the same timeout text, whatever kind of failure occurred.
			if(msg.arg1==0){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map =  (HashMap<String, Object>) msg.obj;
				if(!MapUtils.isEmpty(map)){
					// The response map is read for a Boolean state and a String msg; the msg text
					// is what the user sees.
					boolean state=(Boolean) map.get("state");
					String message=(String) map.get("msg");
					if(state){
						Constant.pubToastTrue(message, activity);
					}else{
						Constant.pubToastTrue(message, activity);
					}
				}
			}else{
				Constant.showToast(R.string.out_time_error, activity);
			}
		}
	};

	
	
}
