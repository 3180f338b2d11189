package com.zaltatro.game.request;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.network.protocol.ResponsePackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.base.BaseGetRequest;
import com.zaltatro.game.base.BaseResponseHandler;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.base.NetworkRequester;
import com.zaltatro.game.core.UuidHelper;
import com.zaltatro.game.util.GameUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Queries an order's status with a signed GET request.
 */
public class OrderQueryRequest extends NetworkRequester
{
  public OrderQueryRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  /**
   * Returns null if sending or reading the response throws. A reply that fails to parse still
   * returns a response object, just without setEnabled(true).
   */
  public OrderResponse queryOrder(String paramString)
  {
    Hashtable localHashtable = new Hashtable();
    localHashtable.put("MerchantId", Integer.valueOf(88));
    localHashtable.put("AppId", UuidHelper.configLong);
    localHashtable.put("OrderId", paramString);
    localHashtable.put("ChargeType", Integer.valueOf(28));
    // The sign is built from merchant id 88, AppId and configText only. OrderId and ChargeType are
    // not signed inputs.
    localHashtable.put("Sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    OrderQueryUrl localOrderQueryUrl = new OrderQueryUrl();
    ResponsePackage localResponseHandler = new OrderQueryHandler();
    OrderResponse localOrderResponse = new OrderResponse();
    localOrderQueryUrl.setExtraParams(localHashtable);
    try
    {
      sendRequest(localOrderQueryUrl, localResponseHandler);
      localResponseHandler.getResponseData(localOrderResponse);
      return localOrderResponse;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  private class OrderQueryHandler
    extends BaseResponseHandler<OrderQueryRequest.OrderResponse>
  {
    private OrderQueryHandler()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    /**
     * Every field is required. The first missing one throws, the catch discards it silently, and
     * enabled is never set. Fields read before the failure stay set.
     */
    @Override
    protected void parseResponse(OrderQueryRequest.OrderResponse paramOrderResponse, String paramString)
    {
      try
      {
        LogUtils.debug("test", "respStr=" + paramString);
        JSONObject localRoot = new JSONObject(paramString);
        JSONObject localJSONObject = localRoot.getJSONObject("response");
        // The outer response code goes into index, message into subtitle and message_cn into
        // description, reusing ListItemInfo fields.
        paramOrderResponse.setIndex(localJSONObject.getInt("code"));
        paramOrderResponse.setSubtitle(localJSONObject.getString("message"));
        paramOrderResponse.setDescription(localJSONObject.getString("message_cn"));
        paramOrderResponse.setResponsePrompt(localJSONObject.getString("prompt"));
        JSONObject localResult = localRoot.getJSONObject("result");
        paramOrderResponse.setResultCode(localResult.getString("code"));
        paramOrderResponse.setResultMessageCn(localResult.getString("message_cn"));
        paramOrderResponse.setResultPrompt(localResult.getString("prompt"));
        paramOrderResponse.setEnabled(true);
      }
      catch (Exception localException) {}
    }
  }
  
  private class OrderQueryUrl
    extends BaseGetRequest
  {
    private OrderQueryUrl()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    @Override
    public int getApiType()
    {
      // Sets this request apart from the other BaseGetRequest types here (4, 6, 7).
      return 1;
    }
  }
  
  /**
   * Not static, so an instance can only be created with an enclosing OrderQueryRequest.
   */
  public class OrderResponse
    extends ListItemInfo
  {
    private String resultCode;
    private String resultMessageCn;
    private String resultPrompt;
    private String responsePrompt;
    
    public OrderResponse()
    {
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
    }
    
    public String getResultCode()
    {
      return this.resultCode;
    }
    
    public void setResultCode(String paramString)
    {
      this.resultCode = paramString;
    }
    
    public void setResultMessageCn(String paramString)
    {
      this.resultMessageCn = paramString;
    }
    
    public String getResultPrompt()
    {
      return this.resultPrompt;
    }
    
    public void setResultPrompt(String paramString)
    {
      this.resultPrompt = paramString;
    }
    
    public void setResponsePrompt(String paramString)
    {
      this.responsePrompt = paramString;
    }
  }
}
