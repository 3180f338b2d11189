/*
 * Queries the state of one order and copies the JSON reply's "response" and "result" objects into
 * an OrderResponse. queryOrder puts the order id, fixed merchant and charge type values and a sign
 * into a parameter table. It sends the table as API type 1 through the inherited sendRequest and
 * passes a new OrderResponse to the OrderQueryHandler. A send failure yields null, while a parse
 * failure is swallowed silently.
 */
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

public class OrderQueryRequest extends NetworkRequester
{
  public OrderQueryRequest()
  {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }
  
  public OrderResponse queryOrder(String orderId)
  {
    Hashtable params = new Hashtable();
    // Keys here are capitalised, unlike the lower-case keys of the other requests, and no kg_token
    // is sent. The sign uses the same inputs as elsewhere and does not include the order id.
    params.put("MerchantId", Integer.valueOf(88));
    params.put("AppId", UuidHelper.configLong);
    params.put("OrderId", orderId);
    params.put("ChargeType", Integer.valueOf(28));
    params.put("Sign", GameUtils.signParams(88, UuidHelper.configLong, UuidHelper.configText));
    OrderQueryUrl request = new OrderQueryUrl();
    ResponsePackage handler = new OrderQueryHandler();
    OrderResponse response = new OrderResponse();
    request.setExtraParams(params);
    try
    {
      sendRequest(request, handler);
      handler.getResponseData(response);
      return response;
    }
    catch (Exception e)
    {
      e.printStackTrace();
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
    
    @Override
    protected void parseResponse(OrderQueryRequest.OrderResponse response, String json)
    {
      try
      {
        // Logs the raw reply under the tag "test" before parsing.
        LogUtils.debug("test", "respStr=" + json);
        JSONObject root = new JSONObject(json);
        JSONObject responseJson = root.getJSONObject("response");
        // The reply code goes into the inherited index, message into subtitle and message_cn into
        // description.
        response.setIndex(responseJson.getInt("code"));
        response.setSubtitle(responseJson.getString("message"));
        response.setDescription(responseJson.getString("message_cn"));
        response.setResponsePrompt(responseJson.getString("prompt"));
        JSONObject resultJson = root.getJSONObject("result");
        response.setResultCode(resultJson.getString("code"));
        response.setResultMessageCn(resultJson.getString("message_cn"));
        response.setResultPrompt(resultJson.getString("prompt"));
        // Reached only when all seven reads succeed. Any missing key throws and the empty catch
        // drops it, so fields set before the failure stay on the object and enabled is not set
        // here.
        response.setEnabled(true);
      }
      catch (Exception e) {}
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
      return 1;
    }
  }
  
  /**
   * Unlike the other response classes, this one is an inner, non-static class, so it can only be
   * created with an enclosing OrderQueryRequest, as queryOrder does.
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
    
    public void setResultCode(String resultCode)
    {
      this.resultCode = resultCode;
    }
    
    public void setResultMessageCn(String resultMessageCn)
    {
      this.resultMessageCn = resultMessageCn;
    }
    
    public String getResultPrompt()
    {
      return this.resultPrompt;
    }
    
    public void setResultPrompt(String resultPrompt)
    {
      this.resultPrompt = resultPrompt;
    }
    
    public void setResponsePrompt(String responsePrompt)
    {
      this.responsePrompt = responsePrompt;
    }
  }
}
