/*
 * Game activity that moves static requests onto the thread owning mHandle. Each static request
 * stores its data (a shop item, a Bundle or an id) and posts a Message. handleMessage then
 * dispatches on the what code to apay, the in-app purchase object from PayManagement, or the head
 * portrait selector. onCreate must run first, since it sets the static instance, apay and
 * headSelector that these calls use. Chosen images and soft keyboard changes are passed to native
 * methods.
 */
package com.calvemex.shidianban;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvemex.pay.AlixPay;
import com.calvemex.pay.PayManagement;
import com.calvemex.pay.ShopItem;
import com.fenmelia.gameframe.GameFrame;
import com.fenmelia.gameframe.HeadPortraitSelector;
import com.fenmelia.gameframe.SoftKeyboardUtil;

import java.util.Timer;
import java.util.TimerTask;

public class shidianban extends GameFrame {

	/**
	 * Set in onCreate; the static request methods reach mHandle through it.
	 */
	private static shidianban instance = null;
	/**
	 * Holds the shop item between requestPay storing it and the handler calling reqPay.
	 */
	private static AlixPay apay = null; 
	private static HeadPortraitSelector headSelector = null;
	
	private static  final Timer timer = new Timer();
	private  static TimerTask task = null;
	private static Handler handler = null;
	
	/**
	 * Message what codes matched by mHandle.handleMessage.
	 */
	public static final int REQ_ALIXPAY = 10; //支付宝支付请求
	public static final int INIT_IAPPay = 11; //请求初始化内购
	public static final int REQ_IAPPay =  12; //请求内购支付
	public static final int SHOW_HEADPORTRAIT_SELECTOR_VIEW = 13; //显示modal view
	public static final int OPEN_HEADPORTRAIT_SELECTOR_VIEW = 14; //打开提供的项
	public static final int OPEN_HEADPORTRAIT_WEBVIEW = 15;
	public static final int CLOSE_HEADPORTRAIT_WEBVIEW = 16;
	/**
	 * Bundle key carrying the option id from selectHeadPortraitSelectorOnItem to the handler.
	 */
	public static final String headPortraitSelectorID = "SELECTOR_ID";
	
	private PayManagement payManagement = new PayManagement();
	
	/**
	 * Does nothing before onCreate. Otherwise the item is stored on apay before REQ_ALIXPAY is
	 * posted, so the later reqPay on the handler thread works on it.
	 */
	public static void requestPay(String item_id,String name,String info,float price,String qn_server,String qn_uid,String qn_pid, String oid) {
		if (null != instance)
		{
			apay.set_item(new ShopItem(item_id,name,info,price,qn_server,qn_uid,qn_pid,oid));
			Message msg = new Message();
			msg.what =  REQ_ALIXPAY;
			instance.mHandle.sendMessage(msg);
		}
	}
	public static void InitIAPPay() {
		if (null != instance)
		{
			Message msg = new Message();
			msg.what = INIT_IAPPay;
			instance.mHandle.sendMessage(msg);
		}
	}
	
	/**
	 * The order runs later on the handler thread, so the return value is always an empty string
	 * and carries no result.
	 */
	public static String requestIAPPay(String strItem,String strOrderId) {
		if (null != instance)
		{
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("Item", strItem);
			data.putString("OrderId", strOrderId);
			msg.what = REQ_IAPPay;
			msg.setData(data);
			instance.mHandle.sendMessage(msg);
		}
		
		return "";
	}
	
	/**
	 * Unlike the pay methods this does not check instance, so it must only be called after
	 * onCreate.
	 */
	public static void selectHeadPortraitSelectorOnItem(int id){
		Log.w("shidianban", "selectHeadPortraitSelectorOnItem(int id)");
		Message stMessage = new Message();  
        Bundle stData = new Bundle();  
        stMessage.what = OPEN_HEADPORTRAIT_SELECTOR_VIEW; 
        stData.putInt(headPortraitSelectorID, id);
        stMessage.setData(stData); 
        instance.mHandle.sendMessage(stMessage);
	}
	
	/**
	 * Runs on the calling thread: id 0 starts the camera, 1 the library picker, and any other id
	 * is ignored, as is every call made before headSelector exists.
	 */
	public static void openHeadPortraitSelectorOnItem(int id){
		if (null != headSelector)
		{
			Log.w("shidianban", "openHeadPortraitSelectorOnItem(int id)");
			switch (id) {
			case 0:
				headSelector.capturePictureWithCamera();
				break;
			case 1:
				headSelector.selectPictureFromLibrarys();
				break;
			default:
				break;
			}
				
		}
		

	}
		
	/**
	 * x and y are not forwarded; the handler always shows the popup at 100, 50.
	 */
	public static void showHeadPortraitChoosenSets(int x,int y)
	{
		Message msg = new Message();
		msg.what = SHOW_HEADPORTRAIT_SELECTOR_VIEW;
		instance.mHandle.sendMessage(msg);
	}

	static String web_url;

	public static void closeWebView()
	{
		GameFrame.CloseWebView();
	}
	
	//网页充值调用接口
	public static void qzH5Pay(String strUrl)
	{
		GameFrame.OpenUrlByWebView(strUrl, false);
	}


	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// instance is assigned before AlixPay is built with it and before any static request can
		// reach mHandle.
		instance = this;
		apay = new AlixPay(instance);
		payManagement.init(this, savedInstanceState);
		
		//设置软键盘监听
		keyboardUtil.setSoftKeyBoardListener(this, new SoftKeyboardUtil.OnSoftKeyBoardVisibleListener() {
			@Override
			public void onSoftKeyBoardVisible(final boolean visible) {
				Log.w("shidianban", "soft keyboard open "+String.valueOf(visible));
				notifySoftkeyboardVisible(visible);
			}
		});
		
		headSelector = new HeadPortraitSelector(this);
		// A chosen image's saved file path goes to native HeadProtraitUpdate; a cancel is ignored.
		headSelector.setSelectorOperationListener(new HeadPortraitSelector.SelectorOperationListener() {
			@Override
			public void onSelected(String path) {
				HeadProtraitUpdate(path);
			}
			@Override
			public void onCancled() {
				
			}
		});
	} 

	
	public static native void HeadProtraitUpdate(String url);// 更新用户头像
	
	/**
	 * Changes the path only once onCreate has created headSelector. The path is static and
	 * getImageUri uses it for every later pick.
	 */
	public static void setImageFetchedSavePath(String savePath) {
		if (null != headSelector)
		{
			HeadPortraitSelector.setImageSavePath(savePath);
		}
	}
	public static native void notifySoftkeyboardVisible(boolean basState);

    /**
     * Created as a field during construction, so it is bound to the looper of the thread that
     * constructs the activity, and posted requests run there one at a time in order.
     */
    public Handler mHandle = new Handler() {
		@Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case REQ_ALIXPAY:  
            {
                    apay.reqPay();
            }
            	break;
			case INIT_IAPPay:
				payManagement.getIAPPay().init();
				break;
			case REQ_IAPPay:
				// Reads back the two keys written by requestIAPPay.
				payManagement.getIAPPay().order(msg.getData().getString("Item"), msg.getData().getString("OrderId"));
				break;
			case SHOW_HEADPORTRAIT_SELECTOR_VIEW:
				headSelector.popupSelectorWindow(100, 50);
				break;
			case OPEN_HEADPORTRAIT_SELECTOR_VIEW:
				// Passes the stored id to openHeadPortraitSelectorOnItem, so the picker starts
				// from the handler thread.
				openHeadPortraitSelectorOnItem(msg.getData().getInt(headPortraitSelectorID));
				break;
            default:  
            
            	break;
            }  
        }  
    };
    
    @Override  
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Both selector codes share one branch. Every other code, RESIZE_REQUEST_CODE included,
		// goes to PayManagement after the base class has seen it.
		switch (requestCode) {
		case HeadPortraitSelector.IMAGE_REQUEST_CODE:			
		case HeadPortraitSelector.CAMERA_REQUEST_CODE:	
			if (null != headSelector) {
				headSelector.handleSelectedResult(requestCode,resultCode, data);
			}
			break;
		default:
			this.payManagement.onActivityResult(requestCode, resultCode, data);
			break;	
		}
    	
    }
}
