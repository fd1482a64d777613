/*
 * Loads goods page by page and parses each JSON item into a GoodsBean, this time on top of
 * FenYeMapLoader, which also takes a class id key name from getClassIdKey. As in the list-based
 * loader, a lazily created static instance serves every getInstance caller until release clears
 * it. Paging uses the start_page and size request names, and the download task comes from
 * GoodsTaskUrl.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodFenyeLoader extends FenYeMapLoader<GoodsBean> {
	/**
	 * Shared instance. It is null before the first getInstance call and again after release.
	 */
	private static GoodFenyeLoader mGoodFenyeLoader;
	/**
	 * Kept only for building the download task; release sets it to null.
	 */
	private Context mContext;
	private String TAG = "GoodFenyeLoader";
	
	public GoodFenyeLoader(Context context) {
		super(context);
		mContext = context;
		// Every instance starts with the NetEnumRefreshTime.Server refresh policy.
		setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));
	}
	
	/**
	 * Later calls return the cached loader and ignore the context they pass.
	 */
	public static GoodFenyeLoader getInstance(Context context) {
		if(mGoodFenyeLoader==null) {
			mGoodFenyeLoader = new GoodFenyeLoader(context);
		}
		return mGoodFenyeLoader;
	}
	
	@Override
	protected String getClassIdKey() {
		// The key name given to FenYeMapLoader is "word".
		return "word";
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		return GoodsTaskUrl.getGoodsTask(mContext);
	}

	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}

	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}

	@Override
	public GoodsBean onParseBean(JSONObject jsonObject) {
		// Any missing or mistyped key makes an org.json getter throw, and the whole item then
		// becomes null rather than a partial bean.
		GoodsBean mGoodsBean = new GoodsBean();
		try {
			double coupons_money = jsonObject.getDouble("coupons_money");
			// A negative coupons_money rejects the item before any other key is read. For example,
			// -2 returns null, while 0 continues.
			if (coupons_money < 0) {
				return null;
			}
			mGoodsBean.setCoupons_money(coupons_money);
			double commission = jsonObject.getDouble("commission");
			mGoodsBean.setCommission(commission);
			String coupons_denomination = jsonObject.getString("coupons_denomination");
			mGoodsBean.setCoupons_denomination(coupons_denomination);
			double goods_price = jsonObject.getDouble("goods_price");
			mGoodsBean.setGoods_price(goods_price);
			String coupons_id = jsonObject.getString("coupons_id");
			mGoodsBean.setCoupons_id(coupons_id);
			String coupons_link = jsonObject.getString("coupons_link");
			mGoodsBean.setCoupons_link(coupons_link);
			int coupons_num = jsonObject.getInt("coupons_num");
			mGoodsBean.setCoupons_num(coupons_num);
			int coupons_residual = jsonObject.getInt("coupons_residual");
			mGoodsBean.setCoupons_residual(coupons_residual);
			String end_time = jsonObject.getString("end_time");
			mGoodsBean.setEnd_time(end_time);
			String goods_id = jsonObject.getString("goods_id");
			mGoodsBean.setGoods_id(goods_id);
			String goods_image = jsonObject.getString("goods_image");
			mGoodsBean.setGoods_image(goods_image);
			String goods_info_url = jsonObject.getString("goods_info_url");
			mGoodsBean.setGoods_info_url(goods_info_url);
			// The sales figure is read from the key goods_insales.
			int goods_sales = jsonObject.getInt("goods_insales");
			mGoodsBean.setGoods_sales(goods_sales);
			String goods_link = jsonObject.getString("goods_link");
			mGoodsBean.setGoods_link(goods_link);
			String goods_name = jsonObject.getString("goods_name");
			mGoodsBean.setGoods_name(goods_name);
			String goods_type = jsonObject.getString("goods_type");
			mGoodsBean.setGoods_type(goods_type);
			String id = jsonObject.getString("id");
			mGoodsBean.setId(id);
			double income_ratio = jsonObject.getDouble("income_ratio");
			mGoodsBean.setIncome_ratio(income_ratio);
			String promote_links = jsonObject.getString("promote_links");
			mGoodsBean.setPromote_link(promote_links);
			String shop_id = jsonObject.getString("shop_id");
			mGoodsBean.setShop_id(shop_id);
			String shop_name = jsonObject.getString("shop_name");
			mGoodsBean.setShop_name(shop_name);
			String shop_type = jsonObject.getString("shop_type");
			mGoodsBean.setShop_type(shop_type);
			String shop_wang = jsonObject.getString("shop_wang");
			mGoodsBean.setShop_wang(shop_wang);
			String start_time = jsonObject.getString("start_time");
			mGoodsBean.setStart_time(start_time);
			int cut_money = jsonObject.getInt("cut_money");
			mGoodsBean.setCut_money(cut_money);
		} catch (JSONException e) {
			// Failures are not logged here; only the stack trace is printed.
			mGoodsBean = null;
			e.printStackTrace();
		}
		
		return mGoodsBean;
	}
	private boolean filter(GoodsBean childBean) {
		return calculateCoupons(childBean) == null;
	}
	private String calculateCoupons(GoodsBean goodBean) {
		String coupon = null;
		int manIndex = goodBean.getCoupons_denomination().indexOf("满");
		int yuanIndex = goodBean.getCoupons_denomination().indexOf("元");
		int jianIndex = goodBean.getCoupons_denomination().indexOf("减");
		int lastyuanIndex = goodBean.getCoupons_denomination().lastIndexOf("元");
		String man = goodBean.getCoupons_denomination().substring(manIndex+1, yuanIndex);
		String jian = goodBean.getCoupons_denomination().substring(jianIndex+1, lastyuanIndex);
		double goods_price = goodBean.getGoods_price();
		if(goods_price>=Double.valueOf(man)){
			coupon = jian;
		}
		return coupon;
	}
	
	@Override
	public void release() {
		super.release();
		mContext = null;
		// After this, getInstance creates a new loader instead of returning the released one.
		mGoodFenyeLoader = null;
		
	}
}
