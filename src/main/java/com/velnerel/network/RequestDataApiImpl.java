/*
 * Builds and sends the app's server calls through Volley, one method per endpoint, and reports
 * each outcome to an ApiCallBack. Each endpoint method builds a URL from Constants.BASE_URL and a
 * map of parameters that only feeds the signed headers, and some also build a JSONObject body.
 * Most of them first put a loading dialog in the shared progress field. execute sends a POST with
 * form fields when a body is given and a GET otherwise, takes over that dialog for the call, and
 * queues the request with RequestManager. Parsed replies go to responseSuccess and failures to
 * responseError, and both paths close the dialog the call took over.
 */
package com.velnerel.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.velnerel.content.Constants;
import com.velnerel.framework.base.net.ApiCallBack;
import com.velnerel.framework.base.net.RequestManager;
import com.velnerel.util.SystemUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataApiImpl implements RequestDataApi {
    /**
     * The dialog a call has just created. execute takes it over for that call alone and clears
     * it, so each response or error cancels only its own call's dialog. getVersion, getHomeCount,
     * getIntroduction and getNoticeById create no dialog and cancel none.
     */
    private ProgressDialog progress;
    /**
     * Used to create loading dialogs, to show toasts, to sign headers and to queue requests with
     * RequestManager.
     */
    private Context context;

    public RequestDataApiImpl(Context context){
        this.context = context;
    }

    @Override
    public void getVersion(ApiCallBack apiCallBack) {
        // With no body, execute sends this as a GET.
        String url = Constants.BASE_URL + "/version";
        Map<String,String> allParams = new HashMap<>();
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getCode(String phone, ApiCallBack apiCallBack) {
        // The phone is appended to the path as given, with no URL encoding: "123" gives BASE_URL +
        // "/account/verifyCode/123". The "mobile" map entry only reaches the signed headers, and
        // with no body this is a GET.
        String url = Constants.BASE_URL + "/account/verifyCode" + "/" + phone;
        Map<String,String> allParams = new HashMap<>();
        allParams.put("mobile",phone);
        // The dialog must be stored before execute runs, because execute reads the field once on
        // entry and then clears it.
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void byCodeLogin(String phone, String code, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/account/loginByCode";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("userName",phone);
        allParams.put("code",code);
        progress = SystemUtils.createLoadingDialog(context,"");
        // The same pairs go into both containers: the map is signed into the headers, and the JSON
        // object becomes the form-encoded POST body.
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("userName",phone);
            bodyParams.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passing true means a network failure also shows the toast, besides calling failed.
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getMessage(int page,ApiCallBack apiCallBack) {
        // The page is written into the query string and repeated in the map for signing. Page 3
        // gives .../message/list?page=3.
        String url = Constants.BASE_URL + "/message/list" + "?page=" + page;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("page", page + "");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void byPwdLogin(String phone, String pwd, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/account/login";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("userName",phone);
        allParams.put("password",pwd);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            // With these literal keys, put does not throw. A null phone or pwd drops that key from
            // the body, while the map keeps the null value.
            bodyParams.put("userName",phone);
            bodyParams.put("password",pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void setPwd(String userName, String pwd, String code, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/account/changePassword";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("userName",userName);
        allParams.put("password",pwd);
        allParams.put("code",code);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("userName",userName);
            bodyParams.put("password",pwd);
            bodyParams.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-null body makes this a POST, and true adds the toast on failure.
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getHomeCount(ApiCallBack apiCallBack) {
        // No dialog is stored, so this call runs with none and its GET goes out quietly.
        String url = Constants.BASE_URL + "/home";
        Map<String,String> allParams = new HashMap<>();
        execute(url,allParams, null, false,apiCallBack);
    }

    @Override
    public void getRoom(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/room/list";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams, null, false,apiCallBack);
    }

    @Override
    public void getIntroduction(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/hotel/introduction";
        Map<String,String> allParams = new HashMap<>();
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getHotelPictures(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/hotel/picture";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getBillList(int page, ApiCallBack apiCallBack) {
        // Page 0 gives .../directPay/list?page=0. The value is not range-checked here.
        String url = Constants.BASE_URL + "/directPay/list" + "?page=" + page;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("page",page + "");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getOrderList(int page,String orderStatus, ApiCallBack apiCallBack) {
        // Both values are appended unencoded. Page 2 with orderStatus "1" gives
        // .../order/list?page=2&status=1, and a null status gives "status=null".
        String url = Constants.BASE_URL + "/order/list"+"?page="+page+"&status="+orderStatus;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("page",page + "");
        allParams.put("status",orderStatus);
        execute(url,allParams, null, false,apiCallBack);
    }

    @Override
    public void getOrderInfo(String orderId, ApiCallBack apiCallBack) {
        // String concatenation turns a null orderId into the path segment "null", and the map
        // stores the null itself.
        String url = Constants.BASE_URL + "/order/"+orderId;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("orderId",orderId);
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getTodayStatData(String time, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/statistics/turnover";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("date",time);
        // Having a body makes this a POST even though it only fetches data. showError is false, so
        // a failure shows no toast and only reaches failed.
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("date",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,false,apiCallBack);
    }

    @Override
    public void getMonthStatData(String time, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/statistics/monthlyTurnover";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("month",time);
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("month",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,false,apiCallBack);
    }

    @Override
    public void pushWeekPrice(long roomId, String weekDay, double price, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/room/"+roomId+"/weekPrice";
        Map<String,String> allParams = new HashMap<>();
        // The long is turned to text for the map: roomId 42 gives "42" and the URL
        // .../room/42/weekPrice.
        allParams.put("roomId",roomId+"");
        allParams.put("weekDay",weekDay);
        // The map holds the double's text, so 199 becomes "199.0". The body below stores the
        // double itself.
        allParams.put("price",price+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("roomId",roomId+"");
            bodyParams.put("weekDay",weekDay);
            // JSONObject rejects a NaN or infinite price with a JSONException. The catch only
            // prints it, and the request still goes out with the roomId and weekDay already put.
            bodyParams.put("price",price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getPriceCalendar( ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/room/priceCalendar";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getTodayBillList( ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/directPay/todayList";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getTodayOrderList( ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/order/todayList";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void setHolidayPrice(String data, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/room/holidayPrice";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("data",data);
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here the dialog is created after the body is built. It only has to exist before execute
        // reads the field.
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,bodyParams,false,apiCallBack);
    }

    @Override
    public void confirmOrder(String orderId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/order/" + orderId+"/confirm";
        Map<String,String> allParams = new HashMap<>();
        // Appending "" to a String changes nothing except turning null into "null" for the map,
        // while a null id is left out of the body.
        allParams.put("orderId",orderId + "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progress = SystemUtils.createLoadingDialog(context,"");
        // Passing false gives no toast on failure. The body still makes this a POST to
        // .../order/{id}/confirm.
        execute(url,allParams,bodyParams,false,apiCallBack);
    }

    @Override
    public void cancelOrder(String orderId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/order/" + orderId+"/cancel";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("orderId",orderId + "");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,bodyParams,false,apiCallBack);
    }

    @Override
    public void getBillStatList(int page,ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/statistics/remittance" + "?page=" + page;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("page",page + "");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getBillInfo(String billId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/directPay/"+billId;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        // The map key differs from the parameter name. The map only affects the signed headers,
        // not the URL.
        allParams.put("directPayId",billId);
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getBookList(int page, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/order/bookingOrder"+"?page="+page;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("page",page+"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getNoticeById(int noticeId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/notice/"+noticeId;
        Map<String,String> allParams = new HashMap<>();
        // No dialog is created, and the int id is used both in the path and, as text, in the map.
        allParams.put("noticeId",noticeId+"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getUser(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/account/me";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void updateUserDesc(String description, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/account/me/updateDescription";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("description",description);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("description",description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST with the toast on failure. A null description leaves the body without that key.
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getRoomOrderList(ApiCallBack apiCallBack) {
        // This shares its path with saveOrder. The two are told apart only by method: no body here
        // means GET, and saveOrder's body means POST.
        String url = Constants.BASE_URL + "/shit/order";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void saveOrder(String roomName, Integer roomNum, String startDate, String endDate, BigDecimal totalPrice, String userName, String mobile, String remark, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/shit/order";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("roomName",roomName);
        // Appending "" to a null Integer gives "null", and that text goes into both the map and
        // the body.
        allParams.put("roomNum",roomNum+"");
        allParams.put("startDate",startDate);
        allParams.put("endDate",endDate);
        // BigDecimal's own text form is sent: new BigDecimal("2.50") gives "2.50", with its scale
        // kept.
        allParams.put("totalPrice",totalPrice+"");
        allParams.put("userName",userName);
        allParams.put("mobile",mobile);
        allParams.put("remark",remark);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("roomName",roomName);
            bodyParams.put("roomNum",roomNum+"");
            bodyParams.put("startDate",startDate);
            bodyParams.put("endDate",endDate);
            bodyParams.put("totalPrice",totalPrice+"");
            bodyParams.put("userName",userName);
            bodyParams.put("mobile",mobile);
            bodyParams.put("remark",remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getNearOrderList(String bookNotifyStatus, int page,int size, ApiCallBack apiCallBack) {
        // Three values go into the query string unencoded. Status "1", page 0 and size 20 give
        // ...notifyList?bookNotifyStatus=1&page=0&size=20.
        String url = Constants.BASE_URL + "/temporaryBooking/notifyList"+"?bookNotifyStatus="+bookNotifyStatus+"&page="+page+"&size="+size;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("bookNotifyStatus",bookNotifyStatus);
        allParams.put("page",page+"");
        allParams.put("size",size+"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getNearOrderInfo(String intentionId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/temporaryBooking/intention/"+intentionId;
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        allParams.put("intentionId",intentionId);
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void openNearOrder(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/temporaryBooking/hotelSwitch/on";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("open","");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            // execute picks POST because bodyParams is non-null, not because of what the body
            // holds.
            bodyParams.put("open","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void closeNearOrder(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/temporaryBooking/hotelSwitch/off";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("off","");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            // The same rule as openNearOrder applies: the non-null body makes this a POST, and
            // true adds the toast on failure.
            bodyParams.put("off","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void hasRoom(int intentionId, String roomIds, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/temporaryBooking/response";
        Map<String,String> allParams = new HashMap<>();
        // roomIds is already a String, so + "" only turns null into "null". In that case the body
        // also gets the text "null" rather than dropping the key.
        allParams.put("intentionId",intentionId+"");
        allParams.put("roomIds",roomIds+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("intentionId",intentionId+"");
            bodyParams.put("roomIds",roomIds+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void addCustomer(String customerName, String mobile, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/customer/add";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("customerName",customerName);
        allParams.put("mobile",mobile+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("customerName",customerName);
            bodyParams.put("mobile",mobile+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void importCustomers(String customer, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/customer/import";
        Map<String,String> allParams = new HashMap<>();
        // The whole customer text travels as one field named "data", in both the map and the body.
        allParams.put("data",customer);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("data",customer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getMyCustomersList(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/customer/list";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void updateCustomer(String customerId, String customerName, String mobile, ApiCallBack apiCallBack) {
        // The id is used in both the path and the fields. An id of "5" gives
        // .../customer/5/update.
        String url = Constants.BASE_URL + "/customer/"+customerId+"/update";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("customerId",customerId+"");
        allParams.put("customerName",customerName);
        allParams.put("mobile",mobile);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("customerId",customerId+"");
            bodyParams.put("customerName",customerName);
            bodyParams.put("mobile",mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void deleteCustomer(String customerId, ApiCallBack apiCallBack) {
        // POST to .../customer/{id}/delete, with the id repeated in the body and the map.
        String url = Constants.BASE_URL + "/customer/"+customerId+"/delete";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("customerId",customerId+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("customerId",customerId+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getHomeData(ApiCallBack apiCallBack) {
        // GET with a dialog. The reply reaches completed as JSON text.
        String url = Constants.BASE_URL + "/v2/home";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getRoomManagerRoomList(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/hotel/room/list";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getAccountRoomList(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/accounting/index";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void getRoomTypeList(ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/hotel/roomType/list";
        Map<String,String> allParams = new HashMap<>();
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void addRoomManagerRoom(String roomInfo, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/hotel/room/add";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("roomInfo",roomInfo);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("roomInfo",roomInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void delRoomManagerRoom(int roomId, ApiCallBack apiCallBack) {
        // The int roomId is turned to text for the path, the map and the body. 9 gives
        // .../hotel/room/9/delete.
        String url = Constants.BASE_URL + "/hotel/room/"+roomId+"/delete";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("roomId",roomId+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("roomId",roomId+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void editRoomManagerRoom(int roomId, String roomInfo, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/hotel/room/"+roomId+"/update";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("roomId",roomId+"");
        allParams.put("roomInfo",roomInfo);
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("roomId",roomId+"");
            bodyParams.put("roomInfo",roomInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getAccount(int accountingId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/accounting/"+accountingId;
        Map<String,String> allParams = new HashMap<>();
        allParams.put("accountingId",accountingId+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    @Override
    public void addAccount(JSONObject accountingInfo, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/accounting/add";
        Map<String,String> allParams = new HashMap<>();
        // toString is called on accountingInfo outside the try, so a null argument throws a
        // NullPointerException before any request is made. The nested object is sent as its JSON
        // text in a single field.
        allParams.put("accountingInfo",accountingInfo.toString());
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("accountingInfo",accountingInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void deleteAccount(int accountingId, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/accounting/"+accountingId+"/delete";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("accountingId",accountingId+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("accountingId",accountingId+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void editAccount(int accountingId, JSONObject accountingInfo, ApiCallBack apiCallBack) {
        String url = Constants.BASE_URL + "/accounting/"+accountingId+"/update";
        Map<String,String> allParams = new HashMap<>();
        allParams.put("accountingId",accountingId+"");
        // The same precondition holds here: accountingInfo must be non-null, and it travels as
        // JSON text next to the id.
        allParams.put("accountingInfo",accountingInfo.toString());
        progress = SystemUtils.createLoadingDialog(context,"");
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("accountingId",accountingId+"");
            bodyParams.put("accountingInfo",accountingInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(url,allParams,bodyParams,true,apiCallBack);
    }

    @Override
    public void getAccountingList(int page,int count, ApiCallBack apiCallBack) {
        // Page 1 and count 10 give .../accounting/list?page=1&count=10. The map copies are only
        // used for signing.
        String url = Constants.BASE_URL + "/accounting/list"+"?page="+page+"&count="+count;
        Map<String,String> allParams = new HashMap<>();
        allParams.put("page",page+"");
        allParams.put("count",count+"");
        progress = SystemUtils.createLoadingDialog(context,"");
        execute(url,allParams,null,false,apiCallBack);
    }

    /**
     * The request type is chosen from bodyParams alone: non-null sends a POST StringRequest, and
     * null sends a GET JsonObjectRequest. allParams only reaches getHeaders, so anything the
     * server must read from the URL has to be in url already.
     */
    private void execute(String url, final Map<String,String> allParams, final JSONObject bodyParams, final boolean showError, final ApiCallBack apiCallBack){
        // The listeners run later, after other calls may have replaced the field. They therefore
        // close this local copy rather than reading the field at reply time.
        final ProgressDialog progress = this.progress;
        this.progress = null;
        if (bodyParams != null){

            StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>(){
                @Override
                public void onResponse(String response) {
                    try {
                        // StringRequest hands over raw text, so it is parsed here. responseSuccess
                        // later turns it back into text for the callback.
                        JSONObject myJsonObject  = new JSONObject(response);
                        responseSuccess(apiCallBack,myJsonObject,progress);
                    } catch (JSONException e) {
                        // A reply that is not a JSON object fails the call: the dialog is closed
                        // and failed is called.
                        e.printStackTrace();
                        if (progress != null){
                            progress.cancel();
                        }
                        responseError(apiCallBack,new VolleyError(e));
                    }
                }
            },new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The toast shows only when showError is true. The dialog is closed and the
                    // caller's failed is called either way.
                    if (showError==true) {
                        Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    if (progress != null){
                        progress.cancel();
                    }
                    responseError(apiCallBack,error);
                }
            }){
                @Override
                protected Map<String,String> getParams() throws AuthFailureError{
                    // Volley form-encodes this map into the POST body, so the server receives
                    // key/value fields, not JSON text.
                    return SystemUtils.parseJSON2Map(bodyParams);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The headers are built from allParams when Volley sends the request, not when
                    // it is created.
                    return SystemUtils.operateSign(allParams,false,0,context,true);
                }

                @Override
                public RetryPolicy getRetryPolicy() {
                    // Returns a new policy on each call, with a 20 000 ms timeout, no retries and
                    // a backoff multiplier of 1.0.
                    return new com.android.volley.DefaultRetryPolicy(20 * 1000,
                            0,
                            1.0f);
                }
            };
            if (stringRequest != null){
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                        1,
                        1.0f));
                // The request is queued through RequestManager with the same Context, and the
                // listeners above fire when Volley delivers the outcome.
                RequestManager.getInstance().addTask(context, stringRequest);
            }
        }else {
            // Volley's JsonObjectRequest uses GET when its body argument is null, and it parses
            // the reply itself. A reply that is not a JSON object therefore reaches
            // onErrorResponse as a parse error, where the toast can show.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The object is already parsed, so unlike the POST branch there is no
                    // JSONException to handle here.
                    responseSuccess(apiCallBack,response,progress);
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The GET branch behaves the same way: an optional toast, the dialog closed
                    // and failed called.
                    if (showError==true) {
                        Toast.makeText(context, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    if (progress != null){
                        progress.cancel();
                    }
                    responseError(apiCallBack,error);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // This is the same signing as the POST branch. For a GET, these headers and
                    // the URL are all the server gets.
                    return SystemUtils.operateSign(allParams,false,0,context,true);
                }

                @Override
                public RetryPolicy getRetryPolicy() {
                    return new com.android.volley.DefaultRetryPolicy(20 * 1000,
                            0,
                            1.0f);
                }
            };
            if (jsonObjectRequest != null){
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                        1,
                        1.0f));
                RequestManager.getInstance().addTask(context, jsonObjectRequest);
            }
        }
    }

    /**
     * completed runs before the dialog is cancelled, so work inside the callback happens while the
     * dialog still shows. The text it receives is the parsed object written out again, so its
     * formatting may differ from the server's bytes. apiCallBack must be non-null.
     */
    private void responseSuccess(ApiCallBack apiCallBack,JSONObject response,ProgressDialog progress) {
        apiCallBack.completed(response.toString());
        if (progress != null){
            progress.cancel();
        }
    }

    /** Hands a failed call on: the HTTP status, or 0 when there was no reply, and the toast's text. */
    private void responseError(ApiCallBack apiCallBack,VolleyError error) {
        // A timeout or a lost connection leaves networkResponse null and gives 0. A server reply
        // of 500 gives 500.
        int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        // The same fixed message as the toast is passed whatever the status, so callers must use
        // the code to tell failures apart.
        apiCallBack.failed(code, "网络不给力,请稍后重试");
    }

}
