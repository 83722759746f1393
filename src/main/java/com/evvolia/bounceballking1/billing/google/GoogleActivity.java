/*
 * Owns an IabHelper and drives in-app purchases for the Unity player activity. Setup starts in
 * onCreate, then the inventory is queried and an owned item is consumed. Purchases started by
 * purchaseItem go through the purchase listener to consumption, and the consume listener reports
 * success or failure to the Unity object "MgrNative". purchaseItemInfo fetches prices for a JSON
 * list of SKUs synchronously and returns them to Unity as a JSON array string. All listeners share
 * mHelper, which onDestroy disposes and sets to null.
 */
package com.evvolia.bounceballking1.billing.google;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleActivity extends UnityPlayerActivity {
	public static final String TAG = "GoogleActivity"; 				
	protected Context mContext;
	/**
	 * Tags the purchase flow's activity result, and MainActivity uses it to decide which results
	 * to forward here.
	 */
	protected int mRequestCode = 10001; 

	//Google
    public static final String GAMEID = "1261";
	/**
	 * Null before onCreate and after onDestroy, while the listeners and onActivityResult
	 * dereference it.
	 */
	public IabHelper mHelper = null;
	
    public final String FREE_GAME = "0";
    public final String CHARGE_GAME = "1";
    
    //In-App item code
    private String mSku = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
        // Setup runs asynchronously, so the inventory query is started only from the setup
        // callback.
        mHelper = new IabHelper(this, GAMEID, FREE_GAME);
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// On setup failure the dialog shows the response code and message, and Unity
					// receives nothing.
					builder.setMessage("<INApp Initiailize error> [" + result.mResponse + "] " + result.mMessage);
					builder.setNeutralButton("OK", null);					
					builder.create().show();	                
                }
                else {
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
	}	
	
	protected void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;	
		}
	    super.onDestroy();
	}
	  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // IabHelper consumes results from its own purchase flow, and only other results reach the
	    // superclass.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	public void purchaseError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);					
		builder.create().show();
		
		// The game receives the same message text that the dialog shows.
		UnityPlayer.UnitySendMessage("MgrNative", "OnItemPurchaseError", message);
	}
	
	static public void purhcaseSuccess() { 
		UnityPlayer.UnitySendMessage("MgrNative", "OnItemPurchaseComplete", "success");		
	}	
		
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		   public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			   if (result.isFailure())
			   {
		           purchaseError("billing inventory error.");
		           return;				   
			   }
			   
		       // Only the first owned "inapp" SKU that has a purchase is consumed per query, so
		       // owned [a, b] consumes only a. A successful consume here also sends
		       // OnItemPurchaseComplete to the game.
		       List<String> skuList = inv.getAllOwnedSkus("inapp");		       
		       for(String sku : skuList) {
		    	   if (inv.hasPurchase(sku)) {
		    		   mHelper.consumeAsync(inv.getPurchase(sku), mConsumeFinishedListener);
		    		   break;
		    	   }
		       }
		   }
		};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase info) {
	    	if (result.isFailure()) {
	           purchaseError("Failed to purchase the item");	        		       	        	
	        }
	    	else {
	    		// consume the purchased item
	    		mHelper.consumeAsync(info, mConsumeFinishedListener);
	    	}
	    }
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {	    	
	       if (result.isSuccess()) {
	    	   purhcaseSuccess();
	       }
	       else {
	    	   purchaseError("Failed to purchase the item");
	       }
	    }
	};
	
	public void purchaseItem(String sku) {
		mSku = sku;
		try{
			// Any exception while launching the flow is reported as "billing canceled."
			mHelper.launchPurchaseFlow(this, sku, mRequestCode, mPurchaseFinishedListener);
		}catch(Exception e){
            purchaseError("billing canceled.");
		}
	}
	
	public void purchaseItemInfo(String str) throws JSONException{
		Log.d("purchase", "purchaseItemInfo 0 : " + str);
		
		ArrayList<String> skuList = new ArrayList<String>();
		JSONArray jRet = null;
		
		try{
			JSONObject myJson  = new JSONObject(str);
			// Expects input such as {"items":["sku1","sku2"]}.
			JSONArray jItems = myJson.getJSONArray("items");
			
			Log.d("purchase", "purchaseItemInfo 1 : " + jItems.length());
			
			for(int i = 0; i < jItems.length(); ++i){
				skuList.add(jItems.getString(i));
			}
			Log.d("purchase", "purchaseItemInfo 2 : " + skuList.size());
			
			jRet = new JSONArray();
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			
			Log.d("purchase", "purchaseItemInfo 3");
			
			// Calls the billing service synchronously through mHelper's service on the calling
			// thread.
			Bundle skuDetails = mHelper.mService.getSkuDetails(IabHelper.API_VERSION, getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			
			Log.d("purchase", "purchaseItemInfo 4 : " + response);
			
			// Response code 0 is the billing API's OK result, and any other code adds no prices.
			if(response == 0){
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for(int k=0; k<responseList.size(); k++){
					JSONObject obj = new JSONObject(responseList.get(k));
					Log.d("purchase", "purchaseItemInfo obj : " + obj.toString());
					
					for(int q=0; q<skuList.size(); q++){
						if(obj.getString("productId").equals(skuList.get(q))){
							String price = obj.getString("price");
							// Each price is put at the index of its requested SKU, so the output
							// follows the input order.
							jRet.put(q, price);
						}
					}
					String sku = skuList.get(k);
					
					Log.d("purchase", "purchaseItemInfo 5 : " + sku);
					Log.d("purchase", "purchaseItemInfo obj : " + obj.toString());
					
					Boolean b = obj.getString("productId").equals(skuList.get(k));
					
					Log.d("purchase", "purchaseItemInfo 6 : " + b);
				}
			}
		}catch (Exception e) {
            // Any exception sends an empty string to the game instead of a price list.
            UnityPlayer.UnitySendMessage("MgrNative", "OnPurchaseItemInfo", "");
            return;
		}
		// Prices are sent only when the count matches the requested SKUs, e.g. 3 SKUs give
		// ["$0.99","$1.99","$2.99"]. Otherwise an empty string is sent.
		if(skuList.size() == jRet.length()){
            UnityPlayer.UnitySendMessage("MgrNative", "OnPurchaseItemInfo", jRet.toString());
		} else {
            UnityPlayer.UnitySendMessage("MgrNative", "OnPurchaseItemInfo", "");			
		}
	}
	
	
	
}
