/*
 * Shows the attribute and quantity picker for one product and turns the choice into either an
 * immediate order or a merged shopping-cart entry. The product arrives as a SearchEntity extra,
 * and initView builds one row of radio buttons per attribute, defaulting each to its first value.
 * Every selection or quantity change calls setPriceText, which writes the chosen spec id, price
 * and stock back into the shared entity. On commit, the entity is wrapped in a SellerInfo and is
 * either passed to PaymentDetailActivity or merged into the cart list that ScartUtil stores.
 */
package com.syneVel.ecom.goodsInfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.ecom.entity.GoodsAttrEntity;
import com.syneVel.ecom.entity.SpecPriceEntity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.scart.CarriageFeeUtil;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.scart.SellerInfo;
import com.syneVel.ecom.search.SearchEntity;
import com.lc.R;
import com.landerex.Constant;
import com.landerex.MyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.BitmapUtils;

/**
 * 商品属性选择界面
 *
 */
public class GoodsBuyActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout comebackLayout;
	private TextView titleText;

	private ImageView goodImage;
	private TextView goodNameText;
	private TextView goodPriceText;
	private TextView goodStoreText;
	private LinearLayout prodAttrLayout;

	private Button numReduceButton;
	private EditText goodNumEdit;
	private Button numIncreaseBtn;
	private LinearLayout totalPriceLayout;
	private TextView totalPriceText;
	private Button commitButton;

	/**
	 * Current purchase quantity, kept between 1 and 999 by the buttons; the text watcher and both
	 * buttons re-read it from the edit box before using it.
	 */
	private int count = 1;
	private BitmapUtils fb;
	private SearchEntity entity;

	private String titleName;
	/**
	 * Stock of the current selection, set by setPriceText; the commit check compares the requested
	 * quantity against it.
	 */
	private String storage;

	// 存放各商品属性的选择 selectId 为选定的属性值ID selectAttrName为选定属性值对应属性名称
	ArrayList<Bundle> selectList = new ArrayList<Bundle>();
	public SharedPreferences goodConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_goods_attr_layout);
	}

	@Override
	protected void findView() {

		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		goodImage = (ImageView) findViewById(R.id.goods_attr_image);
		goodNameText = (TextView) findViewById(R.id.goods_attr_name_text);
		goodPriceText = (TextView) findViewById(R.id.goods_attr_price_text);
		goodStoreText = (TextView) findViewById(R.id.goods_attr_stock_num_text);
		prodAttrLayout = (LinearLayout) findViewById(R.id.goods_attr_layout);
		numReduceButton = (Button) findViewById(R.id.goods_attr_num_reduce_button);
		goodNumEdit = (EditText) findViewById(R.id.goods_attr_num_edit);
		numIncreaseBtn = (Button) findViewById(R.id.goods_attr_num_increase_button);
		totalPriceLayout = (LinearLayout) findViewById(R.id.goods_attr_total_price_layout);
		totalPriceText = (TextView) findViewById(R.id.goods_attr_total_price);
		commitButton = (Button) findViewById(R.id.goods_attr_commit_button);

	}

	@Override
	protected void initData() {

		// 使用三方的图像加载
		fb = new BitmapUtils(getApplicationContext());
		fb.configDefaultLoadFailedImage(R.drawable.property_logo);
		fb.configDefaultLoadingImage(R.drawable.property_logo);

		// This reads titleText and commitButton, so findView must already have bound them; the
		// title extra is shown both as the page title and as the commit button text, and the
		// commit branch later compares it to decide between buying and adding to the cart.
		Intent intent = getIntent();
		titleName = intent.getStringExtra("title");
		entity = (SearchEntity) intent.getSerializableExtra("goodsInfo");
		titleText.setText(titleName);
		commitButton.setText(titleName);

		initView(entity);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		numReduceButton.setOnClickListener(this);
		numIncreaseBtn.setOnClickListener(this);
		goodNumEdit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供商品购买页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供商品购买页");
	}

	// 监听输入框中的变化
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text leaves count and the price display unchanged, so clearing the box shows
			// the last valid total until a digit is typed.
			if (!s.toString().equals("")) {
				GoodsBuyActivity.this.count = Integer.valueOf(s.toString());
				// The minus button is disabled at exactly 1 so the quantity cannot go lower from
				// the button.
				if (GoodsBuyActivity.this.count == 1) {
					numReduceButton.setEnabled(false);
				} else {
					numReduceButton.setEnabled(true);
				}
				setPriceText();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 获取数据设置到相应控件
	private void initView(SearchEntity entity) {

		String goodsName = entity.getPname();
		goodNameText.setText(StringUtils.getNoEmpty(goodsName));

		// The product must have at least one image, because index 0 is read without a size check.
		String goodsImageUrl = entity.getImgs().get(0);
		fb.display(goodImage, goodsImageUrl);

		ArrayList<GoodsAttrEntity> attrList = entity.getgAttrList();
		int attrSize = ListUtils.getSize(attrList);
		for (int i = 0; i < attrSize; i++) {
			GoodsAttrEntity attrEntity = attrList.get(i);
			String attrName = attrEntity.getName();
			View view = LayoutInflater.from(this).inflate(R.layout.goods_shape_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.goods_shape_name_text);
			Bundle bundle = new Bundle();
			bundle.putString("attrName", attrName);
			// Each attribute starts with its first value selected, matching the radio button
			// checked by default in setLayoutView; every attribute therefore needs at least one
			// value.
			bundle.putString("selectId", attrEntity.getValue().get(0).getId());
			bundle.putString("selectAttrName", attrEntity.getValue().get(0).getName());
			selectList.add(bundle);
			textView.setText(attrName);
			MyLayout layout = (MyLayout) view.findViewById(R.id.goods_shape_linearLayout);
			// 调用方法为Button赋值
			setLayoutView(layout, attrEntity);
			prodAttrLayout.addView(view);
		}

		setPriceText();
	}

	// 给布局中的每一个属性的layout具体的值
	private void setLayoutView(MyLayout layout, GoodsAttrEntity attrEntity) {
		// Adds one radio button per value of the attribute into the row's layout, with the first
		// one checked.
		ArrayList<GoodsAttrEntity> attrValueList = attrEntity.getValue();
		int size = ListUtils.getSize(attrValueList);
		ArrayList<RadioButton> buttonList = new ArrayList<RadioButton>();
		for (int i = 0; i < size; i++) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.goods_shape_grid_item, null);
			RadioButton button = (RadioButton) convertView.findViewById(R.id.goods_shape_grid_item_text);
			button.setText(attrValueList.get(i).getName());
			if (i == 0) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
			// The tag holds the value's index, which the click listener uses to pick both the
			// button and the matching attribute value.
			button.setTag(i);
			buttonList.add(button);
			// Every listener of this attribute shares the same buttonList instance, and by the
			// time a click happens it holds all buttons of the row.
			button.setOnClickListener(new RadioButtonClickListener(buttonList, attrEntity));
			layout.addView(convertView);
		}
	}

	/**
	 * Makes one attribute's buttons behave as a single-choice group: it records the clicked value
	 * in selectList and unchecks the row's other buttons.
	 */
	private class RadioButtonClickListener implements View.OnClickListener {

		ArrayList<RadioButton> buttonList;
		GoodsAttrEntity attrEntity;

		public RadioButtonClickListener(ArrayList<RadioButton> buttonList, GoodsAttrEntity attrEntity) {
			this.buttonList = buttonList;
			this.attrEntity = attrEntity;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			RadioButton button = buttonList.get(position);
			int size = ListUtils.getSize(buttonList);
			// The bundle is matched by attribute name, so two attributes with the same name would
			// both take the clicked value.
			if (button.isChecked()) {
				String name = attrEntity.getName();
				// {属性名：选中的值ID，属性名：选中的值ID，属性名：选中的值ID，属性名：选中的值ID}
				for (Bundle bundle : selectList) {
					if (name.equals(bundle.getString("attrName"))) {
						bundle.putString("selectId", attrEntity.getValue().get(position).getId());
						bundle.putString("selectAttrName", attrEntity.getValue().get(position).getName());
					}
				}
				// The buttons sit in separately inflated views, so exclusivity within the row is
				// enforced here by hand.
				for (int i = 0; i < size; i++) {
					if (i != position) {
						buttonList.get(i).setChecked(false);
					} else {
						buttonList.get(i).setChecked(true);
					}
				}
			}
			// The price is recalculated even if the clicked button ended up unchecked.
			setPriceText();
		}
	}

	// 设置价格 库存以及属性文本显示
	private void setPriceText() {
		// Builds the selection key and its label from selectList, resolves the matching spec, then
		// chooses price and stock and updates the price, stock and total texts.
		String attrId = "";
		String price = "";
		String attrName = "";

		// {属性名：选中的值ID，属性名：选中的值ID，属性名：选中的值ID，属性名：选中的值ID}
		if (!ListUtils.isEmpty(selectList)) {
			// 获取属性ID
			for (Bundle bundle : selectList) {
				// For selectIds "3" and "7" this produces "-3-7", and dropping the first character
				// below gives "3-7", the form used as a key in the spec map.
				attrId += "-" + bundle.getString("selectId");
				// With hypothetical values the label reads like "Color:Red  Size:L  ", with two
				// spaces after each pair.
				attrName += bundle.getString("attrName") + ":" + bundle.getString("selectAttrName") + "  ";
			}
			attrId = attrId.substring(1);
		} else {
			attrId = "";
		}

		entity.setSelectAttrId(attrId);
		entity.setSelectAttr(attrName);

		SpecPriceEntity specPriceEntity = null;
		if (!ListUtils.isEmpty(selectList)) {
			// The spec id is only overwritten when a spec matches the combined key; otherwise the
			// entity keeps its previous spec id.
			specPriceEntity = getAttrEntity(attrId);
			if (specPriceEntity != null) {
				entity.setSpec_id(specPriceEntity.getSpec_id());
			}
			entity.setSpec_price(price);
		}

		// A promoted product takes its price and stock from the entity itself, even when
		// attributes are selected.
		if (entity.getIs_promote().equals("1")) {
			long currentTime = System.currentTimeMillis() / 1000;
			String promote_start_date = entity.getPromote_start_date();
			String promote_end_date = entity.getPromote_end_date();
			// The promotion bounds are parsed as epoch seconds and compared inclusively with the
			// current time, also in seconds; outside that window the regular price applies.
			if (currentTime >= Long.parseLong(promote_start_date) && currentTime <= Long.parseLong(promote_end_date)) {
				price = entity.getPromote_price();
			} else {
				price = entity.getPrice();
			}
			storage = entity.getStorage();
			if (StringUtils.isEmpty(storage) || storage.equals("0")) {
				goodStoreText.setText("(库存不足)");
			} else {
				goodStoreText.setText("(库存" + storage + "件)");
			}
		} else if (!ListUtils.isEmpty(selectList)) {
			// Without a matching spec, price stays "" and storage keeps its previous value, so the
			// price shows as just the currency sign.
			if (specPriceEntity != null) {
				price = specPriceEntity.getPrice();
				storage = specPriceEntity.getStorage();
				if (StringUtils.isEmpty(storage) || storage.equals("0")) {
					goodStoreText.setText("(库存不足)");
				} else {
					goodStoreText.setText("(库存" + storage + "件)");
				}
			}
		} else {
			// A product without attributes uses the entity's own price and stock.
			price = entity.getPrice();
			storage = entity.getStorage();
			if (StringUtils.isEmpty(storage) || storage.equals("0")) {
				goodStoreText.setText("(库存不足)");
			} else {
				goodStoreText.setText("(库存" + storage + "件)");
			}
		}

		goodPriceText.setText("￥" + price);
		entity.setRealPrice(price);

		// The total is the displayed quantity times the chosen price, both passed to NumberUtil as
		// strings.
		String count = goodNumEdit.getText().toString().trim();
		String totalPrice = NumberUtil.multiply(price, count);
		totalPriceText.setText("￥" + totalPrice);
		totalPriceLayout.setVisibility(View.VISIBLE);
	}

	// 根据所选取的属性找到相应的商品属性实体
	private SpecPriceEntity getAttrEntity(String attrId) {
		// Scans every key in the spec map and returns the entry whose key equals attrId, or null
		// if none does.
		HashMap<String, SpecPriceEntity> attrPriceMap = this.entity.getSpecMap();
		Set<Map.Entry<String, SpecPriceEntity>> entry = attrPriceMap.entrySet();
		Iterator<Map.Entry<String, SpecPriceEntity>> iterator = entry.iterator();
		SpecPriceEntity specPriceEntity = null;
		while (iterator.hasNext()) {
			String key = iterator.next().getKey();
			if (attrId.equals(key)) {
				specPriceEntity = attrPriceMap.get(key);
			}
		}
		return specPriceEntity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			onBackPressed();

		} else if (id == R.id.goods_attr_num_reduce_button) {// 数量减
			// The edit box is the source of truth, so a typed value is read first and count is
			// only reused when the box is empty.
			if (!goodNumEdit.getText().toString().equals("")) {
				count = Integer.valueOf(goodNumEdit.getText().toString());
			}

			// At 1 nothing changes, which keeps the quantity from reaching 0.
			if (count > 1) {
				count--;
				goodNumEdit.setText(count + "");
				goodNumEdit.setSelection(goodNumEdit.getText().length());
			}
			setPriceText();
			numIncreaseBtn.setEnabled(true);
		} else if (id == R.id.goods_attr_num_increase_button) {// 数量加
			if (!goodNumEdit.getText().toString().equals("")) {
				count = Integer.valueOf(goodNumEdit.getText().toString());
			}
			// Below 999 the quantity rises, for example 998 becomes 999; the next click finds
			// exactly 999 and disables the plus button instead.
			if (count < 999) {
				numIncreaseBtn.setEnabled(true);
				count++;
				goodNumEdit.setText(count + "");
				goodNumEdit.setSelection(goodNumEdit.getText().length());
			} else if (count == 999) {
				numIncreaseBtn.setEnabled(false);
			}
			setPriceText();
		} else if (id == R.id.goods_attr_commit_button) {
			// 提交购买请求
			if (!Constant.isFastDoubleClick()) {
				ArrayList<SearchEntity> goodsInfoList = new ArrayList<SearchEntity>();

				// An empty quantity aborts the commit silently, and the number is stored on the
				// entity before the stock check.
				String count = goodNumEdit.getText().toString().trim();
				if (StringUtils.isEmpty(count)) {
					return;
				}
				entity.setNum(count);
				// An empty stock is treated the same as too little stock, so the order is refused
				// with a toast.
				if (StringUtils.isEmpty(storage) || Integer.parseInt(count) > Integer.parseInt(storage)) {
					Constant.pubToast("购买数量超出库存!", GoodsBuyActivity.this);
				} else {
					// The total is read back from the displayed text by dropping its leading
					// currency sign.
					String totalPrice = totalPriceText.getText().toString().trim()
							.substring(1, totalPriceText.length());
					goodsInfoList.add(entity);
					// The shipping fee is computed for this single item against the store's
					// free-shipping price and stored on both the seller and the entity.
					String goodsCarriageFee = CarriageFeeUtil.getCarriageFeeForStore(goodsInfoList, entity.getStore_free_price());
					SellerInfo sellerInfo = new SellerInfo();
					sellerInfo.setSellerName(entity.getStore_name());
					sellerInfo.setSellerFreeMailPrice(entity.getStore_free_price());
					sellerInfo.setStore_id(entity.getStore_id());
					sellerInfo.setSellerMailFee(goodsCarriageFee);
					sellerInfo.setMailFee("0.00");
					entity.setGoodsMailFee(goodsCarriageFee);
					sellerInfo.setGoodsInfoList(goodsInfoList);

					// Only the exact title used for immediate purchase goes to payment; any other
					// title adds the item to the cart.
					if (titleName.equals("立即购买")) {
						ArrayList<SellerInfo> sellerInfos = new ArrayList<SellerInfo>();
						sellerInfos.add(sellerInfo);
						Intent buyIntent = new Intent(getApplicationContext(), PaymentDetailActivity.class);
						buyIntent.putExtra("flag", "buy");
						buyIntent.putExtra("sellerList", sellerInfos);
						buyIntent.putExtra("totalPrice", NumberUtil.add(totalPrice, goodsCarriageFee));
						startActivity(buyIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						/** 获取智能购物车中商品信息集合 **/
						ArrayList<SellerInfo> sellerInfoList = ScartUtil.getInstance().readGoodsInfo(getApplicationContext());
						// 判断智能购物车中 是否有该商家 若有该商家 则判断商品是否相同 若相同则数量累加 不同则列表增加 若没有则列表增加
						// 判断之后再保存到本地文件

						if (!ListUtils.isEmpty(sellerInfoList)) {
							int scartSellerListSize = ListUtils.getSize(sellerInfoList);
							int sellerIndex = -1;
							int goodIndex = -1;
							String goodsAttrId = entity.getSelectAttrId();
							String goodsId = entity.getPid();
							// Finds the seller by store_id and, within it, the entry with the same
							// product id; if both matches are found more than once, the last one
							// wins.
							for (int i = 0; i < scartSellerListSize; i++) {
								if (sellerInfo.getStore_id().equals(sellerInfoList.get(i).getStore_id())) {
									sellerIndex = i;
									ArrayList<SearchEntity> scartGoodsList = sellerInfoList.get(i).getGoodsInfoList();
									int goodSize = ListUtils.getSize(scartGoodsList);
									for (int j = 0; j < goodSize; j++) {
										// This local shadows the entity field only inside the
										// loop, so the field itself is what gets added further
										// down.
										SearchEntity entity = scartGoodsList.get(j);
										String pid = entity.getPid();
										String attrId = entity.getSelectAttrId();
										// A stored entry without an attribute id matches on
										// product id alone; otherwise the attribute id must match
										// too.
										if (attrId == null || attrId.equals("")) {
											if (goodsId.equals(pid)) {
												goodIndex = j;
											}
										} else {
											if (goodsId.equals(pid) && goodsAttrId.equals(attrId)) {
												goodIndex = j;
											}
										}
									}
								}
							}

							// There are three outcomes: a new seller is appended with this item, a
							// known seller gets the item added, or a known item gets its quantity
							// increased.
							if (sellerIndex == -1) {//若没有该商家 商家列表中添加 该商家所有信息
								sellerInfoList.add(sellerInfo);
							} else {//该商家信息存在而其多余商品信息不存在 直接在其多余商品集合中添加该商品信息
								if (goodIndex == -1) {
									sellerInfoList.get(sellerIndex).getGoodsInfoList().add(entity);
								} else {
									//都存在时则数量累加
									String num = sellerInfoList.get(sellerIndex).getGoodsInfoList().get(goodIndex).getNum();
									// The quantities are added as strings, for example "2" plus
									// "3" gives the stored "5".
									String newNum = NumberUtil.add(count, num);
									sellerInfoList.get(sellerIndex).getGoodsInfoList().get(goodIndex).setNum(newNum);
								}
							}
							ScartUtil.getInstance().setScartList(getApplicationContext(), sellerInfoList);
						} else {
							// 将商家信息和商品信息 再转换成String类型保存到本地
							if (sellerInfoList == null) {
								sellerInfoList = new ArrayList<SellerInfo>();
							}
							sellerInfoList.add(sellerInfo);
							ScartUtil.getInstance().setScartList(getApplicationContext(), sellerInfoList);
						}

						// The page closes only after the cart has been saved.
						Constant.pubToastTrue("添加成功!", GoodsBuyActivity.this);
						finish();
					}
				}
			}
		}
	}
}
