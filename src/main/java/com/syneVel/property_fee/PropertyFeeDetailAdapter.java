/*
 * Turns a list of CostEntity into fee-detail rows, reusing views through a ViewHolder kept in each
 * row's tag. For each row, getView reads the entity's text fields and formats the receivable and
 * received amounts to two decimals. It then turns the type number into an int to decide whether
 * the previous-reading, current-reading and usage sections appear. Row count comes from
 * ListUtils.getSize, while getItem indexes the list directly.
 */
package com.syneVel.property_fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.CostEntity;
import com.lc.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

//物业费账目--适配器
public class PropertyFeeDetailAdapter extends BaseAdapter{

	/**
	 * Stored by reference in the constructor, so later changes to the caller's list show up after
	 * the list view refreshes.
	 */
	ArrayList<CostEntity> list;
	private Context context;
    
    public PropertyFeeDetailAdapter(ArrayList<CostEntity> list,Context context){
    	this.list = list;
    	this.context = context;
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
		// The position is used as the id, so ids follow the row order rather than the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated and its children looked up only when there is no recycled row; a
		// recycled row gets its cached holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fookiiapp_propertycost_detail_list_item, null);
			
			holder.houseNameTxt = (TextView) convertView.findViewById(R.id.pu_cost_query_detail_name);
			holder.feeNameTxt = (TextView) convertView.findViewById(R.id.pu_cost_query_detail_fee_name);
			holder.feeTypeTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_type);
			holder.feeDateTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_month);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_price);
			holder.amountTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_this);
			holder.lateFeeMoneyTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_paid);
			holder.practicalTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_get);
			holder.schdTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_prev);
			holder.bchdTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_now);
			holder.paidConditionTxt = (TextView) convertView.findViewById(R.id.pu_cost_detail_fee_status);
			
			holder.schdLayout = (RelativeLayout) convertView.findViewById(R.id.pu_cost_detail_fee_prev_layout);
			holder.bchdLayout = (RelativeLayout) convertView.findViewById(R.id.pu_cost_detail_fee_now_layout);
			holder.amountLayout = (RelativeLayout) convertView.findViewById(R.id.pu_cost_detail_fee_this_layout);
			// Hidden when first built; the switch below sets visibility again on every bind, so
			// reused rows never keep another row's state.
			holder.amountLayout.setVisibility(View.GONE);
			holder.schdLayout.setVisibility(View.GONE);
			holder.bchdLayout.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CostEntity entity = (CostEntity) getItem(position);
		// 设置
		String houseName = entity.getAddress();//地址 名称
		String feeName = entity.getFee_name();//收费项
		String feeType = entity.getType();// 收费类型
		String monthly = entity.getMonthly();//账期
		String typeNum = entity.getType_num();//1的时候收费项  其他的时候详情
		String price = entity.getPrice();//单价
		
		String factcharge = entity.getFactcharge();//应收
		String realcharge = entity.getRealcharge();//实收
		// Non-empty amounts go through format, which throws on text that is not a number; empty or
		// missing amounts become "".
		if (!StringUtils.isEmpty(factcharge)) {
			factcharge = format(factcharge);
		} else {
			factcharge = "";
		}
		if (!StringUtils.isEmpty(realcharge)) {
			realcharge = format(realcharge);
		} else {
			realcharge = "";
		}
		String status = entity.getState();//状态
		String schd = entity.getSchd();
		String bchd = entity.getBchd();
		String yongliang = entity.getYongliang();//用量
		
		// Missing or empty type text gives 0, which takes the default branch and hides the three
		// sections.
		int type = format2Int(typeNum);
		
		holder.houseNameTxt.setText(StringUtils.getNoEmpty(houseName)); //地址  名称
		holder.feeNameTxt.setText(StringUtils.getNoEmpty(feeName));	//收费项
		holder.feeTypeTxt.setText(StringUtils.getNoEmpty(feeType));	//收费类型
		holder.feeDateTxt.setText(StringUtils.getNoEmpty(monthly)); //账期
		holder.priceTxt.setText(StringUtils.getNoEmpty(price));//单价
		holder.practicalTxt.setText("￥" + StringUtils.getNoEmpty(factcharge));//应收
		holder.lateFeeMoneyTxt.setText("￥" + StringUtils.getNoEmpty(realcharge));//实收
		holder.paidConditionTxt.setText(StringUtils.getNoEmpty(status));//状态
		// Rows are reused, so each type must set visibility itself. Types other than 2 to 4 hide
		// the reading and usage sections.
		switch (type) {
		default:
		case 1:
			holder.amountLayout.setVisibility(View.GONE);//用量
			holder.schdLayout.setVisibility(View.GONE);//上期
			holder.bchdLayout.setVisibility(View.GONE);//本期
			break;
		case 2://按数
		case 3://比例
		case 4://周期
			holder.schdTxt.setText(StringUtils.getNoEmpty(schd));
			holder.bchdTxt.setText(StringUtils.getNoEmpty(bchd));
			holder.amountTxt.setText(StringUtils.getNoEmpty(yongliang));
			
			holder.amountLayout.setVisibility(View.VISIBLE);
			holder.schdLayout.setVisibility(View.VISIBLE);
			holder.bchdLayout.setVisibility(View.VISIBLE);
			
			break;
		}
		
		// Set on every bind, so the receivable text is always light red, whether or not the row
		// was reused.
		holder.practicalTxt.setTextColor(context.getResources().getColor(R.color.light_red));
		
		return convertView;
	}
	
	/**
	 * 格式小数点后面两位
	 */
	private String format(String num) {
		// For example, "12.5" becomes "12.50" and "3" becomes "3.00". The pattern uses the default
		// locale's symbols, so the decimal separator follows the device settings.
		double data = Double.parseDouble(num);
		NumberFormat mFormat = new DecimalFormat("0.00");
		return mFormat.format(data);
	}
	
	private int format2Int(String typeNum) {
		int type;
		if(StringUtils.isEmpty(typeNum)) {
			type = 0;
		}else {
			// Parsed as a double and truncated, so "2.0" gives 2 and "3.7" gives 3; text that is
			// not a number throws NumberFormatException.
			type = Double.valueOf(typeNum).intValue();
		}
		return type;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter; its fields are filled once per
	 * inflated row and reused on every later bind.
	 */
	private static class ViewHolder {
		private TextView houseNameTxt;//地址、名称（在已选房户名称那显示）
		private TextView feeNameTxt;//收费项
		private TextView feeTypeTxt;//收费类型
		private TextView feeDateTxt;//账期
		private TextView priceTxt;//单价
		private TextView amountTxt;//用量
		
		private TextView lateFeeMoneyTxt;//实收
		private TextView practicalTxt;//应收
		private TextView schdTxt;//表底-上期抄表数
		private TextView bchdTxt;//表止-本期抄表数
		private TextView paidConditionTxt;//交费状态
		
		private RelativeLayout schdLayout;
		private RelativeLayout bchdLayout;
		private RelativeLayout amountLayout;
		
	}

}
