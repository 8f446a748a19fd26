/*
 * Fetches the product list and stores it in the local database in two chained background steps.
 * onHandleIntent keeps the service in the static context, creates SalesBizImpl and an empty
 * ProductSortGroupDto, and starts threadInitData. Each worker thread posts a Message to the
 * handler: arg1 marks the step (10001 fetch, 20001 insert) and what is 1000 on success or the
 * CommonException status. A successful, non-empty fetch starts threadProductData. A successful
 * insert clears the LoginInfo flags "productNeedUpdate" and "productservice", and a failed insert
 * shows a toast.
 */
package cn.mellerex.waiqin.android.workassistcommon.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.ProductSortGroupDto;

/**
 * 产品信息获取后台服务
 * 
 */
public class ProductService extends IntentService {

	private ISalesBiz salesBiz;
	/**
	 * Static and reassigned on each intent; the worker threads and the handler all read it.
	 */
	static Context context;

	/**
	 * Replaced by the fetch result on the worker thread, then read by the handler and by
	 * threadProductData.
	 */
	private ProductSortGroupDto productSortGroupDto;

	/** 线程回调 处理数据和界面数据回显 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 10001:
				// A failed fetch or an empty list ends the chain here, leaving "productservice" at
				// "true" as set in threadInitData.
				if (msg.what == 1000
						&& productSortGroupDto != null
						&& productSortGroupDto.productList != null
						&& productSortGroupDto.productList.size() != 0) {
					threadProductData();
				}
				break;

			case 20001:
				if (msg.what == 1000) {
					LoginInfo.setValue(context, "productNeedUpdate",
							"false");

					LoginInfo.setValue(context, "productservice",
							"false");
					System.out.println("LoginInfo.PRODUCT_SERVICE=false");
				} else {
					ToastUtils.showMsgLong(context, "存入销量上报产品失败");
				}
				break;
			}
			super.handleMessage(msg);
		}

	};


	public ProductService() {
		super("ProductService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		context = this;
		
		salesBiz = new SalesBizImpl();
		productSortGroupDto = new ProductSortGroupDto();

		threadInitData();
	}

	/**
	 * 后台获取执行
	 * */
	public void threadInitData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10001; //产品
				try {
					// The flag is set before the fetch and cleared only after a successful insert.
					LoginInfo.setValue(context, "productservice", "true");
					msg.what = 1000;
					productSortGroupDto = salesBiz.getProductList(context);
				} catch (CommonException e) {
					// msg.obj carries the exception, but the handler does not read it for this
					// step.
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	public void threadProductData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 20001; //产品
				try {
					// Products are inserted before sort groups; if the first insert throws, the
					// second is never tried.
					salesBiz.insertProduct(productSortGroupDto.productList, context);
					salesBiz.insertProductSort(productSortGroupDto.productTypeGroup, context);
					msg.what = 1000;
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		DebugLog.d("onDestory");
		super.onDestroy();
	}
	
}
