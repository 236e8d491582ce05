/*
 * Builds the order-confirmation screen for the cart items passed in by intent. onCreate turns the
 * selected ShopBook items into a spec_id-to-quantity JSON string, a two-decimal total price and a
 * card count, then calls getAddressList to fetch the user's saved addresses. The address response
 * sets the screen's mode through the shared code field: either the first saved address is shown
 * and copied into the order fields, or a manual entry form is revealed. onActivityResult swaps in
 * an address chosen in the picker, and the submit button hands whatever order fields were written
 * last to a ShopCartDialog.
 */
package com.cm.shop.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.ShopCartDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Address;
import com.cm.entity.ShopBook;
import com.cm.selfview.MyListView;
import com.cm.shop.adapter.ShopSeltteAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class ShopSeltteActivity extends DGBaseActivity<ShopBook> implements View.OnClickListener{
    
    @ViewInject(click = "onClick", id = R.id.ll_shopseltte_back)
    private LinearLayout ll_shopseltte_back;
    @ViewInject(click = "onClick", id = R.id.rl_shop_seltte_adress)
    private RelativeLayout rl_shop_seltte_adress;
    @ViewInject(id = R.id.ll_shop_seltte_adress)
    private LinearLayout ll_shop_seltte_adress;
    @ViewInject(id = R.id.et_shopseltte_name)
    private EditText et_shopseltte_name;
    @ViewInject(id = R.id.et_shopseltte_phone)
    private EditText et_shopseltte_phone;
    @ViewInject(id = R.id.et_shopseltte_adress)
    private EditText et_shopseltte_adress;
    
    @ViewInject(click = "onClick", id = R.id.btn_shopseltte)
    private Button btn_shopseltte;
    @ViewInject(id = R.id.tv_shopseltte_name_phone)
    private TextView tv_shopseltte_name_phone;
    @ViewInject(id = R.id.tv_shopseltte_adress)
    private TextView tv_shopseltte_adress;
    
    @ViewInject(id = R.id.tv_shopseltte_all_price)
    private TextView tv_shopseltte_all_price;
    @ViewInject(id = R.id.lv_shopseltte)
    private MyListView lv_shopseltte;
    
    /**
     * Items received from the caller; onCreate reads them for the specs JSON, the totals and the
     * adapter, and the back button clears them.
     */
    List<ShopBook> listseltte;
    ShopSeltteAdapter adapter;
    /**
     * Running total of price times quantity across all items, summed as a double and rounded only
     * afterwards in onCreate.
     */
    Double price = 0.0;
    /**
     * Sum of card_count times quantity, forced to 0 by the rules in onCreate; passed unchanged to
     * the dialog.
     */
    int card_count = 0;
    
    /**
     * Addresses from the last server response, or the list returned by the picker, which replaces
     * it in onActivityResult.
     */
    List<Address>listas;
    /**
     * Address mode from the server: 1 when addresses exist, 2 when none exist, and 0 until a
     * response with either code arrives; only 2 makes submit read and check the manual form.
     */
    int code;
    
    String consignee;//用户姓名
    String sex ;//性别
    String tel ;//电话号码
    String address;//地址
    String address_id;//地址id
    String specs;//商品列表
    String amount;//总价钱
    /**
     * The default is overwritten in onCreate by the "type" extra, which becomes null if the caller
     * did not set it.
     */
    String type="shop";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleRl.setVisibility(View.GONE);
        this.setContentLayout(R.layout.shop_seltte_activity);
        
        // The intent must carry a "listseltte" list; without it the size() calls below throw.
        Intent it=getIntent();
        listseltte=(List<ShopBook>) it.getSerializableExtra("listseltte");
        type=it.getStringExtra("type");
        //放进去的商品的列表
        JSONObject jo=new JSONObject();
        
        // Each item adds its spec_id mapped to its number string; a repeated spec_id overwrites
        // the earlier entry, and an empty list yields "{}".
        for(int i=0;i<listseltte.size();i++){
            try {
                //spec_id = > 数量,
                jo.put(listseltte.get(i).spec_id, listseltte.get(i).number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        specs=jo.toString();
        adapter=new ShopSeltteAdapter(this);
        lv_shopseltte.setAdapter(adapter);
        adapter.setData(listseltte);
        
        /**
         * 商品总价方法
         */
        for(int i=0;i<listseltte.size();i++){
            // number is a string parsed as an int, so a non-numeric quantity throws
            // NumberFormatException here. Example: price 19.9 with number "3" adds
            // 59.699999999999996 in double arithmetic.
            price=price+listseltte.get(i).price*Integer.parseInt(listseltte.get(i).number);
            // After the first item a zero total stays zero, and any item whose own card_count is 0
            // resets it to zero below, so the full sum survives only when every item has a nonzero
            // card_count. Example: (2 cards, qty 3) then (1 card, qty 2) gives 6, then 8; a first
            // item with 0 cards gives 0 for the whole list.
            card_count=i>0&&card_count==0?0:card_count+listseltte.get(i).card_count*Integer.parseInt(listseltte.get(i).number);
            if(listseltte.get(i).card_count==0){
                card_count=0;
            }
        }
        
        double dis=price;
        // Rounds half up to two places, so 59.699999999999996 becomes 59.7; doubleValue drops
        // trailing zeros, so the label shows ￥59.7 rather than ￥59.70.
        BigDecimal b   = new   BigDecimal(dis); 
          dis = b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();  
        
        tv_shopseltte_all_price.setText("￥"+dis);
        // amount holds the same rounded text, so the dialog receives exactly the figure the label
        // shows.
        amount=""+dis;
        
        getAddressList();
    }
    /**
     * Sends one GET for the address list. The answer arrives later in the Volley callback, which
     * updates code, the address labels and the order fields.
     */
    public void getAddressList(){
        
        // Each entry is a key name joined directly to its value, with no separator. Sort.GetSign
        // turns this list into the sign parameter, so the URL must carry the same id, token and
        // page0 values.
        List<String>list=new ArrayList<String>();
        
        list.add("id"+CommonCache.getLoginInfo(this).id);
         list.add("token"+CommonCache.getLoginInfo(this).token);
         list.add("page0");
         list.add("timestamp"+Sort.UrlTime());
         String sign=Sort.GetSign(list);
         
         RequestQueue mQueue = RequestManager.getQueue(this);
         String url = "https://api.shop.example/api.php/Goods/getAddressList?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&page0";
         
         StringRequest stringRequest = new StringRequest(url,
                 new Response.Listener<String>() {
                     @Override
                     public void onResponse(String response) {
                         Log.d("收货地址列表", response);
                         try {
                             JSONObject ob = new JSONObject(response);
                             // Code 1000 means the token was rejected: the "account" preferences
                             // are wiped and the login screen is opened before this screen
                             // finishes.
                             if (ob.getInt("code") == 1000) {
                                 //令牌异常返回登录Activity
                                 SharedPreferences sp = ShopSeltteActivity.this.getSharedPreferences("account",
                                         Context.MODE_PRIVATE);
                                 Editor e = sp.edit();
                                 e.clear();
                                 e.commit();
                                 
                                 Intent it = new Intent(ShopSeltteActivity.this,
                                         LoginActivity.class);
                                 it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                                 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                                 ShopSeltteActivity.this.startActivity(it);
                                 
                                 ShopSeltteActivity.this.finish();
                             }else if(ob.getInt("code") == 1){
                                 //有地址
                                 JSONArray data=ob.getJSONArray("data");
                                 code=1;
                                 //默认显示地址
                                 JSONObject defaultAddress=data.getJSONObject(0);
                                 // The first element of data is the one displayed. An empty array
                                 // throws JSONException here, which is caught and only printed,
                                 // leaving the labels blank while code is already 1.
                                 tv_shopseltte_adress.setText(defaultAddress.getString("address"));
                                 tv_shopseltte_name_phone.setText(defaultAddress.getString("consignee")+"  "+defaultAddress.getString("tel"));
                                 
                                 listas=new ArrayList<Address>();
                                 
                                 // Each JSON entry becomes an Address; id is read as an int and
                                 // turned back into a string when copied to address_id.
                                 for( int i=0;i<data.length();i++){
                                      JSONObject oj=data.getJSONObject(i);
                                      Address o=new Address();
                                      o.id=oj.getInt("id");
                                      o.consignee=oj.getString("consignee");
                                      o.sex=oj.getString("sex");
                                      o.address=oj.getString("address");
                                      o.tel=oj.getString("tel");
                                      listas.add(o);
                                  }
                                 // These fields are what submit sends unless the picker later
                                 // replaces them.
                                 consignee=listas.get(0).consignee;//用户姓名
                                 sex =listas.get(0).sex;//性别
                                 tel =listas.get(0).tel;//电话号码
                                 address=listas.get(0).address;//地址
                                 address_id=listas.get(0).id+"";//地址id
                             }else if(ob.getInt("code") == 2){
                                 //没有地址
                                 code=2;
                                 
                                 // Shows the manual form and hides the picker row, so the picker
                                 // cannot be opened in this mode.
                                 ll_shop_seltte_adress.setVisibility(View.VISIBLE);
                                 rl_shop_seltte_adress.setVisibility(View.GONE);
                                 
                             }else{
                                 // Any other code only shows the server's msg text and leaves code
                                 // as it was.
                                 Toast.makeText(ShopSeltteActivity.this, ob.getString("msg"),
                                         Toast.LENGTH_SHORT).show();
                             }
                             
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                 }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         
                     }
                 });
         mQueue.add(stringRequest);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // A null result gives -1 and keeps the current address; a result without "selectPosition"
         // falls back to index 0. Neither requestCode nor resultCode is checked.
         int selectPosition=data==null?-1:data.getIntExtra("selectPosition", 0);
         if(selectPosition!=-1){
             // The returned list replaces listas, and the chosen entry is copied into the labels
             // and order fields, just as getAddressList does for entry 0.
             listas=(List<Address>) data.getSerializableExtra("listas");//地址簿当前的列表
             tv_shopseltte_adress.setText(listas.get(selectPosition).address);
             tv_shopseltte_name_phone.setText(listas.get(selectPosition).consignee+"  "+listas.get(selectPosition).tel);
             
             consignee=listas.get(selectPosition).consignee;//用户姓名
             sex =listas.get(selectPosition).sex;//性别
             tel =listas.get(selectPosition).tel;//电话号码
             address=listas.get(selectPosition).address;//地址
             address_id=listas.get(selectPosition).id+"";//地址id
         }
         
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.rl_shop_seltte_adress:
            Intent it=new Intent(this,ShopAddressActivity.class);
            // Request code 1000 is only a tag; onActivityResult handles any result without
            // checking it.
            this.startActivityForResult(it, 1000);
            break;
        case R.id.ll_shopseltte_back:
            // Empties the item list before the screen closes.
            listseltte.clear();
            finish();
            break;
        case R.id.btn_shopseltte:
            // Only in mode 2 are the form values read; in any other mode the fields set by the
            // server response or the picker are sent as they are, and they are still null if
            // neither has run.
            if(code==2){
                //等于没有地址的时候，需要验证填写内容
                consignee=et_shopseltte_name.getText().toString();
                tel =et_shopseltte_phone.getText().toString();
                address=et_shopseltte_adress.getText().toString();
                // "0" marks a typed-in address that has no saved id.
                address_id="0";//地址id
                
                // Fields are checked in the order name, phone, address; the first empty one shows
                // a toast, and break leaves the switch, so no dialog opens. getText().toString()
                // does not return null, so the equals("") test decides, and whitespace-only text
                // passes.
                if(consignee==null || consignee==""||consignee.equals("")){
                    Toast.makeText(this,"请填写姓名", Toast.LENGTH_SHORT).show();
                    break;
                }else if(tel ==null || tel ==""||tel.equals("")){
                    Toast.makeText(this,"请填写电话", Toast.LENGTH_SHORT).show();
                    break;
                }else if(address==null || address==""||address.equals("")){
                    Toast.makeText(this,"请填写地址", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            
            // The dialog receives the card count, contact fields, address id, rounded amount,
            // specs JSON and type; sex is not passed.
            ShopCartDialog mChargeDialog = new ShopCartDialog(this,card_count,
                    consignee, tel, address,address_id,amount,specs,type, finishedListener);
            mChargeDialog.show();
            
            break;
        }
        
    }
    private BaseDialog.OnFinishedListener finishedListener;
    
    
}
