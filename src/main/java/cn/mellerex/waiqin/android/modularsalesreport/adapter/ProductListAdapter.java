/*
 * Binds product records to rows that show the name and spec, a quantity editor and a checkbox, and
 * reports each row action through the Handler passed in. The type given to the constructor picks
 * which controls a row shows. Clicks, checkbox taps and quantity edits each send a Message whose
 * arg1 names the action and whose obj holds the row position. A quantity edit also writes the
 * parsed number into the product record before its message goes out. The position travels in the
 * quantity field's tag, which getView sets on every bind so that listeners and the text watcher
 * read the row now shown.
 */
package cn.mellerex.waiqin.android.modularsalesreport.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductInfoDto;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	
	private Context context;
	private LayoutInflater inflater;
	/**系统加载数据*/
	private List<ProductInfoDto> list;
	/** 声明控件对象 */
	ViewHolder vh = null;
	private Handler mHandler;
	/**
	 * Display mode: 1 shows the delete and edit controls, 2 hides them, and 3 also hides the time
	 * label and shows the price. Any other value changes no visibility here.
	 */
	private int mType = 1; 

	/**
	 * Caches one row's views; listener keeps a recycled EditText at a single text watcher.
	 */
	private class ViewHolder {
		private TextView themetitle, date, time,delete,tv_shuliang_jian,tv_shuliang_jia;
		private Button xiugai;
		private CheckBox cb_content;
		private EditText tv_shuliang_zhi;
		private LinearLayout ly_shuliang;
		private InputListener listener;
	}

	public ProductListAdapter(Context context,
			List<ProductInfoDto> list,int type,Handler handler) {
		this.list = list;
		this.context = context;
		this.mType = type;
		this.inflater = LayoutInflater.from(context);
		this.mHandler = handler;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductInfoDto pd = list.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.modular_sales_product_item, null);
			vh = new ViewHolder();

			vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
			vh.date = (TextView) convertView.findViewById(R.id.tv_xiaoshoudan);
			vh.time = (TextView) convertView.findViewById(R.id.tv_person_time);
			vh.delete = (TextView) convertView.findViewById(R.id.iv_delete);
			vh.xiugai = (Button) convertView.findViewById(R.id.btn_xiugai);
			vh.ly_shuliang =  (LinearLayout) convertView.findViewById(R.id.ly_shuliang);
			vh.tv_shuliang_jian =  (TextView) convertView.findViewById(R.id.tv_shuliang_jian);
			vh.tv_shuliang_zhi =  (EditText) convertView.findViewById(R.id.tv_shuliang_zhi);
			vh.tv_shuliang_jia =  (TextView) convertView.findViewById(R.id.tv_shuliang_jia);
			vh.cb_content = (CheckBox) convertView.findViewById(R.id.cb_content);
			convertView.setTag(vh);
			
			// The tag must be set before any setText below, because setting the text fires the
			// attached watcher, which takes its row from this tag.
			vh.tv_shuliang_zhi.setTag(position);
		} else {
			vh = (ViewHolder) convertView.getTag();
			vh.tv_shuliang_zhi.setTag(position);
		}
		
		vh.themetitle.setText(pd.getProductName() +" "+ pd.getNorm()); 
		// The quantity is rewritten only when the field text or the price label differs from the
		// record. When both already match, setText is skipped, so the watcher does not fire and no
		// extra 1002 message is sent.
		if((vh.tv_shuliang_zhi.getText().toString().equals(""+pd.getProductNum()))&&(vh.date.getText().toString().equals("价格:"+String.format("%.2f",Double.parseDouble(pd.getDealPrice())) + "元")) )
		{
		}
		else
		{
			vh.tv_shuliang_zhi.setText(""+pd.getProductNum());
			// The hint holds the record's number as well.
			vh.tv_shuliang_zhi.setHint(""+pd.getProductNum());
		}
		
		if (mType == 1) {
			vh.delete.setVisibility(View.VISIBLE);
			vh.xiugai.setVisibility(View.VISIBLE);
			vh.ly_shuliang.setVisibility(View.GONE);
		}
		else if(mType == 2)
		{
			vh.delete.setVisibility(View.GONE);
			vh.xiugai.setVisibility(View.GONE);
			vh.ly_shuliang.setVisibility(View.GONE);
		}
		else if(mType == 3)
		{
			vh.delete.setVisibility(View.GONE);
			vh.xiugai.setVisibility(View.GONE);
			vh.time.setVisibility(View.GONE);
			vh.ly_shuliang.setVisibility(View.VISIBLE);
			// A deal price of "12.5" gives "价格:12.50元"; a price that is not numeric makes
			// parseDouble throw.
			vh.date.setText("价格:"+String.format("%.2f",Double.parseDouble(pd.getDealPrice())) + "元");
	                
		}
		// New listeners are attached on every bind with the current position, so a recycled row
		// reports its new index; flag 1 raises the quantity and flag 2 lowers it.
		vh.tv_shuliang_jia.setOnClickListener(new MyAdapterListener(1, Integer.parseInt(vh.tv_shuliang_zhi.getTag().toString())));
		vh.tv_shuliang_jian.setOnClickListener(new MyAdapterListener(2, Integer.parseInt(vh.tv_shuliang_zhi.getTag().toString())));
		
 		// One watcher is added per EditText; it reads the row position from the tag on each edit.
 		if (vh.listener == null) {
 			vh.listener = new InputListener(vh);
 			vh.tv_shuliang_zhi.addTextChangedListener(vh.listener);
 		}
		vh.themetitle.setOnClickListener(new MyAdapterListener(3, Integer.parseInt(vh.tv_shuliang_zhi.getTag().toString())));
		vh.date.setOnClickListener(new MyAdapterListener(4, Integer.parseInt(vh.tv_shuliang_zhi.getTag().toString())));
		vh.cb_content.setOnClickListener(new MyAdapterListener(5, Integer.parseInt(vh.tv_shuliang_zhi.getTag().toString())));
		
		// This runs after the mode branch, so the checked state has the final say on the quantity
		// box; in mode 3 an unchecked row still hides it.
		if (pd.isChecked()) {
			vh.cb_content.setChecked(true);
			vh.ly_shuliang.setVisibility(View.VISIBLE);
		} else {
			vh.cb_content.setChecked(false);
			vh.ly_shuliang.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Turns a click into a Message: flags 1 to 5 send arg1 1000, 1001, 1006, 1006 and 1010, and
	 * obj carries the position boxed as an Integer. Name clicks and price clicks share 1006, so
	 * the receiver gets the same message for both.
	 */
	class MyAdapterListener implements View.OnClickListener {
		private int position;
		private int flag; //1:数量加，2:数量减，3:名称点击，4:价格点击，5:勾选
		public MyAdapterListener(int f ,int pos) {
			this.position = pos;
			flag = f;
		}

		public void onClick(View v) {

			if (flag == 1) 
			{
				Message msg = new Message();
				msg.arg1 = 1000;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
			else if (flag == 2) 
			{
				Message msg = new Message();
				msg.arg1 = 1001;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
			else if (flag == 3) 
			{
				Message msg = new Message();
				msg.arg1 = 1006;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
			else if (flag == 4) 
			{
				Message msg = new Message();
				msg.arg1 = 1006;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
			else if (flag == 5) 
			{
				Message msg = new Message();
				msg.arg1 = 1010;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * On focus the field is emptied. When focus is lost, an empty field is refilled from the hint,
	 * and the hint then takes the resulting text so it keeps the last value.
	 */
	class MyFocusChange implements View.OnFocusChangeListener
	{
		private ViewHolder holder;
		
		public MyFocusChange(ViewHolder vh) {
			this.holder = vh;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if(v instanceof EditText)
			{
				EditText _v = (EditText)v;
				if(hasFocus)
				{
					_v.setText("");
				}
				else
				{
					if (StringUtils.isEmpty(_v.getText().toString())) {
						_v.setText(_v.getHint());
					}
					_v.setHint(_v.getText().toString());
				}
			}
		}
		
	}
	class InputListener implements TextWatcher
	{

		private ViewHolder holder;
		
		public InputListener(ViewHolder vh) {
			this.holder = vh;
		}

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	
	    }

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			// Reads the position from the latest bind, so an edit made after reuse updates the
			// record now shown.
			int position = (Integer) holder.tv_shuliang_zhi.getTag();
			ProductInfoDto n = list.get(position);
			
			String text = s.toString();
			int len = s.toString().length();
			if (len > 0) {
				String s1 = text.substring(0, 1);
				// A multi-digit entry that starts with 0, such as "05", is wiped. clear()
				// re-enters this method with empty text, which stores 0 and sends the message, so
				// this call returns early. A lone "0" is kept.
				if (len > 1 && s1.equals("0")) 
				{
					s.clear();
					return;
				}
				// Non-digits or values past int range throw.
				n.setProductNum(Integer.parseInt(text));
			} else {
				n.setProductNum(0);
			}
			
			// arg1 1002 tells the handler that a quantity was typed; obj is the position.
			Message msg = new Message();
			msg.arg1 = 1002;
			msg.obj = position;
			mHandler.sendMessage(msg);
			
		}
		
	}

}
